package gls.common.utils;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Tests of GLSClassLoader.
 */
public class GLSClassLoaderTest
{

    @Test
    public void joinsPackageAndClassname() throws Exception
    {
        assertSame(GLSClassLoader.class,
                GLSClassLoader.getClass("target", "gls.common.utils", "GLSClassLoader"));
        assertSame(String.class, GLSClassLoader.getClass("target", "", "java.lang.String"));
    }

    @Test(expected = ClassNotFoundException.class)
    public void missingClassThrows() throws Exception
    {
        GLSClassLoader.getClass("target", "gls.common.utils", "GLSMissing");
    }
}
