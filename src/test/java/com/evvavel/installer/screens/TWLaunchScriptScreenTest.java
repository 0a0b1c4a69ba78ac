/*
 * Starts the server for real from the payload tree through the screen's start button, on a port
 * written into server.xml. It then waits for the port to be taken and for the output area to show
 * "Server startup". A second activated call must disable the button and report the port in use,
 * and the finally block stops the script so the server does not outlive the test.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TWLaunchScriptScreenTest {
	@TempDir
	Path dir;

	@Test
	void theButtonStartsTheServerAndItsOutputFillsTheForm() throws Exception {
		File home = Fixtures.payload(dir);
		String port = Fixtures.freePort();
		InstallerUtilities.saveOnTomServerXml(home.getPath(), port);
		TWLaunchScriptScreen screen = new TWLaunchScriptScreen();
		screen.setInstallerContext(Fixtures.context(home));
		screen.createComponent();
		screen.activated();
		JButton start = Fixtures.field(screen.tomScript, "startServer");
		JLabel status = Fixtures.field(screen.tomScript, "serverStatus");
		JTextArea output = Fixtures.field(screen.tomScript, "serverOutput");
		assertTrue(start.isEnabled());

		start.doClick();
		try {
			// Allows up to a minute for the server to bind the port, polling every 100 ms.
			assertTrue(Fixtures.waitFor(() -> !InstallerUtilities.isHttpPortFree(port), 60));
			assertTrue(Fixtures.waitFor(() -> output.getText().contains("Server startup"), 10));
			screen.activated();
			assertFalse(start.isEnabled());
			assertTrue(status.getText().contains("already runs on port " + port));
		} finally {
			// Built with the same home and port as the screen's server, so stopScript reaches that
			// process.
			new ServiceUtilities(home.getPath(), port).stopScript();
		}
	}
}
