/*
 * Shows a RestoreConfForm with Previous hidden. next always calls restartTeamworkEngine and then
 * lets the wizard advance.
 */
package com.evvavel.installer.screens;

import com.install4j.api.screens.AbstractInstallerScreen;
import com.evvavel.installer.forms.RestoreConfForm;

import javax.swing.JComponent;

/**
 * Class to manage configuration file restore.
 */
public class TWRestoreConfigurationScreen extends AbstractInstallerScreen {
	private RestoreConfForm restoreConfForm;

	@Override
	public JComponent createComponent() {
		restoreConfForm = new RestoreConfForm(getInstallerContext());

		return restoreConfForm.mainPanel;
	}

	@Override
	public String getTitle() {
		return "Restore configuration";
	}

	@Override
	public String getSubTitle() {
		// No subtitle is shown for this screen.
		return null;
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
	public boolean isPreviousVisible() {
		return false;
	}

	@Override
	public boolean next() {
		restoreConfForm.restartTeamworkEngine();
		// Returns true regardless of what the restart call did.
		return true;
	}
}
