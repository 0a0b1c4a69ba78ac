package com.evvavel.installer.tools;

import com.install4j.api.Util;
import com.evvavel.installer.manager.ServiceManager;
import com.evvavel.installer.manager.ServiceManagerLinux;
import com.evvavel.installer.manager.ServiceManagerMac;
import com.evvavel.installer.manager.ServiceManagerWin;

import java.util.List;

/**
 * The one entry to service control for forms and screens. Each call is handed on to the
 * ServiceManager of this OS, made with the same home directory and port.
 */
public class ServiceUtilities {
	private ServiceManager serviceManager = null;

	/**
	 * The OS is chosen as InstallerUtilities.getDataManager chooses it; on any other OS there is
	 * no ServiceManager.
	 */
	public ServiceUtilities(String homeDir, String port) {
		if (Util.isWindows()) {
			serviceManager = new ServiceManagerWin(homeDir, port);
		} else if (Util.isMacOS()) {
			serviceManager = new ServiceManagerMac(homeDir, port);
		} else if (Util.isLinux()) {
			serviceManager = new ServiceManagerLinux(homeDir, port);
		}
	}

	public boolean isServiceInstalled() {
		return serviceManager.isServiceInstalled();
	}

	public boolean isServiceRunning() {
		return serviceManager.isServiceRunning();
	}

	public boolean isScriptRunning() {
		return serviceManager.isScriptRunning();
	}

	public boolean installService() {
		return serviceManager.installService();
	}

	public boolean removeService() {
		return serviceManager.removeService();
	}

	public boolean startService() {
		return serviceManager.startService();
	}

	public boolean stopService() {
		return serviceManager.stopService();
	}

	public boolean startScript() {
		return serviceManager.startScript();
	}

	public boolean stopScript() {
		return serviceManager.stopScript();
	}

	public boolean stopScriptWin(List<String> javaPids) {
		return serviceManager.stopScriptWin(javaPids);
	}

	public boolean activateHomeScript() {
		return serviceManager.activateHomeScript();
	}
}
