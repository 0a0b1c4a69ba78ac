/*
 * Tests that building the uninstaller welcome screen stops a running server and removes the data
 * store. A long-running Java program, Sleep.java, is launched with the installation's own
 * jre/bin/java, so ServiceUtilities.isScriptRunning reports it as the server. createComponent must
 * then end that process within 10 seconds and delete the data store's configuration file.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Fixtures.class)
class TWUninstallerWelcomeTest {
	@TempDir
	Path dir;

	@Test
	void theRunningServerIsStoppedAndTheDataStoreRemoved() throws Exception {
		File home = Fixtures.home(dir);
		Fixtures.linkJre(home);
		Fixtures.writeSleeper(dir);
		Process server = new ProcessBuilder(home + "/jre/bin/java", "Sleep.java").directory(home).start();
		// An empty port is enough here because only process detection is checked, not an HTTP
		// port.
		assertTrue(Fixtures.waitFor(new ServiceUtilities(home.getPath(), "")::isScriptRunning, 10));
		DataManager dataMan = InstallerUtilities.getDataManager();
		dataMan.createDataStore();
		dataMan.setHomeDirectory(home.getPath());

		TWUninstallerWelcome screen = new TWUninstallerWelcome();
		screen.setUninstallerContext(Fixtures.uninstallerContext(home));
		screen.createComponent();
		assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		// The data store file is checked at a fixed absolute path, not inside the temp directory.
		assertFalse(new File("/var/lib/Teamwork/Teamwork.conf").exists());
	}
}
