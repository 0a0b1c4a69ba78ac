/*
 * Exercises TWConfigurationScreen through the console, the Swing form and unattended mode, each
 * over a fresh tree built before every test. Each path must write its choices into
 * global.properties, set the port that getPortNumber reads back, and record the home directory or
 * port in the data store.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Fixtures.class)
class TWConfigurationScreenTest {
	@TempDir
	Path dir;
	private File home;
	/**
	 * Built once per test instance; setUp then gives it a context over that test's new tree.
	 */
	private TWConfigurationScreen screen = new TWConfigurationScreen();

	@BeforeEach
	void setUp() throws Exception {
		home = Fixtures.home(dir);
		screen.setInstallerContext(Fixtures.context(home));
	}

	private Properties global() {
		return InstallerUtilities.getProperties(home + "/webapps/ROOT/commons/settings/global.properties");
	}

	@Test
	void theConsoleReportsABusyPortAndSavesTheChosenOne() throws Exception {
		// A port the OS reported free, for the screen to accept.
		String port = Fixtures.freePort();
		StringBuilder out = new StringBuilder();
		// An HTTP server on an OS-chosen port answers every request with 200, so the screen must
		// see that port as busy.
		HttpServer busy = HttpServer.create(new InetSocketAddress(0), 0);
		busy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		busy.start();
		try {
			String busyPort = String.valueOf(busy.getAddress().getPort());
			// Answers are consumed in order: the busy port must be reported and a second round
			// offers the free port. Running out of answers makes the console throw
			// UserCanceledException.
			assertTrue(screen.handleConsole(Fixtures.console(out, "1", busyPort, "y", "n", "2", port, "y", "y")));
		} finally {
			// stop(0) releases the busy port at once, even when handleConsole throws.
			busy.stop(0);
		}
		assertTrue(out.toString().contains("is busy"));
		assertTrue(out.toString().contains("Port " + port + " is free."));
		assertEquals("it", global().getProperty("SELECT_LANG"));
		assertEquals(port, InstallerUtilities.getPortNumber(home.getPath()));
		assertEquals(home.getPath(), InstallerUtilities.getDataManager().getHomeDirectory());
	}

	@Test
	void theFormSavesWhatTheUserEntered() throws Exception {
		String port = Fixtures.freePort();
		// createComponent and activated run first, as when the screen is shown, before the form is
		// reached through the setForm field and its fields are overwritten.
		screen.createComponent();
		screen.activated();
		Object form = Fixtures.field(screen, "setForm");
		((JComboBox<?>) Fixtures.field(form, "language")).setSelectedItem("French");
		((JTextField) Fixtures.field(form, "httpPort")).setText(port);
		((JTextField) Fixtures.field(form, "email")).setText("pm@example.org");
		((JTextField) Fixtures.field(form, "publicServerName")).setText("tw.example.org");
		assertTrue(screen.next());

		Properties global = global();
		assertEquals("fr", global.getProperty("SELECT_LANG"));
		assertEquals("pm@example.org", global.getProperty("MAIL_FROM"));
		assertEquals("tw.example.org", global.getProperty("PUBLIC_SERVER_NAME"));
		// The storage path is derived from the home, e.g. /tmp/x gives /tmp/x/teamworkFileStorage,
		// and the repository folder must exist as a directory.
		assertEquals(home + "/teamworkFileStorage", global.getProperty("STORAGE_PATH_ALLOWED"));
		assertTrue(new File(home, "teamworkRepository").isDirectory());
		assertEquals(port, InstallerUtilities.getPortNumber(home.getPath()));
		DataManager dataMan = InstallerUtilities.getDataManager();
		assertEquals(port, dataMan.getPort());
		// 7187 matches the build line Fixtures writes into Platform.number.
		assertEquals("7187", dataMan.getBuildNumber());
	}

	@Test
	void unattendedSavesTheFoldersAndAFreePort() throws Exception {
		// With no input at all, the screen chooses both folders under the home and a port that
		// must match the store and still be free.
		assertTrue(screen.handleUnattended());
		assertEquals(home + "/teamworkRepository", global().getProperty("REPOSITORY_URL"));
		assertEquals(home + "/teamworkFileStorage", global().getProperty("STORAGE_PATH_ALLOWED"));
		String port = InstallerUtilities.getPortNumber(home.getPath());
		assertEquals(port, InstallerUtilities.getDataManager().getPort());
		assertTrue(InstallerUtilities.isHttpPortFree(port));
	}
}
