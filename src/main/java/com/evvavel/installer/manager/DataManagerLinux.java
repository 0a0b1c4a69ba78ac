/*
 * Keeps the installer's shared values as a Properties file under /var/lib, loaded once by the
 * constructor if the file exists. Getters read the in-memory set; each setter changes it and
 * writes the whole set back through InstallerUtilities.savePropertiesInUTF8. Until a file was
 * loaded or createDataStore has run, the set is null, so getters give null and setters false. The
 * admin password lives only in this object.
 */
package com.evvavel.installer.manager;

import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class DataManagerLinux implements DataManager {
    /**
     * Null until loaded by the constructor or created by createDataStore; getValue and setValue
     * check for null, removeValue does not.
     */
    private Properties properties;
    private String adminPassword = null;
    private String confFilePath = "/var/lib" + File.separator + "Teamwork" + File.separator + "Teamwork.conf";

    public DataManagerLinux() {
        // Leggo il file /var/lib/Teamwork/Teamwork.conf, se esiste
        if(existConfFile())
            properties = InstallerUtilities.getProperties(confFilePath);
    }

    public String getHomeDirectory() {
        return getValue(HOME_DIRECTORY);
    }

    public String getVersionNumber() {
        return getValue(VERSION);
    }
    public String getBuildNumber() {
        return getValue(BUILD);
    }
    public String getPort() {
        return getValue(PORT);
    }

    public boolean isAppServerEmbedded() {
        String appServEmb = getValue(APP_SERVER_TYPE);
        // Only a case-insensitive "yes" counts, so "YES" gives true while a missing key, "no" or
        // "true" give false.
        if(appServEmb != null && appServEmb.equalsIgnoreCase(YES)) {
            return true;
        } 
        return false;
    }

    public String getLocation() {
        return getValue(LOCATION);
    }

    public boolean isServiceInstalled() {
        String serviceInst = getValue(SERVICE);
        if(serviceInst != null && serviceInst.equalsIgnoreCase(YES)) {
            return true;
        }
        return false;
    }

    public boolean setHomeDirectory(String directory) {
        return setValue(HOME_DIRECTORY, directory);
    }

    public boolean setVersionNumber(String number) {
        return setValue(VERSION, number);
    }

    public boolean setBuildNumber(String buildNumber) {
        return setValue(BUILD, buildNumber);
    }

    public boolean setAppServer(String appServSet) {
        return setValue(APP_SERVER_TYPE, appServSet);
    }

    public boolean setLocation(String location) {
        return setValue(LOCATION, location);
    }

    public boolean setServiceInstalled(String serviceInst) {
        return setValue(SERVICE, serviceInst);
    }

    public boolean setPort(String portNumber) {
        return setValue(PORT, portNumber);
    }

    public boolean createDataStore() {
        boolean retVal = true;

        // When the file already exists nothing is created, the loaded set is kept and the result
        // is true.
        if(!existConfFile()) {
            File tempFile = new File("/var/lib" + File.separator + "Teamwork");
            if(!tempFile.exists()) {
                // mkdir creates only the last directory level; if it fails, the && below skips
                // createNewFile and the result stays false.
                retVal = retVal && tempFile.mkdir();
            }

            tempFile = new File("/var/lib" + File.separator + "Teamwork" + File.separator + "Teamwork.conf");
            if(!tempFile.exists()) {
                try {
                    retVal = retVal && tempFile.createNewFile();
                } catch(IOException e) {
                    retVal = false;
                    properties = null;
                }
            }
        }

        // Keeps what was read from an existing file; only a new store starts empty.
        if(properties == null) {
            properties = new Properties();
        }

        return retVal;
    }

    public boolean removeValue(String value) {
        // Requires a loaded or created set, or it throws NullPointerException; the result only
        // checks the in-memory set after the save.
        properties.remove(value);
        InstallerUtilities.savePropertiesInUTF8(properties, confFilePath);
        return properties.getProperty(value) == null;
    }

    public boolean removeAllData() {
        boolean retValue = true;
        File confFile = new File(confFilePath);
        if(confFile.exists()) {
            // The file is deleted first because File.delete removes a directory only when it is
            // empty; a failed file delete makes && skip the directory. The in-memory set is left
            // unchanged.
            retValue = retValue && confFile.delete();
        }
        confFile = new File("/var/lib" + File.separator + "Teamwork");
        if(confFile.exists() && confFile.isDirectory()) {
            retValue = retValue && confFile.delete();
        }

        return retValue;
    }

    public boolean setPassword(String password) {
        // Kept only in memory and never written to the file; any non-null password gives true.
        adminPassword = password;
        return (adminPassword != null);
    }

    public String getPassword() {
        return adminPassword;
    }

    private String getValue(String name) {
        if(properties != null)
            return properties.getProperty(name);
        return null;
    }
    private boolean setValue(String name, String value) {
        if(properties != null) {
            // Properties rejects null, so a null value throws NullPointerException; removeValue is
            // the way to drop a key.
            properties.setProperty(name, value);
            // A failed save throws, so reaching the return means the value was saved.
            InstallerUtilities.savePropertiesInUTF8(properties, confFilePath);
            return true;
        }
        return false;
    }

    private boolean existConfFile() {
        File tempFile = new File("/var/lib" + File.separator + "Teamwork" + File.separator + "Teamwork.conf");
        return tempFile.exists();
    }
}
