/*
 * Writes the file named by gls.config into a temporary folder and checks that the shared
 * GLSServerConfiguration answers from the file's current contents.
 */
package gls.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of GLSServerConfiguration on a file that the test writes.
 */
public class GLSServerConfigurationTest
{

    @Rule
    public TemporaryFolder tmpFolder = new TemporaryFolder();

    private File fConfig;

    private GLSServerConfiguration clsGLSConfig = GLSServerConfiguration.getInstance();

    /**
     * point the configuration at a new file
     */
    @Before
    public void setUp()
    {
        fConfig = new File(tmpFolder.getRoot(), "glsserver.xml");
        // getConfigName reads the property on each call, so each test's new path makes the next
        // lookup read this file.
        System.setProperty("gls.config", fConfig.getPath());
    }

    /**
     * write the file with the given modification time
     */
    private void write(String strXml, long lModified) throws Exception
    {
        Files.writeString(fConfig.toPath(), strXml);
        // Distinct times matter because getRoot reads the file again only when its path or
        // modification time changes.
        fConfig.setLastModified(lModified);
    }

    @Test
    public void answersFromTheFileAsItIsNow() throws Exception
    {
        write("<s><t path=\"a\"/><c><x n=\"1\"/><x n=\"2\"/></c></s>", 10000);
        assertEquals("a", clsGLSConfig.getConfigValue("t", "path"));
        assertEquals(2, clsGLSConfig.getChildren("c", "x").size());

        write("<s><t path=\"b\"/><c/></s>", 20000);
        assertEquals("b", clsGLSConfig.getConfigValue("t", "path"));
        // c exists but holds no x, and getChildren answers null, not an empty list.
        assertNull(clsGLSConfig.getChildren("c", "x"));
        assertNull(clsGLSConfig.getChildren("missing", "x"));
        assertNull(clsGLSConfig.getConfigValue("t", "missing"));
    }

    @Test
    public void missingOrBrokenFileIsEmpty() throws Exception
    {
        // The file is not written yet, so the read fails and the root is null.
        assertNull(clsGLSConfig.getElement("t"));
        // Unclosed XML makes SAXBuilder throw, and getRoot logs the error and keeps a null root.
        write("<s><t", 10000);
        assertNull(clsGLSConfig.getConfigValue("t", "path"));
    }
}
