package com.evvavel.installer.tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Checks that each field of a license is well formed. Whether the license itself is genuine is
 * for the installed application to decide.
 */
public class LicenseUtilities {

	public boolean checkCustCode(String custCode) {
		return custCode != null && custCode.trim().length() > 0;
	}

	/**
	 * A real calendar date written dd/MM/yyyy, so 31/02/2020 is refused.
	 */
	public boolean checkExpires(String expires) {
		if (expires == null || !expires.matches("\\d{2}/\\d{2}/\\d{4}")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setLenient(false);
		return format.parse(expires, new ParsePosition(0)) != null;
	}

	/**
	 * A whole number above zero.
	 */
	public boolean checkNumberOfLic(String licenses) {
		try {
			return Integer.parseInt(licenses) > 0;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public boolean checkEnterprise(String enterprise) {
		return "yes".equalsIgnoreCase(enterprise) || "no".equalsIgnoreCase(enterprise);
	}

	/**
	 * A non-empty run of letters and digits, as the example key is.
	 */
	public boolean checkLicense(String license) {
		return license != null && license.matches("[A-Za-z0-9]+");
	}
}
