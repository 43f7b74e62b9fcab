package gls.common.cockpit.model;

/**
 * GLSCockpit obtains subclasses by calling a public static no-argument getInstance on them, then
 * sets the name and timer. It stops them through stopTimer when removed.
 */
public abstract class GLSCockpitAbstract
{

    //version control id
    final String GLSCockpitAbstract_ID = "$Id$";

    //name of cockpit
    public String strName = "";

    //cockpit timer
    public int iTimer = 10;
    //flags whether cockpit is running on master
    public boolean bIsMaster = false;
  
    //Singleton-Instance
    protected static GLSCockpitAbstract clsGLSCockpitAbstract = null;
  

    /**
     * Method to set the timer.
     * 
     * @param iTimer Cockpit timer
     */
    public abstract void setTimer(int iTimer);

    
    /**
     * Method to set the cockpit name.
     * 
     * @param strName name of cockpit
     *  
     */
    public void setName(String strName)
    {
        this.strName = strName;
    }

    public abstract void retrieveData();
    
    /**
     * Method to stop the timer.
     *
     */
    public abstract void stopTimer();

    
}
