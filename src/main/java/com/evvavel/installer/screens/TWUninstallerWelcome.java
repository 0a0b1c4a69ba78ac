/*
 * Uninstaller welcome screen that wraps an UninstallWelcomeForm panel in a plain JPanel and uses
 * the same text for title and subtitle, set when the component is created.
 */
package com.evvavel.installer.screens;

import com.install4j.api.screens.AbstractUninstallerScreen;
import com.evvavel.installer.forms.UninstallWelcomeForm;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TWUninstallerWelcome extends AbstractUninstallerScreen {

	private String title;
	private String subTitle;

	@Override
	public JComponent createComponent() {
		title = "Uninstall Teamwork";
		subTitle = "Uninstall Teamwork";

		final JPanel uninstPan = new JPanel();
		// The form is built with the uninstaller context rather than an installer context, and it
		// is kept only in this method.
		final UninstallWelcomeForm uwf = new UninstallWelcomeForm(getUninstallerContext());
		uninstPan.add(uwf.mainPanel);
		return uninstPan;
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
}
