/*
 * Stand-in cockpit: the real cockpits are jars of the larger server, which this repository does
 * not hold. This one only logs where a real cockpit would read the server's tables.
 */
package gls.stubs;

import gls.common.cockpit.model.GLSCockpitAbstract;
import gls.common.constants.GLSGlobalConstants;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Stand-in cockpit that logs its timer and each retrieval of data.
 */
public class GLSStubCockpit extends GLSCockpitAbstract
{

    //instance of this class
    private static GLSStubCockpit instGLSStubCockpit = null;

    //timer that retrieves the data
    private Timer timData = null;

    // The logger
    private Logger logLogger = Logger.getLogger(GLSGlobalConstants.GLSLOGGER);

    /**
     * get the instance of GLSStubCockpit (singleton)
     * 
     * @return the instance of GLSStubCockpit
     */
    public static synchronized GLSStubCockpit getInstance()
    {
        if (instGLSStubCockpit == null)
        {
            instGLSStubCockpit = new GLSStubCockpit();
        }
        return instGLSStubCockpit;
    }

    /**
     * retrieve the data now and then every iTimer minutes, on a new timer
     * 
     * @param iTimer Cockpit timer in minutes
     */
    @Override
    public synchronized void setTimer(int iTimer)
    {
        this.iTimer = iTimer;
        logLogger.info("cockpit " + strName + " timer set to " + iTimer + " minute(s)");
        if (timData != null)
        {
            timData.cancel();
        }
        timData = new Timer(true);
        timData.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                retrieveData();
            }
        }, 0, iTimer * 60 * 1000L);
    }

    /**
     * log the retrieval that a real cockpit would do
     */
    @Override
    public void retrieveData()
    {
        logLogger.info("cockpit " + strName + " retrieves data");
    }

    /**
     * stop the timer
     */
    @Override
    public synchronized void stopTimer()
    {
        if (timData != null)
        {
            timData.cancel();
        }
        logLogger.info("cockpit " + strName + " stopped");
    }
}
