/*
 * Wraps an UpdateForm, built from the installation directory's absolute path and the installer
 * context, as an install4j screen. The wizard advances only when the form's goAlong returns true.
 */
package com.evvavel.installer.screens;

import com.install4j.api.screens.AbstractInstallerScreen;
import com.evvavel.installer.forms.UpdateForm;

import javax.swing.JComponent;

/**
 * Class to manage confirm Update Directory.
 */
public class TWConfirmUpdateDir extends AbstractInstallerScreen {

	private UpdateForm confUpdateDir;

	@Override
	public JComponent createComponent() {
		confUpdateDir = new UpdateForm(getInstallerContext().getInstallationDirectory().getAbsolutePath(), getInstallerContext());
		return confUpdateDir.mainPanel;
	}

	@Override
	public String getTitle() {
		return "Confirm Update Directory";
	}

	@Override
	public String getSubTitle() {
		return "Update Teamwork";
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
	public boolean next() {
		// Uses the form created in createComponent, so that method must run first.
		return confUpdateDir.goAlong();
	}
}
