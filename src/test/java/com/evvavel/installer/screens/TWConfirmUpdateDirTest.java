/*
 * Runs Next on TWConfirmUpdateDir after recording an installation of version 3.2.9, with user.home
 * moved into the temp folder so the backups land there. For the same version it expects screen 6,
 * updateSameVersion set to yes, component 229 deselected, a valid configuration backup, one
 * teamwork_bkp_ entry and an emptied work folder. The directory typed on the screen, not the one
 * on record, becomes the installation directory.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;

import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Fixtures.class)
class TWConfirmUpdateDirTest {
	@TempDir
	Path dir;

	/**
	 * Next on the screen of an installation of this version on record, with the directory chosen.
	 */
	private InstallerContext update(File home, File chosen) throws Exception {
		// Backups are made under user.home, so pointing it at the temp folder keeps them there;
		// the Fixtures extension restores the property afterwards.
		System.setProperty("user.home", dir.toString());
		DataManager dataMan = InstallerUtilities.getDataManager();
		dataMan.createDataStore();
		dataMan.setHomeDirectory(home.getPath());
		dataMan.setVersionNumber("3.2.9");
		// The context starts at /opt/teamwork, so any other installation directory afterwards can
		// only have come from the screen.
		InstallerContext context = Fixtures.context(new File("/opt/teamwork"));
		TWConfirmUpdateDir screen = new TWConfirmUpdateDir();
		screen.setInstallerContext(context);
		screen.createComponent();
		((JTextField) Fixtures.field(Fixtures.field(screen, "confUpdateDir"), "homeDirectoryPath")).setText(chosen.getPath());

		assertTrue(screen.next());
		return context;
	}

	@Test
	void anInstallationOfThisVersionIsBackedUpAndRestoredNext() throws Exception {
		File home = Fixtures.home(dir.resolve("home"));
		InstallerContext context = update(home, home);
		assertEquals("6", context.getVariable("screen"));
		assertEquals("yes", context.getVariable("updateSameVersion"));
		assertEquals(home, context.getInstallationDirectory());
		assertFalse(context.getInstallationComponentById("229").isSelected());
		assertTrue(InstallerUtilities.isValidBckDirectory(dir.resolve("twbkpconf").toString()));
		assertEquals(1, dir.toFile().list((parent, name) -> name.startsWith("teamwork_bkp_")).length);
		// The Fixtures tree puts work/Catalina/localhost/cached.txt there, so an empty work folder
		// shows its contents were removed.
		assertEquals(0, new File(home, "work").list().length);
	}

	@Test
	void theDirectoryChosenIsTheOneUpdated() throws Exception {
		File chosen = Fixtures.home(dir.resolve("chosen"));
		assertEquals(chosen, update(Fixtures.home(dir.resolve("home")), chosen).getInstallationDirectory());
	}
}
