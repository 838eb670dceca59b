package com.valmeto.ilm.tdms.mapgen.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.executor.MappingGenerator;

/**
 * Mapping generation for the multi-group scope in examples/multigroup (two IMS segments of one
 * MULTIGROUP), run through MappingGenerator.create with upload off.
 */
class MultiGroupHandlerTest {

	private static final String XML_DIR = "examples" + File.separator + "multigroup";
	private static final String UNIT = "IMS_Plan_C_UNIT_1";

	@TempDir
	Path cache;

	/** The MAPPING elements of the unit's repository file. */
	private static List<String> mappings(MapgenResultSet result) throws Exception {
		String xml = Files.readString(Path.of(result.getGeneratedMappingPaths().get(0)));
		List<String> blocks = new ArrayList<String>();
		Matcher m = Pattern.compile("<MAPPING [\\s\\S]*?</MAPPING>").matcher(xml);
		while (m.find())
			blocks.add(m.group());
		return blocks;
	}

	/** The one mapping holding the given text. */
	private static String mapping(List<String> mappings, String text) {
		List<String> found = new ArrayList<String>();
		for (String m : mappings)
			if (m.contains(text))
				found.add(m);
		assertEquals(1, found.size(), text);
		return found.get(0);
	}

	/** Masking: staging scripts, then source -> S_, S_ -> masking -> T_, T_ -> group target. */
	@Test
	void maskedGroupGoesThroughStagingTables() throws Exception {
		MapgenResultSet result = new MappingGenerator().create(XML_DIR, cache.toString(), "scope.xml", "control.xml", false);

		Path planCache = cache.resolve("IMS_Plan");
		String ddl = Files.readString(planCache.resolve(UNIT + "_multigroupddl.sql"));
		String drop = Files.readString(planCache.resolve(UNIT + "_multigroupdrop.sql"));
		for (String table : new String[] { "S_ORDERSDB_CUSTOMER", "S_ORDERSDB_ORDER", "T_ORDERSDB_CUSTOMER", "T_ORDERSDB_ORDER" }) {
			assertTrue(ddl.contains("CREATE TABLE " + table + " ("), ddl);
			assertTrue(drop.contains("DROP TABLE " + table), drop);
		}

		List<String> mappings = mappings(result);
		assertEquals(3, mappings.size());
		// One multi-group source qualifier feeding one S_ table per segment.
		String toStage = mapping(mappings, "DEFINITION=\"ORDERSDB\" NAME=\"ORDERSDB\" TYPE=\"SOURCE\"");
		assertTrue(toStage.contains("<GROUP KIND=\"OUTPUT\" NAME=\"CUSTOMER\"/>") && toStage.contains("<GROUP KIND=\"OUTPUT\" NAME=\"ORDER\"/>"), toStage);
		assertTrue(toStage.contains("DEFINITION=\"S_ORDERSDB_CUSTOMER\"") && toStage.contains("DEFINITION=\"S_ORDERSDB_ORDER\""), toStage);
		assertTrue(toStage.contains("FROMGROUP=\"ORDER\" FROMINSTANCE=\"SQ_ORDERSDB\""), toStage);
		// Masking runs on staging, from the S_ tables into the T_ tables.
		String masking = mapping(mappings, "TYPE=\"Data Masking\"");
		assertTrue(masking.contains("from S_ORDERSDB_CUSTOMER") && masking.contains("DEFINITION=\"T_ORDERSDB_CUSTOMER\""), masking);
		assertTrue(masking.contains("DEFINITION=\"T_ORDERSDB_ORDER\"") && masking.contains("STG_ORA"), masking);
		// The T_ tables are written into the segments of one group target.
		String toTarget = mapping(mappings, "TGT_IMS");
		assertTrue(toTarget.contains("DEFINITION=\"T_ORDERSDB_ORDER\""), toTarget);
		assertTrue(toTarget.contains("TOGROUP=\"CUSTOMER\"") && toTarget.contains("TOGROUP=\"ORDER\""), toTarget);
	}

	/** Without subset or masking, one mapping reads the group and writes it back as one target. */
	@Test
	void unmaskedGroupIsOneMappingFromGroupToGroup() throws Exception {
		MapgenResultSet result = new MappingGenerator().create(XML_DIR, cache.toString(), "scope_nomask.xml", "control.xml", false);

		List<String> mappings = mappings(result);
		assertEquals(1, mappings.size());
		String m = mappings.get(0);
		assertTrue(m.contains("SRC_IMS") && m.contains("TGT_IMS") && !m.contains("STG_ORA"), m);
		assertTrue(m.contains("FROMGROUP=\"ORDER\" FROMINSTANCE=\"SQ_ORDERSDB\"") && m.contains("TOGROUP=\"ORDER\""), m);
		assertFalse(Files.exists(cache.resolve("IMS_Plan").resolve(UNIT + "_multigroupddl.sql")));
	}

	@Test
	void inplaceMaskingOfGroupIsRefused() {
		CaughtException e = assertThrows(CaughtException.class,
				() -> new MappingGenerator().create(XML_DIR, cache.toString(), "scope.xml", "control_inplace.xml", false));
		assertInstanceOf(MapgenInplaceMaskingException.class, e.getCause());
		assertTrue(e.getCause().getMessage().contains(
				"Inplace Masking is not supported for IMS Multi-Hierarichal and MultiWrite VSAM/SEQ Sources."),
				e.getCause().getMessage());
	}
}
