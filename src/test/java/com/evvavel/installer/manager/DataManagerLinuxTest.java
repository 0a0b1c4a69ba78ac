/*
 * Runs DataManagerLinux against the real store under /var/lib/Teamwork, which the Fixtures
 * extension saves and restores around the test. Values written must survive a re-read through
 * InstallerUtilities, the stored build number decides between UPGRADE and MANAGEMENT, creating the
 * store again keeps its data, and removeAllData deletes the folder.
 */
package com.evvavel.installer.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Fixtures.class)
class DataManagerLinuxTest {
	@Test
	void theStoreKeepsTheInstallationDataUntilRemoved() {
		DataManager dataMan = new DataManagerLinux();
		assertTrue(dataMan.createDataStore());
		assertTrue(dataMan.setHomeDirectory("/opt/teamwork"));
		dataMan.setBuildNumber("7000");
		dataMan.setServiceInstalled("YES");

		DataManager reread = InstallerUtilities.getDataManager();
		assertEquals("/opt/teamwork", reread.getHomeDirectory());
		assertTrue(reread.isServiceInstalled());
		assertFalse(reread.isAppServerEmbedded());
		// A stored build of 7000 gives UPGRADE; after it is set to 7187 the operation becomes
		// MANAGEMENT.
		assertEquals(InstallerUtilities.UPGRADE, InstallerUtilities.getInstallerOperation());
		dataMan.setBuildNumber("7187");
		assertEquals(InstallerUtilities.MANAGEMENT, InstallerUtilities.getInstallerOperation());
		DataManager again = new DataManagerLinux();
		// A second createDataStore on an existing store succeeds and keeps the home directory
		// written earlier.
		assertTrue(again.createDataStore());
		again.setPort("8080");
		assertEquals("/opt/teamwork", new DataManagerLinux().getHomeDirectory());

		assertTrue(dataMan.removeAllData());
		assertFalse(new File("/var/lib/Teamwork").exists());
		// Once the folder is gone a fresh manager reads no home directory.
		assertNull(new DataManagerLinux().getHomeDirectory());
	}
}
