/*
 * Each test calls run, which sets the basedir property to JUnit's temporary folder, routes stdout
 * and stderr into one buffer, and calls main. The test then checks either the captured text or
 * files main left under that folder. run restores both streams and the property in finally, so an
 * exception from main still reaches assertThrows with the JVM state put back.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;

/**
 * The CLI modes through CLIExecutor.main on the shipped examples, with the program's base folder
 * in a temporary directory: help, validation, test suite, mapping generation, dot graph and rule
 * export.
 */
class CLIExecutorTest {

	/**
	 * Default JUnit lifecycle gives each test method a fresh folder, so reports and mappings from
	 * one test do not show up in another.
	 */
	@TempDir
	Path dir;

	/** Runs main with basedir = dir and returns stdout + stderr. */
	private String run(String... args) throws Exception {
		// System.setProperty rejects null, which is why a missing old value is restored with
		// clearProperty instead.
		String oldBase = System.getProperty("basedir");
		PrintStream oldOut = System.out, oldErr = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(buf, true, "UTF-8");
		System.setProperty("basedir", dir.toString());
		System.setOut(ps);
		// Both streams share one PrintStream, so messages keep the order in which they were
		// printed.
		System.setErr(ps);
		try {
			CLIExecutor.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
			if (oldBase == null)
				System.clearProperty("basedir");
			else
				System.setProperty("basedir", oldBase);
		}
		return buf.toString("UTF-8");
	}

	@Test
	void helpAndWrongArgumentShape() throws Exception {
		assertTrue(run("-help").contains("-ruleExp path to scope having rule to export"));
		// A scope without a control is thrown as an error rather than just printed as usage.
		assertThrows(InvalidArgumentException.class, () -> run("-s", "examples/scope.xml"));
	}

	@Test
	void validationReportsSuccessOrFailedWithRuleMessages() throws Exception {
		assertTrue(run("-s", "examples/scope.xml", "-c", "examples/control.xml").contains("Finished test case: [Success]"));
		// control_bad.xml lacks a PC Folder value, so the mandatory-field rule fails the case and
		// its message is printed.
		String bad = run("-s", "examples/scope.xml", "-c", "examples/control_bad.xml");
		assertTrue(bad.contains("Finished test case: [Failed]") && bad.contains("Rule to Validate Mandatory Fields")
				&& bad.contains("A few mandatory fields [PC Folder] were found to be null"), bad);
	}

	@Test
	void testSuiteWritesReports() throws Exception {
		run("-ts", "examples/testsuite.csv");
		// Report and mapping paths are relative to basedir, so they land inside the temporary
		// folder.
		String csv = Files.readString(dir.resolve("reports/report.csv"));
		assertTrue(csv.contains("TC001,HR,Subset,High,false,Success | Verification Pending,")
				&& csv.contains("TC002,HR,Validation,Low,false,Output Generated,")
				&& csv.contains("TC003,HR,Validation,Low,true,Success,"), csv);
		assertTrue(Files.exists(dir.resolve("mappings/TestSuite/Demo_Plan/M_Demo_Plan_C_UNIT_1.xml")));
		assertTrue(Files.readString(dir.resolve("reports/report.html")).contains("<td width=\"150\">TC003</td>"));
	}

	@Test
	void failedGenerationEndsMainWithTheError() {
		// A scope that does not exist makes generation fail, and main passes the MapgenException
		// on to its caller instead of catching it.
		assertThrows(MapgenException.class, () -> run("-xmlDir", "examples", "-cacheDir",
				dir.resolve("cache").toString(), "-scope", "missing.xml", "-control", "control.xml"));
	}

	@Test
	void dotGraphOfScope() throws Exception {
		Files.copy(Path.of("examples", "scope.xml"), dir.resolve("scope.xml"));
		// -path names the folder and -gv the scope name without extension; the graph is written
		// beside it as scope.gv.
		run("-path", dir.toString(), "-gv", "scope");
		String gv = Files.readString(dir.resolve("scope.gv"));
		// The edge between nodes 0 and 1 is labelled with the joined column pair DEPT_ID-DEPT_ID.
		assertTrue(gv.startsWith("digraph") && gv.contains("0->1[color=red][dir=back][label=\"|DEPT_ID-DEPT_ID|\"]"), gv);
	}

	@Test
	void ruleExportWritesMapplet() throws Exception {
		Path out = dir.resolve("ssn_rule.xml");
		// The mapplet's business name comes from the output file name with the dot replaced:
		// ssn_rule.xml gives ssn_rule_xml.
		run("-ruleExp", "examples/ruleexp/scope.xml", "-mappletPath", out.toString());
		String xml = Files.readString(out);
		assertTrue(xml.contains("<MAPPLET BUSINESSNAME=\"ssn_rule_xml\"") && xml.contains("NAME=\"TDM_Rule\" TYPE=\"Data Masking\"")
				&& xml.contains("FROMINSTANCE=\"TDM_Rule\" FROMINSTANCETYPE=\"TRANSFORMATION\" TOFIELD=\"out_ssn\""), xml);
	}
}
