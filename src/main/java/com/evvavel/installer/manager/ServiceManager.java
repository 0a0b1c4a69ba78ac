/*
 * Declares service and script control for the installer: install, remove, start, stop and running
 * checks each answer with a boolean, while the Win variants of the script calls take a list
 * argument.
 */
package com.evvavel.installer.manager;

import java.util.List;

/**
 * This Interface define what a ServiceManager class must implement
 * */

public interface ServiceManager {

	public boolean installService();
	public boolean isServiceInstalled();
	public boolean removeService();
	public boolean isServiceRunning();
	public boolean isScriptRunning();
	public boolean isScriptRunningWin(List<String> conList);
	public boolean startTomcatConf();
	public boolean startService();
	public boolean startScript();
	public boolean stopService();
	public boolean stopScript();
	public boolean stopScriptWin(List<String> conList);

	public boolean activateHomeScript();

	public String getPassword();
	public boolean setPassword(String password);
}
