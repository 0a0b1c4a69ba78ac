/*
 * Pastes a license into LicenseKeyForm and checks both the saved lic.properties and the screen
 * chosen next, which depends on the context variable myUnattended. With it unset, screen 643
 * follows. With "yes" the form also sets up HSQL, the repository folder and a free port, records
 * the home, runs the start script and goes to screen 646.
 */
package com.evvavel.installer.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavel.installer.Fixtures;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import com.install4j.api.context.InstallerContext;

@ExtendWith(Fixtures.class)
class LicenseKeyFormTest {
	private static final String LICENSE = "custCode=ACME\nexpires=31/12/2030\nlicenses=10\nenterprise=no\nlicense=ABC123";

	@TempDir
	Path dir;

	/**
	 * Shared by both tests: whatever the pasted order, lic.properties comes back with its keys
	 * sorted by name, custCode, enterprise, expires, license, licenses.
	 */
	private InstallerContext paste(File home, String myUnattended) throws Exception {
		InstallerContext context = Fixtures.context(home);
		context.setVariable("myUnattended", myUnattended);
		LicenseKeyForm form = new LicenseKeyForm(context);
		((JTextArea) Fixtures.field(form, "userLicense")).setText(LICENSE);
		assertTrue(form.saveLicense());
		assertEquals("custCode=ACME\nenterprise=no\nexpires=31/12/2030\nlicense=ABC123\nlicenses=10\n",
				Fixtures.read(home, "webapps/ROOT/WEB-INF/lic.properties"));
		return context;
	}

	@Test
	void aPastedLicenseIsSavedAndTheDatabaseScreenComesNext() throws Exception {
		assertEquals("643", paste(Fixtures.home(dir), null).getVariable("screen"));
	}

	@Test
	void theQuickInstallConfiguresEverythingAndStartsTheServer() throws Exception {
		File home = Fixtures.home(dir);
		// The script only touches started.<first argument>, so a started.start file proves it was
		// run with start.
		Fixtures.write(dir, "teamworkLinux.sh", "touch started.$1\n");
		// The HTTP connector is set to port 1, so the quick install has to pick a different port,
		// one that is still free.
		Fixtures.write(dir, "conf/server.xml", String.format(Fixtures.SERVER_XML, 8005).replace("8080", "1"));
		InstallerContext context = paste(home, "yes");

		assertEquals("646", context.getVariable("screen"));
		assertTrue(new File(home, "started.start").exists());
		assertEquals("jdbc:hsqldb:" + home + "/webapps/ROOT/WEB-INF/data/hsqldb_teamwork",
				InstallerUtilities.getProperties(home + "/webapps/ROOT/WEB-INF/config.properties").getProperty("url"));
		assertEquals(home + "/teamworkRepository",
				InstallerUtilities.getProperties(home + "/webapps/ROOT/commons/settings/global.properties").getProperty("REPOSITORY_URL"));
		String port = InstallerUtilities.getPortNumber(home.getPath());
		assertNotEquals("1", port);
		assertTrue(InstallerUtilities.isHttpPortFree(port));
		// The data store now records this tree as the home directory.
		assertEquals(home.getPath(), InstallerUtilities.getDataManager().getHomeDirectory());
	}
}
