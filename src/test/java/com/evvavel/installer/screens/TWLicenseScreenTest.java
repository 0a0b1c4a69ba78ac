/*
 * Answers the console prompts of TWLicenseScreen and checks lic.properties. The impossible date
 * 31/02/2030 is refused with a message and asked for again, and the keys are saved sorted by name.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TWLicenseScreenTest {
	@TempDir
	Path dir;

	@Test
	void theConsoleWritesTheLicenseAndAsksAgainForABadDate() throws Exception {
		File home = Fixtures.home(dir);
		TWLicenseScreen screen = new TWLicenseScreen();
		screen.setInstallerContext(Fixtures.context(home));
		StringBuilder out = new StringBuilder();

		// 31/02/2030 is rejected, so 31/12/2030 is the next answer taken, and the remaining
		// answers fill the other fields.
		assertTrue(screen.handleConsole(Fixtures.console(out, "ACME", "31/02/2030", "31/12/2030", "10", "yes", "ABC123", "y")));
		assertTrue(out.toString().contains("Please insert a correct date"));
		assertEquals("custCode=ACME\nenterprise=yes\nexpires=31/12/2030\nlicense=ABC123\nlicenses=10\n",
				Fixtures.read(home, "webapps/ROOT/WEB-INF/lic.properties"));
	}
}
