package com.valmeto.ilm.tdms.mapgen.executor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkRetrieveContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkReaderException;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;

/**
 * Rule export: MappletGenerator writes the mapplet of an advanced assignment, and the file reads
 * back (as mapping generation reads it) with the same ports and masking rule.
 */
public class MappletGeneratorTest {

	private static final String SCOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<PDMDS CONTENTTYPE=\"SCOPE\" VERSION=\"1.0\"><PROJECT NAME=\"P\" FOLDERNAME=\"F\">\n"
			+ "<ADVANCEDASSIGNMENT TYPE=\"ADVANCE\" RULENAME=\"R\">\n"
			+ " <ASSIGNMENTFIELD TYPE=\"INPUT\" FIELD=\"in_ssn\" DATATYPE=\"string\" PRECISION=\"11\" SCALE=\"0\"/>\n"
			+ " <ASSIGNMENTFIELD TYPE=\"OUTPUT\" FIELD=\"out_ssn\" DATATYPE=\"string\" PRECISION=\"11\" SCALE=\"0\""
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
		Mapplet mapplet = repo.getAddedFolders().get(0).getMapplets().get(0);
		assertEquals("rule_xml", mapplet.getName());
		assertEquals(List.of("in_ssn"), names(mapplet.getInputPorts()));
		assertEquals(List.of("out_ssn"), names(mapplet.getOutputPorts()));
		DataMaskTransformation rule = (DataMaskTransformation) mapplet.getTransformation("TDM_Rule");
		assertEquals(List.of("in_ssn", "out_in_ssn"), names(rule.getPorts()));
		String rules = rule.getMetaExtensionValue("Masking Rules");
		assertEquals(rules, rule.getPortinfo().getXml());
		assertEquals("SSNMaskForString", rule.getPortinfo().getPortByName("in_ssn").getMasks().get(0).getKind());
		assertEquals("TRUE", rule.getPortinfo().getPortByName("in_ssn").getMasks().get(0).getParams().get("repeatableOutput"));
		assertEquals("[InputTransform.in_ssn -> TDM_Rule.in_ssn, TDM_Rule.out_in_ssn -> OutputTransform.out_ssn]",
				mapplet.getConnectors().toString());

		// Writing the read model again gives the same file, byte for byte.
		Path again = dir.resolve("again.xml");
		repo.getAddedFolders().get(0).setName("TDM_Folder");
		Repository copy = new Repository("TDM_Repository", "TDM_Repository", "TDM_Repository");
		copy.addFolder(repo.getAddedFolders().get(0));
		copy.save(new MapFwkOutputContext(0, 3, again.toString()), false);
		assertArrayEquals(Files.readAllBytes(out), Files.readAllBytes(again));
	}

	@Test
	public void readingRefusesMissingOrForeignFile(@TempDir Path dir) throws Exception {
		Path foreign = dir.resolve("foreign.xml");
		Files.write(foreign, "<OTHER/>".getBytes(StandardCharsets.UTF_8));
		assertThrows(MapFwkReaderException.class,
				() -> new Repository().retrieveRepo(new MapFwkRetrieveContext(0, 3, dir.resolve("none.xml").toString())));
		assertThrows(MapFwkReaderException.class,
				() -> new Repository().retrieveRepo(new MapFwkRetrieveContext(0, 3, foreign.toString())));
	}

	private static List<String> names(List<Field> fields) {
		List<String> names = new ArrayList<String>();
		for (Field f : fields)
			names.add(f.getName());
		return names;
	}
}
