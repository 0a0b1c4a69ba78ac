/*
 * Declares the shared store an installer reads and writes about a previous installation: home
 * directory, version, build number, port, app server type, location and service flag, plus
 * creating and removing the store and a password pair.
 */
package com.evvavel.installer.manager;

public interface DataManager {
    /**
     * Key names under which each implementation keeps its values, as property, plist or registry
     * entries.
     */
    public static final String HOME_DIRECTORY = "twHome";
    public static final String VERSION = "twVersion";
    public static final String BUILD = "twBuildNumber";
    public static final String APP_SERVER_TYPE = "twAppServer";
    public static final String LOCATION = "twLocation";
    public static final String SERVICE = "twService";
    public static final String PORT = "twPort";

    /**
     * Flags are stored as text; the is... getters treat only a case-insensitive YES as true.
     */
    public static final String YES = "yes";
    public static final String NO = "no";

    public String getHomeDirectory();
    public String getVersionNumber();
    public String getBuildNumber();
    public String getPort();
    public boolean isAppServerEmbedded();
    public String getLocation();
    public boolean isServiceInstalled();

    public boolean setHomeDirectory(String directory);
    public boolean setVersionNumber(String version);
    public boolean setBuildNumber(String buildNumber);
    public boolean setAppServer(String appServerSet);
    public boolean setLocation(String location);
    public boolean setServiceInstalled(String serviceInst);
    public boolean setPort(String portNumber);

    public boolean createDataStore();
    public boolean removeValue(String value);
    public boolean removeAllData();
    public boolean setPassword(String password);
    public String getPassword();
}
