/*
 * Final installer screen that shows a SummaryForm. activated calls setPortAndPsn each time the
 * screen appears. Cancel and Previous are hidden, so Next is the only way out, and it always
 * completes after the form's goNext runs.
 */
package com.evvavel.installer.screens;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.AbstractInstallerScreen;
import com.evvavel.installer.forms.SummaryForm;

import javax.swing.JComponent;

/**
 * Class to manage farewell screen.
 */
public class TWFarewellScreen extends AbstractInstallerScreen {

	private SummaryForm sumForm;

	@Override
	public JComponent createComponent() {
		final InstallerContext context = getInstallerContext();

		sumForm = new SummaryForm(context);
		return sumForm.mainPanel;
	}

	@Override
	public void activated() {
		sumForm.setPortAndPsn();
	}

	@Override
	public String getTitle() {
		return "Teamwork open browser";
	}

	@Override
	public String getSubTitle() {
		return "Open browser on Teamwork web application. Also displays the URL to reach the server from any client on the network.";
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
	public boolean isCancelVisible() {
		return false;
	}

	@Override
	public boolean isPreviousVisible() {
		return false;
	}

	@Override
	public boolean isNextVisible() {
		return true;
	}

	@Override
	public boolean next() {
		// Returns true whatever goNext does, so the wizard always moves past this screen.
		sumForm.goNext();
		return true;
	}

}
