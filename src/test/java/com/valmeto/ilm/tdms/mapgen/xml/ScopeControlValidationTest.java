package com.valmeto.ilm.tdms.mapgen.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.xml.validator.XmlValidationParser;

/**
 * Validation of a scope and control pair through XmlValidationParser.runValidator, as
 * CLIExecutor -s/-c runs it: the example pair in examples/, and copies of it with one harmless
 * mistake each, which must fail with the message of the rule that checks it.
 */
class ScopeControlValidationTest {

	private static final Path SCOPE = Path.of("examples", "scope.xml");
	private static final Path CONTROL = Path.of("examples", "control.xml");

	@TempDir
	Path dir;

	/** Runs the validator and returns all collected exception texts, or "" when it passed. */
	private static String validate(Path scope, Path control) throws Exception {
		XmlValidationParser parser = new XmlValidationParser();
		boolean ok = parser.runValidator(scope.toString(), control.toString());
		String text = parser.getExceptions().toString();
		assertTrue(ok == parser.getExceptions().isEmpty(), text);
		return ok ? "" : text;
	}

	/** The example scope with one text replaced. */
	private Path scopeWith(String from, String to) throws Exception {
		String xml = Files.readString(SCOPE);
		assertTrue(xml.contains(from), from);
		return Files.writeString(dir.resolve("scope.xml"), xml.replace(from, to));
	}

	private static void assertFails(String report, String... parts) {
		assertFalse(report.isEmpty(), "validation passed");
		for (String part : parts)
			assertTrue(report.contains(part), report);
	}

	@Test
	void examplePairPasses() throws Exception {
		assertTrue(validate(SCOPE, CONTROL).isEmpty());
	}

	@Test
	void exampleControlWithEmptyMandatoryAttributeFails() throws Exception {
		assertFails(validate(SCOPE, Path.of("examples", "control_bad.xml")),
				"Rule to Validate Mandatory Fields", "[PC Folder]");
	}

	@Test
	void emptySourceFieldNameFailsSourceNameRule() throws Exception {
		assertFails(validate(scopeWith("NAME=\"DEPT_NAME\"", "NAME=\" \""), CONTROL),
				"Rule to Validate the name of a Source and SourceField", "SOURCE/SOURCEFIELD@name", "can't be empty");
	}

	@Test
	void constraintOnSourceMissingFromScopeFails() throws Exception {
		assertFails(validate(scopeWith("DBDNAME=\"HR\" SOURCE=\"EMP\" ORIGIN", "DBDNAME=\"HR\" SOURCE=\"SALARY\" ORIGIN"), CONTROL),
				"Source Names in Control", "hr.salary.emp_id not found");
	}

	/** The parameter rule reads the same MAPPINGPARAMETER elements the generator reads. */
	@Test
	void mappingParameterWithoutDollarsFails() throws Exception {
		String param = "<ENTITYSOURCE DBDNAME=\"HR\" SOURCE=\"EMP\"/>";
		assertFails(validate(scopeWith(param, param + "<MAPPINGPARAMETER NAME=\"MAXDEPT\" DATATYPE=\"integer\" PRECISION=\"10\" SCALE=\"0\"/>"), CONTROL),
				"Rule to Validate Unique Entity Parameter Name", "ENTITY/MAPPINGPARAMETER@name : MAXDEPT", "must start with '$$'");
	}

	/** mapgen_schema.xsd is checked before any rule: a SOURCE without DATABASETYPE is rejected. */
	@Test
	void schemaRejectsMissingRequiredAttribute() throws Exception {
		assertFails(validate(scopeWith(" DATABASETYPE=\"Oracle\" OWNERNAME=\"HR\">", " OWNERNAME=\"HR\">"), CONTROL),
				"Attribute 'DATABASETYPE' must appear on element 'SOURCE'");
	}

	/** A schema error found before the file turns out malformed is reported with the fatal one. */
	@Test
	void schemaErrorBeforeAMalformedEndIsKept() throws Exception {
		String xml = Files.readString(SCOPE).replace(" DATABASETYPE=\"Oracle\" OWNERNAME=\"HR\">", " OWNERNAME=\"HR\">").replace("</PDMDS>", "");
		String report = validate(Files.writeString(dir.resolve("scope.xml"), xml), CONTROL);
		assertFails(report, "Attribute 'DATABASETYPE' must appear on element 'SOURCE'", "within the same entity");
		assertEquals(report.indexOf("within the same entity"), report.lastIndexOf("within the same entity"), report);
	}
}
