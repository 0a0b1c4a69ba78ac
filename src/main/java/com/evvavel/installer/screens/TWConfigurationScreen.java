/*
 * Collects the product settings in three install4j modes: a Swing form, console prompts, and
 * unattended defaults. In GUI mode createComponent builds a SettingsForm, activated shows or hides
 * its service checkbox, and next advances only when the form saves. handleConsole fills a
 * TWConsoleConfProp through repeated prompts, writes global.properties, prepares the DataManager
 * data store, and optionally updates server settings and installs a service. createComponent must
 * run before activated or next, because both use the form it creates.
 */
package com.evvavel.installer.screens;

import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.screens.Console;
import com.evvavel.installer.components.TWConsoleConfProp;
import com.evvavel.installer.forms.SettingsForm;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;
import com.evvavel.installer.tools.ServiceUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * Class to manage global properties on component.
 */
public class TWConfigurationScreen extends AbstractInstallerScreen {
	/**
	 * This message is displayed to the user.
	 */
	private String title;
	/**
	 * Set in createComponent; like title, it is null until then.
	 */
	private String subTitle;
	/**
	 * Created in createComponent and used by activated and next, so both depend on createComponent
	 * having run first.
	 */
	private SettingsForm setForm;

	@Override
	public JComponent createComponent() {
		title = "Teamwork Installation";
		subTitle = "Settings";
		setForm = new SettingsForm(getInstallerContext());
		return setForm.mainPanel;
	}

	@Override
	public void activated() {
		// The service option is offered only when the component with id "229" is selected and the
		// OS is not Linux; otherwise the checkbox is disabled and hidden so it can't be ticked.
		if (getInstallerContext().getInstallationComponentById("229").isSelected() && !Util.isLinux()) {
			setForm.twIsService.setSelected(true);
			setForm.serviceLabel.setVisible(true);
		} else {
			setForm.twIsService.setEnabled(false);
			setForm.twIsService.setVisible(false);
			setForm.serviceLabel.setVisible(false);
		}
	}

	@Override
	public boolean handleConsole(Console console) {
		// Collects every console answer; its fields are read after the loop to save and configure.
		final TWConsoleConfProp twConsoleProp = new TWConsoleConfProp(console);
		String message = "";
		try {
			boolean goToSave = false;
			// Repeats every prompt from the language onward until the user agrees to save, so
			// declining the save asks all questions again.
			do {
				message = "Which language do you wanto to set for Teamwork?\n";
				twConsoleProp.captureLanguage(message);

				// setting httpPort
				message = "Which port do you want to use as httpPort?\n";
				twConsoleProp.capturePortNumb(message, "8080");

				// setting teamwork service
				if (getInstallerContext().getInstallationComponentById("229").isSelected() && !Util.isLinux()) {
					message = "Do you want to Install Teamwork as service?";
					twConsoleProp.captureSetAsService(message);
				}

				message = "Do you want to test port number?\n";
				final String saveQuestion = "Do you want to save on global.properties?";
				// When the user tests the port, canSaveOnGlobal decides whether to save; otherwise
				// wantToSave asks directly. Either result ends the loop only when true.
				if (twConsoleProp.canTest(message)) {
					goToSave = twConsoleProp.canSaveOnGlobal(saveQuestion);
				} else {
					goToSave = twConsoleProp.wantToSave(saveQuestion);
				}
			} while (!goToSave);
			// A failure to write global.properties is printed and the screen does not complete;
			// the data store, server configuration and service steps don't run.
			try {
				final String pathToHome = getInstallerContext().getInstallationDirectory().getAbsolutePath();
				InstallerUtilities.saveOnGlobal(pathToHome, twConsoleProp.smtpServer, twConsoleProp.email,
						twConsoleProp.browsable, twConsoleProp.repository, twConsoleProp.publicServerName,
						twConsoleProp.language, twConsoleProp.pop3Host, twConsoleProp.pop3User, twConsoleProp.pop3Pswd);
			} catch (final IOException e) {
				e.printStackTrace();
				return false;
			}
			final String teamworkHome = getInstallerContext().getInstallationDirectory().getAbsolutePath();
			final DataManager dataMan = InstallerUtilities.getDataManager();

			final ServiceUtilities serviceUtil = new ServiceUtilities(teamworkHome, twConsoleProp.portNumber);

			// Creates the data store before the home directory is recorded in it.
			dataMan.createDataStore();
			dataMan.setHomeDirectory(teamworkHome);
			// This check has no Linux test, so server settings and the home script are also
			// applied on Linux whenever the component is selected.
			if (getInstallerContext().getInstallationComponentById("229").isSelected()) {
				InstallerUtilities.saveOnTomServerXml(getInstallerContext().getInstallationDirectory().getAbsolutePath(), twConsoleProp.portNumber);
				serviceUtil.activateHomeScript();
			}
			// isService can only have been set by the service prompt, which ran only under the
			// component and non-Linux condition.
			if (twConsoleProp.isService) {
				serviceUtil.installService();
				serviceUtil.startService();
			}
			return true;
		} catch (final UserCanceledException uce) {
			uce.printStackTrace();
		}
		return false;
		
	}

	@Override
	public boolean handleUnattended() {
		return myUnattended();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubTitle() {
		return subTitle;
	}

	@Override
	public boolean isFillVertical() {
		return true;
	}

	@Override
	public boolean isFillHorizontal() {
		return true;
	}

	@Override
	public boolean isNextVisible() {
		return true;
	}

	@Override
	public boolean next() {
		// The wizard moves on only when saveConfiguration reports success; otherwise the user
		// stays on the screen.
		if (setForm.saveConfiguration()) {
			return true;
		}
		return false;
	}

	/**
	 * Unattended defaults: Italian when the default locale's language is Italian, American
	 * otherwise. The port is the first free one from 8080 upward. The repository and file storage
	 * folders go under the installation directory, and the service is always installed and
	 * started. When global.properties can't be written, the result is false and the data store,
	 * server configuration and service are left alone.
	 */
	private boolean myUnattended() {

		String language = "American";
		final Locale defaultLocale = Locale.getDefault();
		final String languageLoc = defaultLocale.getLanguage();
		if ((languageLoc != null) && languageLoc.equalsIgnoreCase(Locale.ITALIAN.getLanguage())) {
			language = "Italian";
		}

		String httpPort = "8080";
		// Tries ports upward one at a time, e.g. 8080 busy and 8081 free gives "8081"; the String
		// is converted to an Integer and back on each step.
		while (!InstallerUtilities.isHttpPortFree(httpPort)) {
			Integer intPort = Integer.valueOf(httpPort);
			intPort++;
			httpPort = intPort.toString();
		}

		// mkdir creates only the last folder, so the installation directory must already exist;
		// its result is not checked.
		File tempFile = new File(getInstallerContext().getInstallationDirectory() + File.separator + "teamworkRepository");
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		final String repository = tempFile.getAbsolutePath();
		tempFile = new File(getInstallerContext().getInstallationDirectory() + File.separator + "teamworkFileStorage");
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		final String browsable = tempFile.getAbsolutePath();

		final String homePath = getInstallerContext().getInstallationDirectory().getAbsolutePath();
		try {
			InstallerUtilities.saveOnGlobal(homePath, "", // smtpServer
					"", // email
					browsable, // browsable
					repository, // repository
					"", //publicServerName
					language, // language
					"", // pop3Host
					"", // pop3User
					"");// pop3Pswd
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}

		final String teamworkHome = getInstallerContext().getInstallationDirectory().getAbsolutePath();

		final DataManager dataMan = InstallerUtilities.getDataManager();
		dataMan.createDataStore();
		dataMan.setHomeDirectory(teamworkHome);
		dataMan.setVersionNumber("3.2.9");
		dataMan.setBuildNumber("7187");
		dataMan.setAppServer("yes");
		dataMan.setServiceInstalled("yes");

		// The port is searched again from 8080, and this value, not httpPort, goes to the data
		// store, the server settings and the service.
		Integer port = 8080;
		while (!InstallerUtilities.isHttpPortFree(port.toString())) {
			port++;
		}

		dataMan.setPort(port.toString());

		InstallerUtilities.saveOnTomServerXml(getInstallerContext().getInstallationDirectory().getAbsolutePath(), port.toString());

		final ServiceUtilities serviceUtil = new ServiceUtilities(teamworkHome, port.toString());
		serviceUtil.installService();
		serviceUtil.startService();
		dataMan.setServiceInstalled("yes");
		return true;
	}
}
