/*
 * Welcome screen: in GUI mode it shows an InstallForm with Next hidden. In console mode it hands
 * control to TWConsoleOpen.doManager and completes unless the user cancels.
 */
package com.evvavel.installer.screens;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.install4j.api.screens.Console;
import com.evvavel.installer.components.TWConsoleOpen;
import com.evvavel.installer.forms.InstallForm;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class to manage welcome screen.
 */
public class TWOpenScreen extends AbstractInstallerScreen {

	private String title;
	private String subTitle;

	@Override
	public JComponent createComponent() {
		final JPanel openPanel = new JPanel();
		// The form is held only in this method; no other method of the screen uses it.
		final InstallForm installForm = new InstallForm(getInstallerContext());
		openPanel.add(installForm.mainPanel);
		title = "Teamwork Installation";
		subTitle = "You are about to install Teamwork on this system.";
		return openPanel;
	}

	@Override
	public boolean handleConsole(Console console) {
		try {
			final TWConsoleOpen twConsoleOpen = new TWConsoleOpen(console, getInstallerContext());
			// Returns true whenever doManager finishes without a cancel; a cancel returns false.
			twConsoleOpen.doManager();
			return true;
		} catch (final UserCanceledException e) {
			e.printStackTrace();
			return false;
		}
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
		return false;
	}
}
