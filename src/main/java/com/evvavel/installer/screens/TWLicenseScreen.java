/*
 * Collects license data in GUI or console mode and writes it under the installation directory. In
 * GUI mode next advances only when LicenseKeyForm.saveLicense succeeds. In console mode
 * TWConsoleLicense first takes a valid customer code. It then repeats the expiry, count and
 * license prompts until each is accepted, asks the enterprise question once, and saves with
 * InstallerUtilities.saveOnLicense after the user confirms a summary.
 */
package com.evvavel.installer.screens;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.screens.Console;
import com.evvavel.installer.components.TWConsoleLicense;
import com.evvavel.installer.forms.LicenseKeyForm;
import com.evvavel.installer.tools.InstallerUtilities;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class to manage acceptance license key.
 */
public class TWLicenseScreen extends AbstractInstallerScreen {

	private String title;
	private String subTitle;
	private LicenseKeyForm lKeyForm;

	@Override
	public JComponent createComponent() {
		title = "Teamwork Installation";
		subTitle = "Please paste Teamwork license.";
		final JPanel licKeyPanel = new JPanel();
		lKeyForm = new LicenseKeyForm(getInstallerContext());
		licKeyPanel.add(lKeyForm.mainPanel);

		return licKeyPanel;
	}

	@Override
	public boolean handleConsole(Console console) {
		// Stays true on every path that reaches the end, including after an IOException while
		// saving, which only prints a warning.
		boolean retVal = true;
		final TWConsoleLicense consoleMan = new TWConsoleLicense(console);
		try {
			// Exits only after the user confirms the summary; declining it or a rejected customer
			// code restarts from the customer code prompt.
			while (true) {
				if (consoleMan.getCustCode("Insert Customer Code: ")) {
					while (!consoleMan.getExpires("Insert Expires date (dd/mm/yyyy): ")) {
						console.println("Please insert a correct date");
					}

					while (!consoleMan.getNumberLicenses("Insert number of license: ")) {
						console.println("Please insert a number");
					}

					consoleMan.getEnterprise("Insert if is an Enterprise license: ");

					while (!consoleMan.getLicense("Insert license: ")) {
						console.println("Please insert correct license");
					}
					// Builds one "key = value" line per field for the confirmation prompt, e.g.
					// "licenses = 5".
					final String license = "custCode = " + consoleMan.custCode + "\n" + "expires = " + consoleMan.expires + "\n" + "licenses = " + consoleMan.licenses + "\n"
							+ "enterprise = " + consoleMan.enterprise + "\n" + "license = " + consoleMan.license;
					final String message = "Do you want to submit this license: " + license;
					if (console.askYesNo(message)) {
						try {
							InstallerUtilities.saveOnLicense(getInstallerContext().getInstallationDirectory().getAbsolutePath(), consoleMan.custCode, consoleMan.expires,
									consoleMan.licenses, consoleMan.enterprise, consoleMan.license);
						} catch (final IOException e) {
							console.println("Danger!! Error when saving License on file!!!");
							retVal = true;
						}
						break;
					}
				} else {
					console.println("Please insert a right customer Code!");
				}
			}
		} catch (final UserCanceledException uce) {
			uce.printStackTrace();
			return false;
		}
		return retVal;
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
		// The wizard advances only when saveLicense reports success.
		if (lKeyForm.saveLicense()) {
			return true;
		}
		return false;
	}
}
