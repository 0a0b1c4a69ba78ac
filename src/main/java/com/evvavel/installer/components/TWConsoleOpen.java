/*
 * Routes the console flow by installer operation. For an upgrade it looks up the home directory
 * and falls back to the default folder; for a new installation it jumps to another screen by id.
 * doManager always returns an empty string.
 */
package com.evvavel.installer.components;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.evvavel.installer.manager.DataManager;
import com.evvavel.installer.tools.InstallerUtilities;

public class TWConsoleOpen {
   private Console console = null;
   private InstallerContext installerContext = null;
   
   public TWConsoleOpen(Console inConsole, InstallerContext instContext) {
      super();
      this.console = inConsole;
      this.installerContext = instContext;
   }
   
   public String doManager() throws UserCanceledException {
      int operation = InstallerUtilities.getInstallerOperation();
      if (InstallerUtilities.UPGRADE == operation) {
         DataManager dataMan = InstallerUtilities.getDataManager();
         String homeDir = dataMan.getHomeDirectory();
         if (homeDir == null)
            homeDir = InstallerUtilities.getDefaultFolder();         
      } else if (InstallerUtilities.NEW_INSTALLATION == operation) {
         // Any other operation value does nothing beyond returning the empty string.
         installerContext.gotoScreen(installerContext.getScreenById("228"));
      }
      return "";
   }
}
