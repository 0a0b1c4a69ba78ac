/*
 * Checks that InstallForm shows its update button only when the data store under /var/lib names a
 * home directory that exists. The Fixtures extension restores that store after the test.
 */
package com.evvavel.installer.forms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Fixtures.class)
class InstallFormTest {
	@TempDir
	Path dir;

	@Test
	void updateIsOfferedOnlyForAnInstallationThatExists() throws Exception {
		File missing = dir.resolve("missing").toFile();
		// An empty twHome leaves the button hidden.
		Fixtures.write(Paths.get("/var/lib/Teamwork"), "Teamwork.conf", "twHome=\n");
		assertFalse(((JButton) Fixtures.field(new InstallForm(Fixtures.context(missing)), "updateButton")).isVisible());

		File home = Fixtures.home(dir.resolve("home"));
		// The context directory is still missing, yet the button now appears, so the stored home
		// and not the context decides.
		Fixtures.write(Paths.get("/var/lib/Teamwork"), "Teamwork.conf", "twHome=" + home + "\n");
		assertTrue(((JButton) Fixtures.field(new InstallForm(Fixtures.context(missing)), "updateButton")).isVisible());
	}
}
