package com.evvavel.installer.data;

/**
 * Fixed data of the installer.
 */
public class TWInstallerData {
	/**
	 * Linux browser commands that InstallerUtilities.openURL tries, in this order.
	 */
	public static final String[] BROWSERS = { "xdg-open", "firefox", "chromium", "google-chrome", "mozilla", "konqueror", "epiphany", "opera" };

	/**
	 * Folder of the installation-data plist on Mac OS.
	 */
	public static final String MAC_PROP_DIRECTORY = "/Library/Preferences";

	/**
	 * Folder of the launchd service plists on Mac OS.
	 */
	public static final String MAC_SERVICE_DIR = "/Library/LaunchDaemons";
}
