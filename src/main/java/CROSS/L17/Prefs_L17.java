package CROSS.L17;

import java.io.Serializable;
import java.util.prefs.Preferences;

/**
 * Holds the L17 settings.
 * The Preferences node used is the system node for this package.
 **/
public final class Prefs_L17 implements Serializable {

    static private final long serialVersionUID = 14L;
    
    /**
     * Get this classes prefs node.
     * @return Preferences object for this class.
     */
    public static final Preferences getL17PrefsNode() {
        return prefs;
    }

    /**
     * Get the CROSS server drive letter value of this Preferences node.
     * @return The drive letter.
     */
    public String getMuDrive() {
        return muDrive;
    }

    /**
     * The CROSS server drive letter value.
     * @param muDrive Nominally in the range from A to Z.
     */
    public void setMuDrive(String muDrive) {
        this.muDrive = muDrive;
    }

    /**
     * The CROSS Job directory top level.
     * @return The application path.
     */
    public String getL17AppPath() {
        return l17AppPath;
    }

    /**
     * The Job directory top level.
     * @param appPath The application path.
     */
    public void setL17AppPath(String appPath) {
        this.l17AppPath = appPath;
    }
    /**
     * Reference to the Preferences system data structure for this class.
     */
    private final static transient Preferences prefs =
            Preferences.systemNodeForPackage(Prefs_L17.class);

    //CROSS server properties
    private String muDrive;
    private String l17AppPath;


}
