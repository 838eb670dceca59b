/*
 * Exports the mapplet of a small advanced-assignment scope (one string input, one output masked as
 * SSN) and checks it in three ways. The first test reads the mapplet back through Repository to
 * check its ports, Data Masking transformation, masking rules and connectors, then saves the read
 * model again and compares bytes. The second gives the rule a SIN technique with start digit 12
 * and expects the export to throw. The third exports into a cache folder, points the example scope
 * and control at it, and checks how the generated mapping wires the mapplet instance.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.powercenter.sdk.mapfwk.core.Connector;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkRetrieveContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;

/**
 * Rule export: MappletGenerator writes the mapplet of an advanced assignment; the file reads back
 * with the same ports and masking rule, and mapping generation links a custom mapplet assignment
 * through it.
 */
public class MappletGeneratorTest {

	/**
	 * Input EMP_NAME and output EMP_NAME_OUT, both string(40); only the output carries a
	 * technique, SSN with repeatableOutput set.
	 */
	private static final String SCOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<PDMDS CONTENTTYPE=\"SCOPE\" VERSION=\"1.0\"><PROJECT NAME=\"P\" FOLDERNAME=\"F\">\n"
			+ "<ADVANCEDASSIGNMENT TYPE=\"ADVANCE\" RULENAME=\"R\">\n"
			+ " <ASSIGNMENTFIELD TYPE=\"INPUT\" FIELD=\"EMP_NAME\" DATATYPE=\"string\" PRECISION=\"40\" SCALE=\"0\"/>\n"
			+ " <ASSIGNMENTFIELD TYPE=\"OUTPUT\" FIELD=\"EMP_NAME_OUT\" DATATYPE=\"string\" PRECISION=\"40\" SCALE=\"0\""
			+ " MASKINGTECHNIQUE=\"SSN\"><ASSIGNMENTPARAMETERS NAME=\"repeatableOutput\" VALUE=\"true\"/>"
			+ "</ASSIGNMENTFIELD>\n</ADVANCEDASSIGNMENT></PROJECT></PDMDS>\n";

	@Test
	public void mappletOfAdvancedAssignmentReadsBackWithPortsAndRule(@TempDir Path dir) throws Exception {
		Path scope = dir.resolve("rule_scope.xml");
		Files.write(scope, SCOPE.getBytes(StandardCharsets.UTF_8));
		Path out = dir.resolve("rule.xml");

		new MappletGenerator().create(scope.toString(), out.toString());

		Repository repo = new Repository();
		repo.retrieveRepo(new MapFwkRetrieveContext(0, 3, out.toString()));
		// The export holds one folder, and the mapplet is its first entry.
		Mapplet mapplet = repo.getAddedFolders().get(0).getMapplets().get(0);
		// The name comes from the output file name with the dot replaced: rule.xml gives rule_xml.
		assertEquals("rule_xml", mapplet.getName());
		assertEquals(List.of("EMP_NAME"), names(mapplet.getInputPorts()));
		assertEquals(List.of("EMP_NAME_OUT"), names(mapplet.getOutputPorts()));
		DataMaskTransformation rule = (DataMaskTransformation) mapplet.getTransformation("TDM_Rule");
		// The rule transformation takes the input port name and adds an out_ copy; the connectors
		// then run input port to rule to output port.
		assertEquals(List.of("EMP_NAME", "out_EMP_NAME"), names(rule.getPorts()));
		String rules = rule.getMetaExtensionValue("Masking Rules");
		// The Masking Rules meta extension and the port info XML must hold the same text, so
		// either one can be read.
		assertEquals(rules, rule.getPortinfo().getXml());
		// SSN on a string port is stored as SSNMaskForString, and the parameter value true reads
		// back as TRUE.
		assertEquals("SSNMaskForString", rule.getPortinfo().getPortByName("EMP_NAME").getMasks().get(0).getKind());
		assertEquals("TRUE", rule.getPortinfo().getPortByName("EMP_NAME").getMasks().get(0).getParams().get("repeatableOutput"));
		assertEquals("[InputTransform.EMP_NAME -> TDM_Rule.EMP_NAME, TDM_Rule.out_EMP_NAME -> OutputTransform.EMP_NAME_OUT]",
				mapplet.getConnectors().toString());

		// Writing the read model again gives the same file, byte for byte.
		Path again = dir.resolve("again.xml");
		// Re-saving the model that was read must give identical bytes, which shows that reading
		// keeps everything the writer emits.
		Repository copy = new Repository("TDM_Repository", "TDM_Repository", "TDM_Repository");
		copy.addFolder(repo.getAddedFolders().get(0));
		copy.save(new MapFwkOutputContext(0, 3, again.toString()), false);
		assertArrayEquals(Files.readAllBytes(out), Files.readAllBytes(again));
	}

	/** A rule the masking cannot apply stops the export instead of leaving the port unmasked. */
	@Test
	public void sinRuleWithAnOutOfRangeStartDigitIsNotExported(@TempDir Path dir) throws Exception {
		Path scope = dir.resolve("rule_scope.xml");
		// Same scope with SIN in place of SSN and a start digit value of 12.
		Files.write(scope, SCOPE.replace("MASKINGTECHNIQUE=\"SSN\">", "MASKINGTECHNIQUE=\"SIN\">"
				+ "<ASSIGNMENTPARAMETERS NAME=\"startDigit\" VALUE=\"true\"/><ASSIGNMENTPARAMETERS NAME=\"startDigitValue\" VALUE=\"12\"/>")
				.getBytes(StandardCharsets.UTF_8));
		assertThrows(CaughtException.class, () -> new MappletGenerator().create(scope.toString(), dir.resolve("rule.xml").toString()));
	}

	@Test
	public void mappingGenerationUsesTheExportedMapplet(@TempDir Path dir) throws Exception {
		// One folder serves both as the generation cache and as the PMREP Cache Dir named in the
		// control, so the scope's XMLPATH rule.xml resolves to the exported file.
		Path cache = Files.createDirectories(dir.resolve("cache"));
		Files.write(dir.resolve("rule_scope.xml"), SCOPE.getBytes(StandardCharsets.UTF_8));
		new MappletGenerator().create(dir.resolve("rule_scope.xml").toString(), cache.resolve("rule.xml").toString());
		// The example scope, with EMP_NAME masked by the exported mapplet (found in the PMREP cache dir).
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		String field = " DBDNAME=\"HR\" SOURCE=\"EMP\" SOURCEFIELD=\"EMP_NAME\" DATATYPE=\"string\" PRECISION=\"40\" SCALE=\"0\"/>";
		// Removing the Nullification assignment on mask_name leaves EMP_NAME to the mapplet; the
		// MAPPLET assignment is inserted just before the project's closing tag.
		Files.write(xmlDir.resolve("scope.xml"), read("examples/scope.xml")
				.replace("<ASSIGNMENT NAME=\"mask_name\" MASKINGTYPE=\"Nullification\"/>", "")
				.replace("</PROJECT>", "<ADVANCEDASSIGNMENT TYPE=\"MAPPLET\" RULENAME=\"R\" XMLPATH=\"rule.xml\">"
						+ "<ASSIGNMENTFIELD TYPE=\"INPUT\" FIELD=\"EMP_NAME\"" + field
						+ "<ASSIGNMENTFIELD TYPE=\"OUTPUT\" FIELD=\"EMP_NAME_OUT\"" + field + "</ADVANCEDASSIGNMENT></PROJECT>")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(xmlDir.resolve("control.xml"), read("examples/control.xml").replace("<GLOBALCONTROL>",
				"<GLOBALCONTROL><ATTRIBUTE NAME=\"PMREP Cache Dir\" VALUE=\"" + cache + "\"/>").getBytes(StandardCharsets.UTF_8));

		// The generated mapping file is read back below to inspect the mapplet instance.
		MapgenResultSet result = new MappingGenerator().create(xmlDir.toString(), cache.toString(), "scope.xml",
				"control.xml", false);

		Repository repo = new Repository();
		repo.retrieveRepo(new MapFwkRetrieveContext(0, 3, result.getGeneratedMappingPaths().get(0)));
		Mapping mapping = repo.getAddedFolders().get(0).getMappings().get(0);
		Transformation instance = null;
		// The instance is the transformation whose getMapplet is not null; if several match, the
		// last one wins.
		for (Transformation t : mapping.getTransformations())
			if (t.getMapplet() != null)
				instance = t;
		assertEquals("rule_xml", instance.getMapplet().getName());
		List<String> links = new ArrayList<String>();
		// Collects every connector into or out of the instance, in mapping order. The source's
		// EMP_NAME feeds the mapplet input, and the mapplet output EMP_NAME_OUT goes on to a port
		// named EMP_NAME.
		for (Connector c : mapping.getConnectors())
			if (c.getToInstance().equals(instance.getName()) || c.getFromInstance().equals(instance.getName()))
				links.add(c.getFromPort() + "->" + c.getToPort());
		assertEquals(List.of("EMP_NAME->EMP_NAME", "EMP_NAME_OUT->EMP_NAME"), links);
	}

	/**
	 * Reads a file as UTF-8 text, relative to the working directory.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * Field names in list order, so port order is compared as well as membership.
	 */
	private static List<String> names(List<Field> fields) {
		List<String> names = new ArrayList<String>();
		for (Field f : fields)
			names.add(f.getName());
		return names;
	}
}
