/*
 * Checks that listing connections for a repository name prints each connection's name, type and
 * attribute map on lines of their own. The test points the repository directory property at a
 * temporary folder, writes a connections file with one Oracle connection into it, and sends stdout
 * into a buffer. It then splits what was printed into lines and compares them.
 */
package com.valmeto.ilm.tdms.mapgen.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.powercenter.sdk.mapfwk.repository.PmrepRepositoryConnectionManager;

/** ConnectionUtil.getPCConnections lists the connections kept in the repository stand-in. */
public class ConnectionUtilTest {

	/**
	 * Keeps the real stdout so restore can put it back after the test swaps in its capture stream.
	 */
	private final PrintStream out = System.out;

	@AfterEach
	public void restore() {
		System.setOut(out);
		// Clearing the property keeps later tests from reading this test's temporary repository
		// folder.
		System.clearProperty(PmrepRepositoryConnectionManager.DIR_PROPERTY);
	}

	@Test
	public void listsTheRepositoryConnections(@TempDir Path dir) throws Exception {
		System.setProperty(PmrepRepositoryConnectionManager.DIR_PROPERTY, dir.toString());
		Files.write(dir.resolve(PmrepRepositoryConnectionManager.CONNECTIONS_FILE), ("<CONNECTIONS>"
				+ "<CONNECTION NAME=\"SRC_ORA\" TYPE=\"Oracle\"><ATTRIBUTE NAME=\"User Name\">hr</ATTRIBUTE></CONNECTION>"
				+ "</CONNECTIONS>").getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));

		ConnectionUtil.getPCConnections("PCRS");

		// \R matches any line break, so platform line endings do not change the count: the first
		// line is left unchecked, then come name, type and attribute map.
		String[] lines = printed.toString("UTF-8").split("\\R");
		assertEquals(4, lines.length, printed.toString("UTF-8"));
		assertEquals("SRC_ORA", lines[1]);
		assertEquals("Oracle", lines[2]);
		assertEquals("{User Name=hr}", lines[3]);
	}
}
