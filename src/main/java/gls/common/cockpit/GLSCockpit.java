/*
 * Runs a set of named cockpits described in the server configuration and keeps them in step with
 * the configuration file. createCockpits reads each cockpit element, loads its class from the
 * tables classpath by reflection, and sets its name and timer. It keeps live cockpits in mpCockpit
 * by name and stops those that are switched off or gone. A daemon timer started in the constructor
 * calls checkConfig on every period, and checkConfig runs createCockpits again only when the
 * file's modification time has changed. The map and the stored timestamp are shared by the
 * caller's thread and the timer thread.
 */
package gls.common.cockpit;

import gls.common.cockpit.model.GLSCockpitAbstract;
import gls.common.constants.GLSGlobalConstants;
import gls.common.utils.GLSClassLoader;
import gls.common.utils.GLSServerConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class GLSCockpit
{

    //version control id
    final String GLSCOCKPIT_ID = "$Id$";

    //instance of this class
    private static volatile GLSCockpit instGLSCockpit = null;
    /**
     * Element and attribute names read from the server configuration: cockpit entries under
     * cockpits, the timer child of cockpits, and the path value of tablesclasspath.
     */
    private static final String COCKPITS = "cockpits";
    private static final String COCKPIT = "cockpit";
    private static final String CONFIG = "config";
    private static final String PACKAGE = "package";
    private static final String CLASSNAME = "classname";
    private static final String NAME = "name";
    private static final String TIMER = "timer";
    private static final String MASTER = "master";
    private static final String TABLECLASSPATH = "tablesclasspath";
    private static final String PATH = "path";

    //timer period for cockpit timer
    private int iTimer = 5;

    //parsed cockpits
    private HashMap<String, GLSCockpitAbstract> mpCockpit = null;

    //last config file modification timestamp
    private long lConfigModified;
    //timer for config-file modifications
    private Timer timConfig = null;

    // The logger
    private Logger logLogger;

    /**
     * GLSCockpit contructor
     * 
     * intialize logger
     *  
     */
    private GLSCockpit()
    {
    	// The logger is set first because the timer parsing below logs through it on failure.
    	this.logLogger = Logger.getLogger(GLSGlobalConstants.GLSLOGGER);
        // In a newly built instance the map is still null, so it always starts empty and only
        // createCockpits fills it.
        if (mpCockpit == null)
        {
            mpCockpit = new HashMap<String, GLSCockpitAbstract>();
        }
        if (timConfig == null)
        {
            // The config attribute of the timer child of cockpits gives the check period in
            // minutes.
            GLSServerConfiguration clsGLSConfig = GLSServerConfiguration
                    .getInstance();
            Element elm = clsGLSConfig.getElement(COCKPITS);
            if (elm != null)
            {
                elm = elm.getChild(TIMER);
                if (elm != null)
                {
                    String strConfig = elm.getAttributeValue(CONFIG);
                    if (strConfig != null)
                    {
                        try
                        {
                            int iConfig = Integer.parseInt(strConfig);
                            // Zero or negative values are thrown as NumberFormatException so the
                            // shared catch logs them and the fallback timer below takes over.
                            if (iConfig <= 0)
                            {
                                throw new NumberFormatException(strConfig);
                            }
                            iTimer = iConfig;
                            // The timer is a daemon, so it never keeps the JVM alive on its own.
                            timConfig = new Timer(true);
                            // Delay and period are both in milliseconds. For example, config="2"
                            // gives 2*60*1000 = 120000 ms. The first check runs only after one
                            // full period.
                            timConfig.scheduleAtFixedRate(
                                    new CheckCockpitConfig(), iTimer * 60 * 1000,
                                    iTimer * 60 * 1000);

                        }
                        catch (Exception ex)
                        {
                            logLogger.error("cockpits timer config is wrong");
                        }
                    }
                }
            }

        }
        // Reached when no timer was started above: the timer element or config attribute is
        // absent, or parsing failed or gave a value that is not positive. It then runs with the
        // current iTimer, 5 minutes by default.
        if (timConfig == null)
        {
            timConfig = new Timer(true);
            timConfig.scheduleAtFixedRate(new CheckCockpitConfig(), iTimer * 60
                    * 1000, iTimer * 60 * 1000);
            logLogger.warn("cockpit using timer " + iTimer
                    + " to watch the config");
        }

    }

    /**
     * get an instance of GLSCockpit (singleton)
     * 
     * @return an instance of an GLSCockpit
     */
    public static GLSCockpit getInstance()
    {
        // Double-checked locking on a volatile field, so only one instance and one config timer
        // are built even when several threads call this first.
        if (instGLSCockpit == null)
        {
            synchronized (GLSCockpit.class)
            {
                if (instGLSCockpit == null)
                {
                    instGLSCockpit = new GLSCockpit();
                }
            }
        }
        return instGLSCockpit;
    }

    /**
     * start the cockpits of the configuration named by gls.config and keep watching it
     * 
     * @param args not used
     * @throws InterruptedException when the waiting main thread is interrupted
     */
    public static void main(String[] args) throws InterruptedException
    {
        // Cockpits are built directly here because the timer's first config check only comes after
        // one period.
        GLSCockpit.getInstance().createCockpits();
        // The timers are daemons: the main thread waits for ever to keep the JVM alive.
        Thread.currentThread().join();
    }

    /**
     * parse the configuration for cockpits and create/start/stop their timers
     */
    public void createCockpits()
    {
    	
    	
        String strName = "";
        String strPackage = "";
        String strClassname = "";
        String strMaster = "";
        String strTimer = "";
        String strTableClasspath = "";

        if (logLogger.isDebugEnabled())
        {
            logLogger.debug("start creating cockpit(s)");
        }

        GLSServerConfiguration clsGLSConfig = GLSServerConfiguration
                .getInstance();
        // A null list means the file has no cockpit entries. Every running cockpit is then stopped
        // and the map replaced with an empty one.
        List lstChildren = clsGLSConfig.getChildren(COCKPITS, COCKPIT);
        if (lstChildren == null)
        {
            if (logLogger.isDebugEnabled())
            {
                logLogger
                        .debug("config contains no cockpit(s) all running cockpits will be stopped");
            }
            for (GLSCockpitAbstract clsCockp : mpCockpit.values())
            {
                clsCockp.stopTimer();
            }
            mpCockpit = new HashMap<String, GLSCockpitAbstract>();
            return;

        }

        // The path is needed to load cockpit classes. If it is missing, the method returns before
        // anything is stopped or pruned, so running cockpits stay as they were.
        strTableClasspath = clsGLSConfig.getConfigValue(TABLECLASSPATH, PATH);
        if (strTableClasspath == null || strTableClasspath.trim().isEmpty())
        {
            logLogger.error(TABLECLASSPATH + " is missing");
            return;
        }

        // names of the entries in the file; running cockpits not among them are stopped below
        Set<String> setNames = new HashSet<String>();
        for (int i = 0; i < lstChildren.size(); i++)
        {
            Element elmC = (Element) lstChildren.get(i);

            strName = elmC.getAttributeValue(NAME);
            if (strName == null || strName.trim().length() == 0)
            {
                logLogger
                        .warn("name for "
                                + COCKPIT
                                + " note"
                                + "lmC.getAttributeValue( NAME ); available");
                continue;
            }
            // The name is recorded before the master check, so the pruning step at the end does
            // not touch entries that are present in the file.
            setNames.add(strName);

            strMaster = elmC.getAttributeValue(MASTER);
            // Only the exact text "true" starts or keeps a cockpit. For example, "True" falls to
            // the else branch, is warned about and gets stopped.
            if (strMaster != null && strMaster.trim().length() != 0
                    && strMaster.equals("true"))
            {
                int iCockpitTimer = 0;
                strTimer = elmC.getAttributeValue(TIMER);
                if (strTimer != null)
                {
                    try
                    {
                        // A non-numeric value clears strTimer, and a value of zero or below fails
                        // the check below. For example, timer="abc" or "0" both give the shared
                        // iTimer, 5 by default.
                        iCockpitTimer = Integer.parseInt(strTimer);
                    }
                    catch (Exception ex)
                    {
                        strTimer = "";
                    }
                }
                if (strTimer == null || strTimer.trim().length() == 0
                        || iCockpitTimer <= 0)
                {
                    iCockpitTimer = iTimer;
                    logLogger
                            .warn("value for " + TIMER + " for " + COCKPIT + " "
                                    + strName + " is wrong set to value "
                                    + iCockpitTimer);
                }

                // An already running cockpit only gets its timer updated. Its classname and
                // package are not read again while it stays in the map.
                GLSCockpitAbstract clsCock = mpCockpit.get(strName);
                if (clsCock != null)
                {
                    clsCock.setTimer(iCockpitTimer);
                }
                else
                {
                    strClassname = elmC.getAttributeValue(CLASSNAME);
                    if (strClassname == null
                            || strClassname.trim().length() == 0)
                    {
                        logLogger.warn(CLASSNAME
                                + " missing : cannot create " + COCKPIT + " "
                                + strName);
                        continue;
                    }

                    // The package is optional and is passed as an empty string when absent.
                    strPackage = elmC.getAttributeValue(PACKAGE);
                    if (strPackage == null)
                    {
                        strPackage = "";
                    }

                    try
                    {
                        // The loaded class must offer a public static no-argument getInstance
                        // returning a GLSCockpitAbstract. The receiver passed to invoke is
                        // ignored for a static method.
                        Class clsClass = GLSClassLoader.getClass(
                                strTableClasspath, strPackage, strClassname);
                        Method mth = clsClass.getMethod("getInstance");
                        GLSCockpitAbstract clsAbsCock = (GLSCockpitAbstract) mth
                                .invoke(clsClass);
                        clsAbsCock.setName(strName);
                        clsAbsCock.setTimer(iCockpitTimer);

                        // The cockpit enters the map only after loading and setup succeed. If
                        // loading fails, the error is logged and the name stays out of the map, so
                        // the next rebuild tries again.
                        mpCockpit.put(strName, clsAbsCock);
                    }
                    catch (Exception ex)
                    {
                        logLogger.error("unable to load  class "
                                + strTableClasspath + "/" + strClassname
                                + ".jar( "+ ex.getMessage() + ")");
                    }

                }

            }
            else
            {
                // A missing master value or one that is neither "true" nor "false" is logged.
                // "false" itself stops the cockpit silently.
                if (strMaster == null
                        || (strMaster != null
                                && strMaster.compareTo("true") != 0 && strMaster
                                .compareTo("false") != 0))
                {
                    logLogger.warn("Value for " + MASTER + " for " + COCKPIT
                            + " " + strName + " is wrong.");
                }

                // A cockpit switched off in the file is stopped and dropped from the map.
                GLSCockpitAbstract clsCock = mpCockpit.get(strName);
                if (clsCock != null)
                {
                    clsCock.stopTimer();
                    if (logLogger.isDebugEnabled())
                    {
                        logLogger.debug("remove " + COCKPIT + " : "
                                + strName);
                    }
                    mpCockpit.remove(strName);
                }
            }

        }
        // The timers of cockpits whose names vanished from the file are stopped before retainAll
        // drops them. Afterwards no reference to them would remain. The loop only reads the map,
        // so it does not alter it while iterating.
        for (String strKey : mpCockpit.keySet())
        {
            if (!setNames.contains(strKey))
            {
                mpCockpit.get(strKey).stopTimer();
            }
        }
        // retainAll on the key view removes the matching entries from the map itself.
        mpCockpit.keySet().retainAll(setNames);
        if (logLogger.isDebugEnabled())
        {
            logLogger.debug("end   creating cockpit(s)");
        }

    }

    private void checkConfig()
    {
        if (logLogger.isDebugEnabled())
        {
            logLogger.debug("start checkConfig for " + COCKPIT);
        }
        GLSServerConfiguration clsGLSConfig = GLSServerConfiguration
                .getInstance();
        // lConfigModified starts at 0, so the first check rebuilds the cockpits. The exception is
        // a missing file: File.lastModified returns 0 for it, so nothing changes.
        File fConfig = new File(clsGLSConfig.getConfigName());
        long lModified = fConfig.lastModified();
        if (lConfigModified == lModified)
        {
            return;
        }
        // The timestamp is stored before the rebuild. If createCockpits throws, the same file
        // version is not retried until the file changes again.
        lConfigModified = lModified;
        createCockpits();

        if (logLogger.isDebugEnabled())
        {
            logLogger.debug("end   checkConfig for " + COCKPIT);
        }
    }

    /**
     * Runs on the config timer's background thread and reaches the shared instance through
     * getInstance.
     */
    class CheckCockpitConfig extends TimerTask
    {
        @Override
        public void run()
        {
            GLSCockpit.getInstance().checkConfig();
        }
    }

}
