/*
 * Shows a TomcatScriptLaunchForm as an install4j screen, sets it up each time the screen is shown,
 * and hides Previous so the user cannot step back.
 */
package com.evvavel.installer.screens;

import com.install4j.api.screens.AbstractInstallerScreen;
import com.evvavel.installer.forms.TomcatScriptLaunchForm;

import javax.swing.JComponent;

/**
 * Class to manage installation script.
 */
public class TWLaunchScriptScreen extends AbstractInstallerScreen {

	/**
	 * Package-private; it is set in createComponent and used by activated, so the form must be
	 * created before the screen is shown.
	 */
	TomcatScriptLaunchForm tomScript;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#createComponent()
	 */
	@Override
	public JComponent createComponent() {
		tomScript = new TomcatScriptLaunchForm(getInstallerContext());
		return tomScript.mainPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#activated()
	 */
	@Override
	public void activated() {
		// Runs on every activation, not once, so the form is prepared again each time the screen
		// appears.
		tomScript.setUpForm();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Teamwork Launch";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#getSubTitle()
	 */
	@Override
	public String getSubTitle() {
		return "Start the web application server.";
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
	 * @see com.install4j.api.screens.AbstractInstallerScreen#isPreviousVisible()
	 */
	@Override
	public boolean isPreviousVisible() {
		return false;
	}
}
