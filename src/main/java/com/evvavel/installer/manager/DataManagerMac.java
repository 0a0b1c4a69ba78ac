/*
 * Keeps the installer's shared values in an XML property list under
 * TWInstallerData.MAC_PROP_DIRECTORY, through Apache Commons Configuration. The constructor loads
 * the file when present, and createDataStore makes an empty one whose configuration saves on every
 * change. getValue and setValue look for the file on disk at each call, so with no file getters
 * return null and setters false. Spaces in the home directory are stored escaped, and no password
 * is kept.
 */
package com.evvavel.installer.manager;

import com.evvavel.installer.data.TWInstallerData;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class DataManagerMac implements DataManager {

    /**
     * Null unless the file existed at construction or createDataStore built it; the reads and
     * writes touch it only after existsPlistFile is true.
     */
    private XMLPropertyListConfiguration pList = null;

    /**
     * Errors from the lock check are ignored. A file that can't be parsed is read as empty, and the
     * next save writes it anew.
     */
    public DataManagerMac() {
        // Leggo il file com.open-lab.teamwork4.plist, se esiste
        File pListTemp = new File(TWInstallerData.MAC_PROP_DIRECTORY + File.separator + "com.open-lab.teamwork4.plist");
        if(pListTemp.exists()) {
            try {
                InstallerUtilities.isLockedFile(pListTemp.getAbsolutePath());
            } catch(IOException e) {
            }

            try {
                pList = new XMLPropertyListConfiguration(pListTemp);
            } catch(ConfigurationException e) {
                pList = new XMLPropertyListConfiguration();
                pList.setEncoding("UTF-8");
                pList.setFile(pListTemp);
            }
        }
    }

    public String getHomeDirectory() {
        // callers take it as a file path, so the escaped spaces go
        String directory = getValue(HOME_DIRECTORY);
        return directory == null ? null : directory.replace("\\ ", " ");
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

    /**
     * Unlike the other setters, a null directory throws NullPointerException from the replace
     * before anything is saved.
     */
    public boolean setHomeDirectory(String directory) {
        // Spaces are stored escaped, so "/Applications/My App" is saved as "/Applications/My\
        // App"; getHomeDirectory gives the path back as it was.
        directory = directory.replace(" ", "\\ ");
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
        boolean returnValue = true;
        // An existing file keeps the configuration loaded by the constructor, whose autoSave stays
        // off, so its changes reach disk only through setValue's explicit save.
        if(!existsPlistFile()) {
            File tempFile = new File(TWInstallerData.MAC_PROP_DIRECTORY + File.separator + "com.open-lab.teamwork4.plist");
            try {
                if(!tempFile.exists())
                    tempFile.createNewFile();
                InstallerUtilities.isLockedFile(tempFile.getAbsolutePath());
                pList = new XMLPropertyListConfiguration();
                pList.setEncoding("UTF-8");
                // With autoSave each setProperty writes the file at once, so setValue's later save
                // writes it again.
                pList.setAutoSave(true);
                pList.setFile(tempFile);
            } catch(IOException e) {
                // Any IOException, from creating the file or from the lock check, shows a dialog
                // with the path and message, and the method returns false.
                JOptionPane.showConfirmDialog(null, tempFile.getAbsolutePath() + "eccezione: " + e.getMessage());
                returnValue = false;
            }
        }
        return returnValue;
    }

    public boolean removeValue(String name) {
        if(existsPlistFile()) {
            // No save follows, so the removal reaches disk only when autoSave is on, as after
            // createDataStore. The result reads the key back, and is true when the file is
            // missing.
            pList.setProperty(name, null);
        }
        String tempVal = getValue(name);

        return tempVal == null;
    }

    public boolean removeAllData() {
        boolean retVal = true;
        if(existsPlistFile()) {
        	File tempDel = new File(TWInstallerData.MAC_PROP_DIRECTORY + File.separator + "com.open-lab.teamwork4.plist");
            try {
                InstallerUtilities.isLockedFile(tempDel.getAbsolutePath());
            } catch(IOException e) {
            }
            // Only the file goes; pList keeps the old values, but getValue and setValue stop using
            // it since the file check now fails. With no file, the result is true.
            retVal = tempDel.delete();
        }
        return retVal;
    }

    /**
     * No password is stored on this platform: setPassword always gives false and getPassword null.
     */
    public boolean setPassword(String password) {
        return false;
    }

    public String getPassword() {
        return null;
    }

    private boolean existsPlistFile() {
        File pListTemp = new File(TWInstallerData.MAC_PROP_DIRECTORY + File.separator + "com.open-lab.teamwork4.plist");
        return pListTemp.exists();
    }

    private String getValue(String searchValue) {
        String returnValue = null;
        if(existsPlistFile()) {
            // The cast assumes each stored value is a string.
            returnValue = (String)pList.getProperty(searchValue);
        }

        return returnValue;
    }

    /**
     * Returns false when the plist file is missing, since nothing is written then, or when the
     * save throws.
     */
    private boolean setValue(String valueName, String newValue) {
        boolean returnValue = true;
        if(existsPlistFile()) {
            pList.setProperty(valueName, newValue);
            try {
                pList.save();
            } catch(ConfigurationException e) {
                returnValue = false;
            }
        } else {
            returnValue = false;
        }
        return returnValue;
    }
}
