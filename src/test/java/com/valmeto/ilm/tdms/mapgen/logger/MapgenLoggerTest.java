/*
 * Checks that MapgenLogger looks up a message enum in its resource bundle and fills in the
 * argument, by capturing what it writes to standard error.
 */
package com.valmeto.ilm.tdms.mapgen.logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;

class MapgenLoggerTest {

	@Test
	void loggedMessageComesFromTheBundle() {
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes each write reach the buffer before it is read.
		System.setErr(new PrintStream(buffer, true));
		try {
			MapgenLogger.get(MapgenLoggerTest.class).info(GeneralMessageEnum.MAPPING_CREATED_SUCCESSFULLY, "U1.xml");
		} finally {
			// Restored in finally so that a failing call cannot leave standard error redirected
			// for later tests.
			System.setErr(err);
		}
		String logged = buffer.toString();
		assertTrue(logged.contains("Mapping Created Successfully for the Unit XML : U1.xml"), logged);
		assertTrue(!logged.contains("Resource Bundle Missing"), logged);
	}
}
