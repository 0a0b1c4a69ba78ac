/*
 * Drives InstallDBConfForm over a Fixtures installation tree. Choosing HSQL must put the database
 * under the tree's WEB-INF/data, the connection test must pass, and saving must write url, user,
 * driver and dialect into config.properties. A second test shows the connection test failing for a
 * user without rights and for a wrong password.
 */
package com.evvavel.installer.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallDBConfFormTest {
	@TempDir
	Path dir;

	@Test
	void hsqlIsTestedAndSavedUnderTheInstallation() throws Exception {
		File home = Fixtures.home(dir);
		InstallDBConfForm form = new InstallDBConfForm(Fixtures.context(home));
		form.setHSQLDir();
		// The URL is derived from the home path, e.g. home /tmp/x gives
		// jdbc:hsqldb:/tmp/x/webapps/ROOT/WEB-INF/data/hsqldb_teamwork.
		String url = "jdbc:hsqldb:" + home + "/webapps/ROOT/WEB-INF/data/hsqldb_teamwork";
		assertEquals(url, ((JTextField) Fixtures.field(form, "dbUrl")).getText());
		assertTrue(form.chkTestDb());

		form.saveConfiguration();
		Properties config = InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties");
		assertEquals(url, config.getProperty("url"));
		assertEquals("sa", config.getProperty("user"));
		assertEquals("org.hsqldb.jdbcDriver", config.getProperty("driver"));
		assertEquals("org.hibernate.dialect.HSQL172PlusDialect", config.getProperty("dialect"));
	}

	@Test
	void aUserWithoutRightsOrAWrongPasswordFailsTheTest() throws Exception {
		File home = Fixtures.home(dir);
		InstallDBConfForm form = new InstallDBConfForm(Fixtures.context(home));
		// The form's initial URL is read back so the test can open the same database directly.
		String url = ((JTextField) Fixtures.field(form, "dbUrl")).getText();
		// shutdown=true makes HSQLDB close the database when this connection closes, so the form
		// can open the files afterwards.
		try (Connection conn = DriverManager.getConnection(url + ";shutdown=true", "sa", "")) {
			conn.createStatement().execute("CREATE USER reader PASSWORD 'pw'");
		}
		((JTextField) Fixtures.field(form, "dbUser")).setText("reader");
		((JTextField) Fixtures.field(form, "dbPswd")).setText("pw");
		// reader has the right password but no granted rights, so the test fails.
		assertFalse(form.chkTestDb());
		((JTextField) Fixtures.field(form, "dbUser")).setText("sa");
		// sa with reader's password fails as well.
		assertFalse(form.chkTestDb());
		((JTextField) Fixtures.field(form, "dbPswd")).setText("");
		// Only sa with the empty default password passes.
		assertTrue(form.chkTestDb());
	}
}
