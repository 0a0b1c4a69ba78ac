/*
 * Tests the static InstallerUtilities helpers against a fresh installation tree from Fixtures.home
 * in a temp directory. They cover rewriting config.properties, global.properties, lic.properties
 * and server.xml, and reading the HTTP port back. They also cover backing up and restoring
 * configuration, emptying Tomcat's work directory, detecting locked files, failing deletions and
 * mapping file names to paths.
 */
package com.evvavel.installer.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.evvavel.installer.Fixtures;

import java.io.File;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Fixtures.class)
class InstallerUtilitiesTest {
	@TempDir
	Path dir;

	@Test
	void saveOnConfigAppendsToAFileWithoutUrlAndRewritesOneWithIt() throws Exception {
		File home = Fixtures.home(dir);
		// Written without a trailing newline or a url key, so the first save appends, giving text
		// that starts with "keep=me\nuser=sa\n".
		Fixtures.write(dir, "webapps/ROOT/WEB-INF/config.properties", "keep=me");
		InstallerUtilities.saveOnConfig(home.getPath(), "sa", "", "jdbc:hsqldb:/db", "HSQLDialect", "org.hsqldb.jdbcDriver", "");
		assertTrue(Fixtures.read(home, "webapps/ROOT/WEB-INF/config.properties").startsWith("keep=me\nuser=sa\n"));

		// Once a url key exists, saving rewrites the values but keeps unrelated keys. A MySQL URL
		// without parameters gets "?useUnicode=true&characterEncoding=UTF-8" appended.
		InstallerUtilities.saveOnConfig(home.getPath(), "tw", "pw", "jdbc:mysql://db/tw", "MySQLDialect", "com.mysql.jdbc.Driver", "");
		Properties config = InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties");
		assertEquals("tw", config.getProperty("user"));
		assertEquals("jdbc:mysql://db/tw?useUnicode=true&characterEncoding=UTF-8", config.getProperty("url"));
		assertEquals("com.mysql.jdbc.Driver", config.getProperty("driver"));
		assertEquals("me", config.getProperty("keep"));

		// the installer's own MySQL prefix, and a URL with its own parameters
		InstallerUtilities.saveOnConfig(home.getPath(), "tw", "pw", "jdbc:mySql://db/tw", "MySQLDialect", "com.mysql.jdbc.Driver", "");
		// The MySQL prefix is matched regardless of case, so "jdbc:mySql" also gets the
		// parameters.
		assertEquals("jdbc:mySql://db/tw?useUnicode=true&characterEncoding=UTF-8",
				InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties").getProperty("url"));
		// A URL that already contains "?" is stored unchanged, with no extra parameters.
		InstallerUtilities.saveOnConfig(home.getPath(), "tw", "pw", "jdbc:mysql://db/tw?useSSL=false", "MySQLDialect", "com.mysql.jdbc.Driver", "");
		assertEquals("jdbc:mysql://db/tw?useSSL=false",
				InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties").getProperty("url"));
	}

	@Test
	void saveOnGlobalMapsTheLanguageAndKeepsWhatIsNotGiven() throws Exception {
		File home = Fixtures.home(dir);
		// The language name is mapped to a code, e.g. "Italian" to "it" and "American" to "en".
		// Empty arguments leave the fixture's existing values such as MAIL_SMTP untouched.
		InstallerUtilities.saveOnGlobal(home.getPath(), "", "", "/files", "/repo", "", "Italian", "", "", "");
		Properties global = InstallerUtilities.getProperties(home + "/webapps/ROOT/commons/settings/global.properties");
		assertEquals("it", global.getProperty("SELECT_LANG"));
		assertEquals("mail.example.org", global.getProperty("MAIL_SMTP"));
		assertEquals("/repo", global.getProperty("REPOSITORY_URL"));

		InstallerUtilities.saveOnGlobal(home.getPath(), "", "", "", "", "", "American", "", "", "");
		global = InstallerUtilities.getProperties(home + "/webapps/ROOT/commons/settings/global.properties");
		assertEquals("en", global.getProperty("SELECT_LANG"));
	}

	@Test
	void saveOnLicenseWritesTheFiveFields() throws Exception {
		File home = Fixtures.home(dir);
		Fixtures.write(dir, "webapps/ROOT/WEB-INF/lic.properties", "old=value\n");
		// The expected text holds only the five keys in alphabetical order and "old" is gone, so
		// the file is replaced rather than merged.
		InstallerUtilities.saveOnLicense(home.getPath(), "ACME", "31/12/2030", "10", "yes", "ABC123");
		assertEquals("custCode=ACME\nenterprise=yes\nexpires=31/12/2030\nlicense=ABC123\nlicenses=10\n",
				Fixtures.read(home, "webapps/ROOT/WEB-INF/lic.properties"));
	}

	@Test
	void theHttpPortWrittenIsReadBackAndABusyShutdownPortIsMoved() throws Exception {
		File home = Fixtures.home(dir);
		// ServerSocket(0) holds an ephemeral port busy for this block. That port is formatted into
		// the fixture's server.xml and must be replaced on save, while port 8009 stays.
		try (ServerSocket busy = new ServerSocket(0)) {
			Fixtures.write(dir, "conf/server.xml", String.format(Fixtures.SERVER_XML, busy.getLocalPort()));
			InstallerUtilities.saveOnTomServerXml(home.getPath(), "9191");
			String serverXml = Fixtures.read(home, "conf/server.xml");
			assertFalse(serverXml.contains("port=\"" + busy.getLocalPort() + "\""));
			assertTrue(serverXml.contains("port=\"8009\""));
		}
		// After the socket is closed, 9191 is read back both from the server.xml path and from the
		// home directory. A missing home yields "".
		assertEquals("9191", InstallerUtilities.getPortFromTom(home + "/conf/server.xml"));
		assertEquals("9191", InstallerUtilities.getPortNumber(home.getPath()));
		assertEquals("", InstallerUtilities.getPortNumber(dir.resolve("missing").toString()));
	}

	@Test
	void aBackupIsRestored() throws Exception {
		File home = Fixtures.home(dir.resolve("home"));
		System.setProperty("user.home", dir.toString());
		Fixtures.write(home.toPath(), "webapps/ROOT/WEB-INF/config.properties", "url=saved\n");
		// With false, the backup goes to a dated directory that passes isValidBckDirectory; with
		// true, it goes to twbkpconf under user.home, which must be set beforehand.
		String dated = InstallerUtilities.backupConfigurationFiles(home.getPath(), false);
		String restoreDir = InstallerUtilities.backupConfigurationFiles(home.getPath(), true);
		assertNotEquals(dated, restoreDir);
		assertTrue(InstallerUtilities.isValidBckDirectory(dated));
		assertEquals(dir.resolve("twbkpconf").toString(), restoreDir);

		Fixtures.write(home.toPath(), "webapps/ROOT/WEB-INF/config.properties", "url=changed\n");
		// Restoring overwrites the changed file with the saved content. Restoring into a missing
		// home returns false instead of throwing.
		assertTrue(InstallerUtilities.restoreConfigurationBkp(home.getPath(), restoreDir));
		assertEquals("url=saved\n", Fixtures.read(home, "webapps/ROOT/WEB-INF/config.properties"));
		assertFalse(InstallerUtilities.restoreConfigurationBkp(dir.resolve("missing").toString(), restoreDir));
	}

	@Test
	void clearTomcatWorkEmptiesWorkButKeepsIt() throws Exception {
		File home = Fixtures.home(dir);
		assertTrue(InstallerUtilities.clearTomcatWork(home.getPath()));
		// The work directory still exists but has no entries left.
		assertEquals(0, new File(home, "work").list().length);
	}

	@Test
	void isLockedFileTellsAFreeFileFromALockedOne() throws Exception {
		File config = new File(Fixtures.home(dir), "webapps/ROOT/WEB-INF/config.properties");
		// The file is reported free before the lock and locked while this process holds an
		// exclusive FileChannel lock on it.
		assertFalse(InstallerUtilities.isLockedFile(config.getPath()));
		try (FileChannel channel = FileChannel.open(config.toPath(), StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
			assertTrue(InstallerUtilities.isLockedFile(config.getPath()));
		}
	}

	@Test
	void deleteDirStopsAtAFileItCannotDelete() throws Exception {
		File home = Fixtures.home(dir);
		File config = new File(home, "webapps/ROOT/WEB-INF/config.properties");
		// chattr +i makes the file immutable, so deleteDir must fail on it. assumeTrue skips the
		// test where chattr is missing or not permitted.
		assumeTrue(new ProcessBuilder("chattr", "+i", config.getPath()).start().waitFor() == 0);
		try {
			assertFalse(InstallerUtilities.deleteDir(home));
			assertTrue(config.exists());
		} finally {
			// Clearing the immutable flag in finally lets the temp directory be deleted after the
			// test.
			new ProcessBuilder("chattr", "-i", config.getPath()).start().waitFor();
		}
	}

	@Test
	void getFilesLocationFindsTheInstallationFiles() throws Exception {
		File home = Fixtures.home(dir);
		// Keys are plain file or directory names and values are full paths under the home. A
		// missing home gives an empty map.
		Map<String, String> files = InstallerUtilities.getFilesLocation(home.getPath() + File.separator);
		assertEquals(home + "/webapps/ROOT/WEB-INF", files.get("WEB-INF"));
		assertEquals(home + "/webapps/ROOT/commons/settings/global.properties", files.get("global.properties"));
		assertEquals(home + "/webapps/ROOT/commons/settings/Platform.number", files.get("Platform.number"));
		assertEquals(home + "/conf/server.xml", files.get("server.xml"));
		assertEquals(home + "/work", files.get("work"));
		assertTrue(InstallerUtilities.getFilesLocation(dir.resolve("missing").toString()).isEmpty());
	}
}
