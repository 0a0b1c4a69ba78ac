/*
 * Lets the user pick the installation directory through an InstallationLocation form. activated
 * calls setInstallationDirectory each time the screen is shown. next moves on only when canGoNext
 * allows it, and then calls goNext before returning true. Both methods depend on createComponent
 * having created the form.
 */
package com.evvavel.installer.screens;

import com.install4j.api.screens.AbstractInstallerScreen;
import com.evvavel.installer.forms.InstallationLocation;

import javax.swing.JComponent;

/**
 * Class to manage installation location.
 */
public class TWInstallationLocation extends AbstractInstallerScreen {

	private InstallationLocation instLoc;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#createComponent()
	 */
	@Override
	public JComponent createComponent() {

		instLoc = new InstallationLocation(getInstallerContext());
		return instLoc.mainPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#activated()
	 */
	@Override
	public void activated() {
		// Runs on every activation, so the form is refreshed whenever the user comes back to this
		// screen.
		instLoc.setInstallationDirectory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Installation Location";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.install4j.api.screens.AbstractInstallerScreen#getSubTitle()
	 */
	@Override
	public String getSubTitle() {
		return "Choose where to install the web server, Tomcat, and the Teamwork web application.";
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
	 * @see com.install4j.api.screens.AbstractInstallerScreen#next()
	 */
	@Override
	public boolean next() {
		// When canGoNext is false, goNext is skipped and the user stays on the screen.
		if (instLoc.canGoNext()) {
			instLoc.goNext();
			return true;
		}
		return false;
	}
}
