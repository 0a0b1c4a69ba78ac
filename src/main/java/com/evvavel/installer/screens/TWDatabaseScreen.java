/*
 * Configures the database connection in GUI, console and unattended modes; each writes
 * config.properties through InstallerUtilities.saveOnConfig. In GUI mode an InstallDBConfForm sets
 * its HSQL directory each time the screen is shown, and next saves only after a passing connection
 * test. Console mode loops over TWConsoleManager prompts until the user accepts a configuration.
 * Unattended mode writes a fixed file-based HSQL setup.
 */
package com.evvavel.installer.screens;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.screens.Console;
import com.evvavel.installer.components.TWConsoleManager;
import com.evvavel.installer.data.DatabasesParameters;
import com.evvavel.installer.forms.InstallDBConfForm;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Class to manage database configuration screen.
 */
public class TWDatabaseScreen extends AbstractInstallerScreen {

	private String title;
	private String subTitle;

	private InstallDBConfForm dbConfiguration;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#createComponent()
	 */
	@Override
	public JComponent createComponent() {
		// The form panel is placed inside a plain JPanel, whose default FlowLayout keeps the form
		// at its preferred size.
		final JPanel dbPanel = new JPanel();
		title = "Teamwork installation";
		subTitle = "Database configuration";

		dbConfiguration = new InstallDBConfForm(getInstallerContext());
		dbPanel.add(dbConfiguration.mainPanel);

		return dbPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#activated()
	 */
	@Override
	public void activated() {
		// Runs on every activation, so the HSQL directory is set again whenever the user returns
		// to this screen.
		dbConfiguration.setHSQLDir();
	}

	@Override
	public boolean handleConsole(Console console) {
		final TWConsoleManager consoleMan = new TWConsoleManager(console);
		try {
			// Leaves only by break: the test passes and the user confirms saving, or the test
			// fails and the user accepts continuing with errors. Any other answer asks every
			// question again.
			while (true) {
				final String message = "Choose Type of Database";
				consoleMan.captureDbDriversAndSchema(message);
				// Dialect and driver are asked for only when a custom database was chosen.
				if (consoleMan.isCustomDataBase) {
					consoleMan.captureDialectAndDriver("Type Dialect for Database", "Type Driver for Database");
				}
				consoleMan.captureUrlUserPassword("Type Url to access Database", "Type User of Database", "Type Password for the User");
				// The test counts as working only when the driver loads and the connection opens
				// and closes.
				if (consoleMan.startTest("Do you want to test database connection with this data? ")) {
					console.println("Database Connection ok!!\n");
					if (console.askYesNo("Do you want to save this configuration and go on?")) {
						break;
					}
				} else if (console.askYesNo("Do you want to continue with errors?")) {
					console.println("At your own risks... \nCheck 'config.properties' \n");
					break;
				}
			}
		} catch (final UserCanceledException uce) {
			uce.printStackTrace();
			return false;
		}
		final String pathToTeamwork = getInstallerContext().getInstallationDirectory().getPath();
		try {
			// The stored URL is the JDBC prefix joined to the typed URL, e.g. "jdbc:hsqldb:" plus
			// "/opt/db" gives "jdbc:hsqldb:/opt/db".
			InstallerUtilities.saveOnConfig(pathToTeamwork, consoleMan.dbUser, consoleMan.dbPswd, consoleMan.dbJdbc + consoleMan.dbUrl, consoleMan.dbDialect, consoleMan.dbDriver, consoleMan.dbOraSchema);
			// For the HSQL driver, matched without regard to case, the typed URL is used as a
			// directory. mkdir creates only its last level, and an empty hsqldb_teamwork file is
			// created inside if absent.
			if (consoleMan.dbDriver.equalsIgnoreCase(DatabasesParameters.HSQL_DRIVER_NAME)) {
				final File hsqlDir = new File(consoleMan.dbUrl);
				if (!hsqlDir.exists()) {
					hsqlDir.mkdir();
				}
				final File hsqlFile = new File(hsqlDir.getAbsolutePath() + File.separator + "hsqldb_teamwork");
				if (!hsqlFile.exists()) {
					hsqlFile.createNewFile();
				}
			}
			return true;
		} catch (final IOException e) {
			// After an IO error the message is printed and the method falls through to return
			// false, keeping the user on the screen.
			console.println("Installer encountered errors into update Database connection data!!!!\n" + " Cause of errors: " + e.getMessage()
					+ "\n" + "Please check " + pathToTeamwork + "global.properties" + "\n");

		}
		return false;
	}

	@Override
	public boolean handleUnattended() {
		return myUnattended();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#getSubTitle()
	 */
	@Override
	public String getSubTitle() {
		return subTitle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#isFillVertical()
	 */
	@Override
	public boolean isFillVertical() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#isFillHorizontal()
	 */
	@Override
	public boolean isFillHorizontal() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#isNextVisible()
	 */
	@Override
	public boolean isNextVisible() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#next()
	 */
	@Override
	public boolean next() {
		// The configuration is saved only after chkTestDb passes; otherwise an error dialog is
		// shown and the wizard stays here.
		if (dbConfiguration.chkTestDb()) {
			dbConfiguration.saveConfiguration();
			return true;
		}
		JOptionPane.showMessageDialog(null, "Error in connectiong: re-check connection parameters and database configuration", "Error on db...", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Unattended mode always sets up a file-based HSQL database under WEB-INF/data with user "sa"
	 * and an empty password; false after an IO error.
	 */
	private boolean myUnattended() {
		// Maps location keys to paths; "WEB-INF" gives the base folder, and a missing
		// "config.properties" key means the file must be created.
		final Map<String, String> filesLoc = InstallerUtilities.getFilesLocation(getInstallerContext().getInstallationDirectory());
		final String pathToHsql = filesLoc.get("WEB-INF") + File.separator + "data";
		final String diaName = "org.hibernate.dialect.HSQL172PlusDialect";
		final String driName = DatabasesParameters.HSQL_DRIVER_NAME;
		// For example, WEB-INF at /app/WEB-INF on Unix gives
		// "jdbc:hsqldb:/app/WEB-INF/data/hsqldb_teamwork".
		final String urlName = "jdbc:hsqldb:" + pathToHsql + File.separator + "hsqldb_teamwork";

		final String uName = "sa";
		final String pswName = "";

		try {
			final File dirHsql = new File(pathToHsql);
			if (!dirHsql.exists()) {
				dirHsql.mkdir();
			}
			// Creates an empty config.properties under WEB-INF when the file location lookup found
			// none, so saveOnConfig has a file to write.
			if (filesLoc.get("config.properties") == null) {
				final File configProp = new File(filesLoc.get("WEB-INF") + File.separator + "config.properties");
				if (!configProp.exists()) {
					configProp.createNewFile();
				}
			}
			InstallerUtilities.saveOnConfig(getInstallerContext().getInstallationDirectory().getAbsolutePath(), uName, pswName, urlName, diaName, driName, "");
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}
}
