package gls.common.utils;

import gls.common.constants.GLSGlobalConstants;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The server's XML configuration file, named by the system property gls.config. The file is read
 * again whenever its path or modification time differs from the one it was read at. A missing or
 * unparsable file is logged and answered as an empty configuration.
 */
public class GLSServerConfiguration
{

    //instance of this class
    private static final GLSServerConfiguration instGLSServerConfiguration = new GLSServerConfiguration();

    //path and modification time of the file that was read last
    private String strReadName = null;
    private long lReadModified;

    //root element of the file that was read last, null when it could not be read
    private Element elmRoot = null;

    // The logger
    private Logger logLogger = Logger.getLogger(GLSGlobalConstants.GLSLOGGER);

    /**
     * get the instance of GLSServerConfiguration (singleton)
     * 
     * @return the instance of GLSServerConfiguration
     */
    public static GLSServerConfiguration getInstance()
    {
        return instGLSServerConfiguration;
    }

    /**
     * get the path of the configuration file
     * 
     * @return the system property gls.config, or glsserver.xml when it is unset
     */
    public String getConfigName()
    {
        return System.getProperty("gls.config", "glsserver.xml");
    }

    /**
     * get the root element, reading the file again when it changed
     * 
     * @return the root element, or null when the file cannot be read
     */
    private synchronized Element getRoot()
    {
        File fConfig = new File(getConfigName());
        long lModified = fConfig.lastModified();
        if (!fConfig.getPath().equals(strReadName) || lModified != lReadModified)
        {
            strReadName = fConfig.getPath();
            lReadModified = lModified;
            try
            {
                elmRoot = new SAXBuilder().build(fConfig).getRootElement();
            }
            catch (Exception ex)
            {
                elmRoot = null;
                logLogger.error("unable to read config " + strReadName + " ("
                        + ex.getMessage() + ")");
            }
        }
        return elmRoot;
    }

    /**
     * get a child element of the root
     * 
     * @param strElement name of the element
     * @return the element, or null
     */
    public Element getElement(String strElement)
    {
        Element elm = getRoot();
        return elm == null ? null : elm.getChild(strElement);
    }

    /**
     * get the children of a child element of the root
     * 
     * @param strParent name of the root's child
     * @param strChild name of its children
     * @return the list of Element, or null when the parent is missing or holds none of them
     */
    public List getChildren(String strParent, String strChild)
    {
        Element elm = getElement(strParent);
        if (elm == null)
        {
            return null;
        }
        List lstChildren = elm.getChildren(strChild);
        return lstChildren.isEmpty() ? null : lstChildren;
    }

    /**
     * get an attribute of a child element of the root
     * 
     * @param strElement name of the element
     * @param strAttribute name of the attribute
     * @return the attribute's value, or null
     */
    public String getConfigValue(String strElement, String strAttribute)
    {
        Element elm = getElement(strElement);
        return elm == null ? null : elm.getAttributeValue(strAttribute);
    }
}
