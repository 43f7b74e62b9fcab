package gls.common.cockpit;

import static org.junit.Assert.assertEquals;

import gls.common.cockpit.model.GLSCockpitAbstract;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests of the jobs of GLSCockpit on a configuration file that the tests write.
 */
public class GLSCockpitTest
{

    /**
     * Cockpit of the tests: a new instance for each getInstance, recording the calls it gets.
     */
    public static class GLSRecordingCockpit extends GLSCockpitAbstract
    {

        //instances handed out, in order
        static List<GLSRecordingCockpit> lstCreated = new ArrayList<GLSRecordingCockpit>();

        //timers set, and whether stopped
        List<Integer> lstTimers = new ArrayList<Integer>();
        boolean bStopped = false;

        /**
         * @return a new recording cockpit
         */
        public static GLSRecordingCockpit getInstance()
        {
            GLSRecordingCockpit clsCockpit = new GLSRecordingCockpit();
            lstCreated.add(clsCockpit);
            return clsCockpit;
        }

        @Override
        public void setTimer(int iTimer)
        {
            lstTimers.add(iTimer);
        }

        @Override
        public void retrieveData()
        {
        }

        @Override
        public void stopTimer()
        {
            bStopped = true;
        }
    }

    //package and class name of the recording cockpit
    private static final String CLASS = " package='gls.common.cockpit' classname='GLSCockpitTest$GLSRecordingCockpit'";

    private static File fConfig;
    private static long lModified = 1000000000000L;
    private static GLSCockpit clsCockpit;

    /**
     * point the configuration at a new file, with a watch timer of 7 minutes
     */
    @BeforeClass
    public static void setUpClass() throws Exception
    {
        fConfig = File.createTempFile("glsserver", ".xml");
        fConfig.deleteOnExit();
        System.setProperty("gls.config", fConfig.getPath());
        cockpits("");
        clsCockpit = GLSCockpit.getInstance();
    }

    /**
     * stop every cockpit and forget the recorded calls
     */
    @Before
    public void setUp() throws Exception
    {
        cockpits("");
        clsCockpit.createCockpits();
        GLSRecordingCockpit.lstCreated.clear();
    }

    /**
     * write the file, with a modification time that differs from every earlier one
     */
    private static void write(String strBody) throws Exception
    {
        Files.writeString(fConfig.toPath(), "<glsserver>" + strBody + "</glsserver>");
        lModified += 10000;
        fConfig.setLastModified(lModified);
    }

    /**
     * write the file with the tables classpath, the watch timer and these cockpit entries
     */
    private static void cockpits(String strCockpits) throws Exception
    {
        write("<tablesclasspath path='target'/><cockpits><timer config='7'/>" + strCockpits
                + "</cockpits>");
    }

    /**
     * @return a cockpit entry of the recording cockpit
     */
    private static String entry(String strName, String strAttributes)
    {
        return "<cockpit name='" + strName + "' " + strAttributes + CLASS + "/>";
    }

    /**
     * @return the cockpits handed out: name, timers set, and whether stopped
     */
    private static String created()
    {
        return GLSRecordingCockpit.lstCreated.stream()
                .map(clsC -> clsC.strName + clsC.lstTimers + (clsC.bStopped ? " stopped" : ""))
                .collect(Collectors.joining(", "));
    }

    @Test
    public void createsMastersWithTheirTimerOrTheWatchTimer() throws Exception
    {
        cockpits(entry("a", "master='true' timer='3'") + entry("b", "master='true'")
                + entry("c", "master='true' timer='abc'") + entry("d", "master='true' timer='0'"));
        clsCockpit.createCockpits();
        assertEquals("a[3], b[7], c[7], d[7]", created());
    }

    @Test
    public void retimesAnExistingCockpit() throws Exception
    {
        cockpits(entry("a", "master='true' timer='3'"));
        clsCockpit.createCockpits();
        cockpits(entry("a", "master='true' timer='4'"));
        clsCockpit.createCockpits();
        assertEquals("a[3, 4]", created());
    }

    @Test
    public void stopsAndRemovesAllButMasters() throws Exception
    {
        cockpits(entry("a", "master='true' timer='3'") + entry("b", "master='true' timer='3'")
                + entry("c", "master='true' timer='3'"));
        clsCockpit.createCockpits();
        cockpits(entry("a", "master='false'") + entry("b", "master='TRUE'") + entry("c", ""));
        clsCockpit.createCockpits();
        assertEquals("a[3] stopped, b[3] stopped, c[3] stopped", created());

        cockpits(entry("a", "master='true' timer='3'") + entry("d", "master='true' timer='3'"));
        clsCockpit.createCockpits();
        cockpits(entry("a", "master='true' timer='3'"));
        clsCockpit.createCockpits();
        assertEquals("a[3] stopped, b[3] stopped, c[3] stopped, a[3, 3], d[3] stopped", created());
        cockpits("");
        clsCockpit.createCockpits();
        assertEquals("a[3] stopped, b[3] stopped, c[3] stopped, a[3, 3] stopped, d[3] stopped",
                created());
    }

    @Test
    public void watchRereadsOnlyAChangedFile() throws Exception
    {
        GLSCockpit.CheckCockpitConfig clsTask = clsCockpit.new CheckCockpitConfig();
        cockpits(entry("a", "master='true' timer='3'"));
        clsTask.run();
        clsTask.run();
        assertEquals("a[3]", created());
        cockpits(entry("a", "master='true' timer='4'"));
        clsTask.run();
        assertEquals("a[3, 4]", created());
    }

    @Test
    public void skipsWhatCannotBeCreated() throws Exception
    {
        cockpits(entry("a", "master='true' timer='3'"));
        clsCockpit.createCockpits();
        write("<cockpits>" + entry("a", "master='false'") + "</cockpits>");
        clsCockpit.createCockpits();
        assertEquals("a[3]", created());

        cockpits("<cockpit master='true'" + CLASS + "/><cockpit name='b' master='true'/>"
                + "<cockpit name='c' master='true' classname='GLSMissing'/>");
        clsCockpit.createCockpits();
        assertEquals("a[3] stopped", created());
        cockpits(entry("c", "master='true'"));
        clsCockpit.createCockpits();
        assertEquals("a[3] stopped, c[7]", created());
    }
}
