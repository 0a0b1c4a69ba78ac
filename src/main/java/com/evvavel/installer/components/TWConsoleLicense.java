/*
 * Holds the answers of a console license dialog. Each getter delegates its check to one
 * LicenseUtilities method and keeps the raw line even when the check fails, so the caller can ask
 * again or show what was typed.
 */
package com.evvavel.installer.components;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.evvavel.installer.tools.LicenseUtilities;

/**
 * Console-mode capture of the license. Each method prints its message, reads one line into the
 * public field of the same meaning and returns whether that value is well formed.
 */
public class TWConsoleLicense {
   private Console console = null;
   /**
    * LicenseUtilities keeps no state, so one instance serves every check.
    */
   private LicenseUtilities licUtil = new LicenseUtilities();
   public String custCode = "";
   public String expires = "";
   public String licenses = "";
   public String enterprise = "";
   public String license = "";

   public TWConsoleLicense(Console inConsole) {
      this.console = inConsole;
   }

   /**
    * The check trims before testing for emptiness, but the stored value keeps its spaces.
    */
   public boolean getCustCode(String message) throws UserCanceledException {
      custCode = readLine(message);
      return licUtil.checkCustCode(custCode);
   }

   /**
    * "31/12/2030" passes; "1/1/2030" fails because the pattern needs two digits for day and month.
    */
   public boolean getExpires(String message) throws UserCanceledException {
      expires = readLine(message);
      return licUtil.checkExpires(expires);
   }

   /**
    * "0", "-3" and "abc" all give false.
    */
   public boolean getNumberLicenses(String message) throws UserCanceledException {
      licenses = readLine(message);
      return licUtil.checkNumberOfLic(licenses);
   }

   /**
    * Only yes or no pass, in any letter case.
    */
   public boolean getEnterprise(String message) throws UserCanceledException {
      enterprise = readLine(message);
      return licUtil.checkEnterprise(enterprise);
   }

   public boolean getLicense(String message) throws UserCanceledException {
      license = readLine(message);
      return licUtil.checkLicense(license);
   }

   /**
    * The message and the answer are on separate lines; end of input or cancel comes from the given
    * Console as UserCanceledException.
    */
   private String readLine(String message) throws UserCanceledException {
      console.println(message);
      return console.readLine();
   }
}
