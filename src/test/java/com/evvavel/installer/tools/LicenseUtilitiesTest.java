/*
 * Checks each LicenseUtilities field validator with well-formed samples that must pass and
 * malformed ones that must fail.
 */
package com.evvavel.installer.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenseUtilitiesTest {
	private final LicenseUtilities licUtil = new LicenseUtilities();

	@Test
	void wellFormedFieldsPass() {
		assertTrue(licUtil.checkCustCode("YourCompany"));
		assertTrue(licUtil.checkExpires("29/02/2028"));
		assertTrue(licUtil.checkNumberOfLic("10"));
		assertTrue(licUtil.checkEnterprise("YES"));
		assertTrue(licUtil.checkLicense("41B1AA123AB455B5BC43CCDDDDEEGGHHHHVLN3"));
	}

	@Test
	void malformedFieldsAreRefused() {
		assertFalse(licUtil.checkCustCode(" "));
		// 31/02 is rejected while 29/02/2028, a leap day, passes, so dates are checked as real
		// calendar dates in dd/MM/yyyy form, not just by pattern.
		assertFalse(licUtil.checkExpires("31/02/2020"));
		assertFalse(licUtil.checkExpires("2020-12-31"));
		assertFalse(licUtil.checkNumberOfLic("0"));
		assertFalse(licUtil.checkEnterprise("maybe"));
		assertFalse(licUtil.checkLicense("41B1-AA12"));
	}
}
