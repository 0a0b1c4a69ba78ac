package com.evvavel.installer.manager;

import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;

/**
 * Keeps the installation data under Software\Open-Lab\Teamwork in the registry. A key may exist in
 * HKEY_LOCAL_MACHINE, in HKEY_CURRENT_USER, or in both.
 */
public class DataManagerWin implements DataManager {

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

    public boolean setVersionNumber(String version) {
        return setValue(VERSION, version);
    }

    public boolean setBuildNumber(String buildNumber) {
        return setValue(BUILD, buildNumber);
    }

    public boolean setAppServer(String appServerSet) {
        return setValue(APP_SERVER_TYPE, appServerSet);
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
        // True when both keys exist afterwards: each missing key is created, and a failed creation
        // gives false.
        boolean returnValue = true;
        // Se non c'è la chiave in HKEY_LOCAL_MACHINE allora provo a crearla
        if(!existsKeyInLocalMachine())
            returnValue = WinRegistry.createKey(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab\\Teamwork") && returnValue;

        // Se non c'è la chiave in HKEY_CURRENT_USER allora provo a crearla
        if(!existsKeyInCurrentUser())
            returnValue = WinRegistry.createKey(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab\\Teamwork") && returnValue;

        return returnValue;
    }

    public boolean removeValue(String valueName) {
        if(existsKeyInLocalMachine()) {
            WinRegistry.deleteValue(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab\\Teamwork", valueName);
        }
        if(existsKeyInCurrentUser()) {
            WinRegistry.deleteValue(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab\\Teamwork", valueName);
        }

        // Success is judged by reading the value back, and that read prefers HKEY_LOCAL_MACHINE.
        String returnValue = getValue(valueName);

        return returnValue == null;
    }

    public boolean removeAllData() {
        if(existsKeyInLocalMachine()) {
            // Cancello la "Software\\Open-Lab\\Teamwork" in HKEY_LOCAL_MACHINE
            WinRegistry.deleteKey(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab\\Teamwork", true);
            // Cancello la "Software\\Open-Lab" in HKEY_LOCAL_MACHINE se è vuota
            WinRegistry.deleteKey(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab", false);
        }
        if(existsKeyInCurrentUser()) {
            // Cancello la "Software\\Open-Lab\\Teamwork" in HKEY_CURRENT_USER
            WinRegistry.deleteKey(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab\\Teamwork", true);
            // Cancello la "Software\\Open-Lab" in HKEY_CURRENT_USER se è vuota
            WinRegistry.deleteKey(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab", false);
        }

        // True only when the Teamwork key is gone from both roots.
        return !existsKeyInCurrentUser() && !existsKeyInLocalMachine();
    }

    /**
     * Passwords are not stored in the registry. The setter always returns false and the getter
     * always returns null.
     */
    public boolean setPassword(String password) {
        return false;
    }

    public String getPassword() {
        return null;
    }

    private boolean existsKeyInLocalMachine() {
        return WinRegistry.keyExists(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab\\Teamwork");
    }

    private boolean existsKeyInCurrentUser() {
        return WinRegistry.keyExists(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab\\Teamwork");
    }

    /**
     * When the machine key exists, the user key is never consulted, even if the value is missing
     * from the machine key. A value with a non-string type makes the cast throw.
     */
    private String getValue(String searchValue) {
        String returnValue = null;
        //se la chiave esiste in HKEY_LOCAL_MACHINE allora me la faccio restituire
        if(existsKeyInLocalMachine())
            returnValue = (String)WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab\\Teamwork", searchValue);
        //se la chiave esiste in HKEY_CURRENT_USER allora me la faccio restituire
        else if(existsKeyInCurrentUser())
            returnValue = (String)WinRegistry.getValue(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab\\Teamwork", searchValue);

        return returnValue;
    }

    /**
     * Returns false when neither key exists.
     */
    private boolean setValue(String valueName, String newValue) {
        boolean returnValue = false;
        //se la chiave esiste in HKEY_LOCAL_MACHINE allora imposto il valore
        if(existsKeyInLocalMachine()) {
            returnValue = WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, "Software\\Open-Lab\\Teamwork", valueName, newValue);
        }
        //se la chiave esiste in HKEY_CURRENT_USER allora imposto il valore
        if(existsKeyInCurrentUser()) {
            // If the machine write succeeded, the || skips this write, so the user key keeps its
            // old value.
            returnValue = returnValue || WinRegistry.setValue(RegistryRoot.HKEY_CURRENT_USER, "Software\\Open-Lab\\Teamwork", valueName, newValue);
        }

        return returnValue;
    }

}
