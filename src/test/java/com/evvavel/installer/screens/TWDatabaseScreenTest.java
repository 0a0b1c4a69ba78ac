/*
 * Feeds TWDatabaseScreen scripted console answers and reads back config.properties to see what was
 * saved. Each round of answers picks a database option and gives its details; after an n the next
 * round follows, and a final y ends the dialog. Cases cover the plain HSQL path, failures from a
 * wrong password or driver, a later standard choice replacing a custom driver, and unattended mode
 * failing over a missing tree.
 */
package com.evvavel.installer.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TWDatabaseScreenTest {
	@TempDir
	Path dir;

	/**
	 * Running out of answers makes the console throw UserCanceledException, so each script must
	 * end exactly where the dialog does.
	 */
	private Properties consoleInstall(StringBuilder out, String... answers) throws Exception {
		File home = Fixtures.home(dir);
		TWDatabaseScreen screen = new TWDatabaseScreen();
		screen.setInstallerContext(Fixtures.context(home));
		assertTrue(screen.handleConsole(Fixtures.console(out, answers)));
		return InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties");
	}

	@Test
	void theConsoleSavesTheWholeHsqlUrlAndTheDriverClass() throws Exception {
		String db = dir.resolve("db/tw").toString();
		// Only the path is typed and the saved url gains the prefix, e.g. /tmp/x/db/tw becomes
		// jdbc:hsqldb:/tmp/x/db/tw.
		Properties config = consoleInstall(new StringBuilder(), "0", db, "sa", "", "y", "y");
		assertEquals("jdbc:hsqldb:" + db, config.getProperty("url"));
		assertEquals("org.hsqldb.jdbcDriver", config.getProperty("driver"));
		assertEquals("org.hibernate.dialect.HSQL172PlusDialect", config.getProperty("dialect"));
	}

	@Test
	void aWrongPasswordOrDriverFailsTheTest() throws Exception {
		String db = dir.resolve("db/tw").toString();
		StringBuilder out = new StringBuilder();
		// Three rounds: a working HSQL login, the same login with a wrong password, then option 7
		// with dialect MyDialect, an unloadable driver class and a full URL, which is saved even
		// though the driver fails.
		Properties config = consoleInstall(out,
				"0", db, "sa", "", "y", "n",
				"0", db, "sa", "wrong", "y", "n",
				"7", "MyDialect", "no.such.Driver", "jdbc:hsqldb:" + db, "sa", "", "y", "y");
		assertTrue(out.toString().contains("Database Connection ok"));
		assertTrue(out.toString().contains("Cannot connect to database"));
		assertTrue(out.toString().contains("Driver class incorrect"));
		assertTrue(out.toString().contains("At your own risks"));
		assertEquals("jdbc:hsqldb:" + db, config.getProperty("url"));
		assertEquals("no.such.Driver", config.getProperty("driver"));
		assertEquals("MyDialect", config.getProperty("dialect"));
	}

	@Test
	void aStandardDatabaseChosenAfterOtherDbKeepsItsOwnDriver() throws Exception {
		String db = dir.resolve("db/tw").toString();
		// The round with the unknown driver is declined, and the HSQL round that follows must save
		// org.hsqldb.jdbcDriver rather than the earlier driver.
		Properties config = consoleInstall(new StringBuilder(),
				"7", "MyDialect", "no.such.Driver", "jdbc:hsqldb:" + db, "sa", "", "y", "n",
				"0", db, "sa", "", "y", "y");
		assertEquals("jdbc:hsqldb:" + db, config.getProperty("url"));
		assertEquals("org.hsqldb.jdbcDriver", config.getProperty("driver"));
	}

	@Test
	void unattendedSavesHsqlAndFailsWhenItCannot() throws Exception {
		File home = Fixtures.home(dir.resolve("home"));
		TWDatabaseScreen screen = new TWDatabaseScreen();
		screen.setInstallerContext(Fixtures.context(home));
		assertTrue(screen.handleUnattended());
		assertEquals("jdbc:hsqldb:" + home + "/webapps/ROOT/WEB-INF/data/hsqldb_teamwork",
				InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties").getProperty("url"));

		// A context over a folder that was never created makes unattended saving fail.
		screen.setInstallerContext(Fixtures.context(dir.resolve("empty").toFile()));
		assertFalse(screen.handleUnattended());
	}
}
