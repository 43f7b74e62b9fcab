package gls.common.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a class from its own jar, with the project's class loader as parent so that the loaded
 * class shares the project's classes.
 */
public class GLSClassLoader
{

    /**
     * load a class from the jar strPath/strClassname.jar
     * 
     * @param strPath folder that holds the jar
     * @param strPackage package of the class, empty for none
     * @param strClassname name of the class and of its jar
     * @return the loaded class
     * @throws ClassNotFoundException when neither the jar nor the project holds the class
     * @throws MalformedURLException when the jar's path makes no URL
     */
    public static Class getClass(String strPath, String strPackage,
            String strClassname) throws ClassNotFoundException, MalformedURLException
    {
        URL urlJar = new File(strPath, strClassname + ".jar").toURI().toURL();
        URLClassLoader clsLoader = new URLClassLoader(new URL[] { urlJar },
                GLSClassLoader.class.getClassLoader());
        return clsLoader.loadClass(strPackage.isEmpty() ? strClassname
                : strPackage + "." + strClassname);
    }
}
