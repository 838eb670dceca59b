/*
 * Runs the example's main, which is expected to write Sample.xml to the working directory, then
 * reads that file back with JAXB. The checks cover the constraint management flag, the first
 * connection's owner and driver, and its two tables. Anything main prints to stderr while it runs
 * fails the test, and the file is removed whatever the outcome.
 */
package com.valmeto.ilm.tdms.mapgen.constraintmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class ReaderWriterExampleTest
{
	@Test
	void writesAndReadsBackSampleXml() throws Exception
	{
		// A relative path, so it resolves against the process working directory.
		File sample = new File("Sample.xml");
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			// The example only prints its exceptions, so a failed write or read shows on stderr.
			System.setErr(new PrintStream(errors));
			ReaderWriterExample.main(new String[0]);
		}
		finally
		{
			System.setErr(err);
		}
		try
		{
			assertEquals("", errors.toString());
			// The context is built from the package name, so it covers the JAXB classes that
			// package declares.
			JDBCConnections read = (JDBCConnections) JAXBContext
					.newInstance("com.valmeto.ilm.tdms.mapgen.constraintmanagement").createUnmarshaller()
					.unmarshal(sample);
			assertEquals("true", read.getConstraintmanagement());
			JDBCConnection connection = read.getJDBCConnection().get(0);
			assertEquals("HR", connection.getOwnername());
			assertEquals("com.valmeto.jdbc.oracle.OracleDriver", connection.getDriver());
			assertEquals(2, connection.getTable().size());
			assertEquals("Department", connection.getTable().get(1).getName());
		}
		finally
		{
			// Deleting in finally stops a failed check from leaving Sample.xml for the next run.
			sample.delete();
		}
	}
}
