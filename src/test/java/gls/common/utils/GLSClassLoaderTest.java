/*
 * Checks that GLSClassLoader loads a named class from the jar strPath/strClassname.jar and throws
 * ClassNotFoundException for a class it cannot find.
 */
package gls.common.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gls.common.cockpit.model.GLSCockpitAbstract;

import org.junit.Test;

/**
 * Tests of GLSClassLoader on the stand-in cockpit's jar that the build makes.
 */
public class GLSClassLoaderTest
{

    @Test
    public void loadsTheClassFromItsJar() throws Exception
    {
        Class clsClass = GLSClassLoader.getClass("target/cockpits", "gls.stubs", "GLSStubCockpit");
        // The new URLClassLoader defines this class, yet it still extends GLSCockpitAbstract
        // because that type resolves through the project's loader.
        assertNotSame(GLSClassLoader.class.getClassLoader(), clsClass.getClassLoader());
        assertTrue(GLSCockpitAbstract.class.isAssignableFrom(clsClass));
        // With an empty package the name is used as is, and the parent loader supplies String.
        assertSame(String.class, GLSClassLoader.getClass("target", "", "java.lang.String"));
    }

    @Test(expected = ClassNotFoundException.class)
    public void missingClassThrows() throws Exception
    {
        GLSClassLoader.getClass("target/cockpits", "gls.stubs", "GLSMissing");
    }
}
