package gls.common.constants;

/**
 * Constants shared by the GLS classes.
 */
public class GLSGlobalConstants
{

    //name of the log4j logger of GLS
    public static final String GLSLOGGER = "GLS";
}
