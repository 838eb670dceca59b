/*
 * Checks that decrypt undoes encrypt for a password long enough that the encrypted text contains
 * the platform line separator.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class PDMDSStringEncryptorUtilTest {

	@Test
	void passwordRoundTripsAcrossLineBreaks() throws Exception {
		// long enough that the base64 form is broken into lines
		String password = "a password that is long enough to need more than one line of base64 output";
		String encrypted = PDMDSStringEncryptorUtil.encrypt(password);
		assertNotEquals(password, encrypted);
		// This confirms that line breaks are present, so the decrypt below has to handle them.
		assertEquals(true, encrypted.contains(System.lineSeparator()));
		assertEquals(password, PDMDSStringEncryptorUtil.decrypt(encrypted));
	}
}
