/*
 * Tests that building the restore-configuration screen copies the backed-up properties files from
 * twbkpconf under user.home into the installation. On success it removes the backup, and on
 * failure the backup is kept. In the first test, next() is then expected to start the server from
 * the installation. The test waits until the chosen port is taken and always stops the server
 * afterwards.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Fixtures.class)
class TWRestoreConfigurationScreenTest {
	@TempDir
	Path dir;

	@Test
	void theBackupIsRestoredAndTheServerRestartedFromTheInstallation() throws Exception {
		// user.home points at the temp directory, so the screen looks for the backup in
		// dir/twbkpconf instead of the real home.
		System.setProperty("user.home", dir.toString());
		File home = Fixtures.payload(dir.resolve("home"));
		String port = Fixtures.freePort();
		// Writes the free port into the installation's server.xml, so the server started by next()
		// listens on the port polled below.
		InstallerUtilities.saveOnTomServerXml(home.getPath(), port);
		Fixtures.write(dir, "twbkpconf/configbkp.properties", "url=jdbc:hsqldb:saved\n");
		Fixtures.write(dir, "twbkpconf/globalbkp.properties", "SELECT_LANG=it\n");
		Fixtures.write(dir, "twbkpconf/licbkp.properties", "custCode=ACME\n");
		DataManager dataMan = InstallerUtilities.getDataManager();
		dataMan.createDataStore();
		// The data store's home is set to a different directory from the context's home, so the
		// assertions only hold if the screen restores into the installation given by the context.
		dataMan.setHomeDirectory(dir.resolve("other").toString());
		dataMan.setAppServer("yes");

		TWRestoreConfigurationScreen screen = new TWRestoreConfigurationScreen();
		screen.setInstallerContext(Fixtures.context(home));
		screen.createComponent();
		assertEquals("url=jdbc:hsqldb:saved\n", Fixtures.read(home, "webapps/ROOT/WEB-INF/config.properties"));
		assertEquals("SELECT_LANG=it\n", Fixtures.read(home, "webapps/ROOT/commons/settings/global.properties"));
		assertEquals("custCode=ACME\n", Fixtures.read(home, "webapps/ROOT/WEB-INF/lic.properties"));
		// After a successful restore, the whole backup directory is deleted, not just the copied
		// files.
		assertFalse(dir.resolve("twbkpconf").toFile().exists());

		assertTrue(screen.next());
		// Stopping the server in finally means a started JVM never stays bound to the port, even
		// when the wait times out.
		try {
			assertTrue(Fixtures.waitFor(() -> !InstallerUtilities.isHttpPortFree(port), 60));
		} finally {
			new ServiceUtilities(home.getPath(), port).stopScript();
		}
	}

	@Test
	void aFailedRestoreKeepsTheBackup() throws Exception {
		System.setProperty("user.home", dir.toString());
		// This installation comes from Fixtures.home rather than Fixtures.payload, and only the
		// config backup exists; the restore here is expected to fail, and the backup file must
		// survive it.
		File home = Fixtures.home(dir.resolve("home"));
		Fixtures.write(dir, "twbkpconf/configbkp.properties", "url=jdbc:hsqldb:saved\n");
		TWRestoreConfigurationScreen screen = new TWRestoreConfigurationScreen();
		screen.setInstallerContext(Fixtures.context(home));
		screen.createComponent();
		assertTrue(dir.resolve("twbkpconf/configbkp.properties").toFile().exists());
	}
}
