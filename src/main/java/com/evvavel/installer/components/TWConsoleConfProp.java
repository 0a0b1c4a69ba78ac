package com.evvavel.installer.components;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.evvavel.installer.tools.InstallerUtilities;

/**
 * Console-mode capture of the settings. The mail, storage and public server fields are never
 * asked, so they stay empty and saveOnGlobal keeps what global.properties holds.
 */
public class TWConsoleConfProp {
   private Console console = null;
   /**
    * The languages that InstallerUtilities.saveOnGlobal knows; American is the unattended default.
    */
   private String[] languages = {"American", "English", "Italian", "French", "German"};
   public String language = "American";
   public String portNumber = "";
   public boolean isService = false;
   public String smtpServer = "";
   public String email = "";
   public String browsable = "";
   public String repository = "";
   public String publicServerName = "";
   public String pop3Host = "";
   public String pop3User = "";
   public String pop3Pswd = "";

   public TWConsoleConfProp(Console inConsole) {
      this.console = inConsole;
   }

   public void captureLanguage(String message) throws UserCanceledException {
      String[] keys = {"1", "2", "3", "4", "5"};
      language = languages[console.askOption(message, languages, keys, 0, false, true)];
   }

   /**
    * An empty answer keeps the default port.
    */
   public void capturePortNumb(String message, String defaultPort) throws UserCanceledException {
      console.println(message + "[" + defaultPort + "]");
      portNumber = console.readLine().trim();
      if (portNumber.equalsIgnoreCase("")) {
         portNumber = defaultPort;
      }
   }

   public void captureSetAsService(String message) throws UserCanceledException {
      isService = console.askYesNo(message);
   }

   public boolean canTest(String message) throws UserCanceledException {
      return console.askYesNo(message);
   }

   /**
    * Tests the captured port, tells whether it is free, then asks the question.
    */
   public boolean canSaveOnGlobal(String question) throws UserCanceledException {
      if (InstallerUtilities.isHttpPortFree(portNumber)) {
         console.println("Port " + portNumber + " is free.");
      } else {
         console.println("Port " + portNumber + " is busy or not a number: choose another one.");
      }
      return console.askYesNo(question);
   }

   public boolean wantToSave(String question) throws UserCanceledException {
      return console.askYesNo(question);
   }
}
