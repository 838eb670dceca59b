package com.valmeto.ilm.tdms.mapgen.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.powercenter.sdk.mapfwk.repository.PmrepRepositoryConnectionManager;

/**
 * Mapping generation (MappingGenerator.create, as the -xmlDir/-cacheDir/-scope/-control mode runs
 * it) for each branch it takes, on the shipped examples under examples/, with the program's base
 * folder (basedir) in a temporary directory.
 */
class MappingBranchesTest {

	@TempDir
	Path dir;
	private String oldBase;

	@BeforeEach
	void setBase() {
		oldBase = System.getProperty("basedir");
		System.setProperty("basedir", dir.toString());
	}

	@AfterEach
	void restoreBase() {
		if (oldBase == null)
			System.clearProperty("basedir");
		else
			System.setProperty("basedir", oldBase);
		System.clearProperty(PmrepRepositoryConnectionManager.DIR_PROPERTY);
		MapgenGlobalConstants.cMaskContext = false;
	}

	private static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	private static int count(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	/**
	 * Subset with entity criteria where EMP has two Major parents: the cyclic path stages the rows
	 * (source-to-stage and stage-to-target mappings), writes the staging DDL/drop scripts and the
	 * recursive-evaluation XML, and puts the command tasks that run them into the workflow.
	 */
	@Test
	void cyclicSubsetWithEntityCriteria() throws Exception {
		Path cache = dir.resolve("cache");
		MapgenResultSet result = new MappingGenerator().create("examples/subset", cache.toString(), "scope.xml",
				"control.xml", false);
		Path plan = cache.resolve("Subset_Plan");
		assertEquals("M_Subset_Plan_C_UNIT_1", result.getGeneratedMappingNames().get(0));
		String unit = read(plan.resolve("Subset_Plan_C_UNIT_1.xml"));
		assertTrue(unit.contains("NAME=\"PROJ\"") && unit.contains("CRITERIANAME=\"c1\""), unit);

		String mapping = read(plan.resolve("M_Subset_Plan_C_UNIT_1.xml"));
		assertEquals(2, count(mapping, "<MAPPING "), "source-to-stage and stage-to-target mappings");
		assertEquals(2, count(mapping, "<SESSION "));
		assertTrue(mapping.contains("<WORKFLOW ") && mapping.contains("<TASKINSTANCE NAME=\"S_Subset_Plan_C_UNIT_1_2\""));
		for (String task : new String[] { "CreateStagingTablesForCyclic", "RecursiveExecutor", "DropStagingTablesForCyclic" })
			assertTrue(mapping.contains("<COMMAND NAME=\"Command1\">" + plan.resolve(task + ".sh").toFile().getCanonicalPath()
					+ "</COMMAND>"), task);

		String ddl = read(plan.resolve("Subset_Plan_C_UNIT_1_stagingddls.sql"));
		// staging table numbers run on across units in one process, so only the shape is fixed
		Matcher t = Pattern.compile("CREATE TABLE (T\\d+) \\( DEPT_ID number\\(10,0\\),CR_C0 INTEGER").matcher(ddl);
		assertTrue(t.find() && count(ddl, "CREATE TABLE T") == 3, ddl);
		assertTrue(read(plan.resolve("Subset_Plan_C_UNIT_1_stagingdrops.sql")).contains("DROP TABLE " + t.group(1)));
		assertTrue(read(plan.resolve("Subset_Plan_C_UNIT_1_RecExec.xml")).contains(t.group(1)));
		String create = read(plan.resolve("CreateStagingTablesForCyclic.sh"));
		assertTrue(create.startsWith("\"" + dir.resolve("bin").resolve("ScriptExecutor") + "\" \"" + plan.resolve("Subset_Plan_C_UNIT_1_stagingddls.sql")
				+ "\" \"org.h2.Driver\" \"jdbc:h2:mem:staging\" \"tdm\""), create);
		String recexec = read(plan.resolve("RecursiveExecutor.sh"));
		assertTrue(recexec.startsWith("\"" + dir.resolve("bin").resolve("recexec") + "\"")
				&& recexec.contains("\"" + plan.resolve("Subset_Plan_C_UNIT_1_RecExec.xml") + "\""), recexec);
	}

	/** The subset example with its scope changed, generated into dir/cache; the unit's mapping file. */
	private Path subsetWith(String from, String to) throws Exception {
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		Files.copy(Paths.get("examples/subset/control.xml"), xmlDir.resolve("control.xml"));
		String scope = read(Paths.get("examples/subset/scope.xml"));
		assertTrue(scope.contains(from));
		Files.write(xmlDir.resolve("scope.xml"), scope.replace(from, to).getBytes(StandardCharsets.UTF_8));
		new MappingGenerator().create(xmlDir.toString(), dir.resolve("cache").toString(), "scope.xml", "control.xml", false);
		return dir.resolve("cache").resolve("Subset_Plan").resolve("M_Subset_Plan_C_UNIT_1.xml");
	}

	/** Each criterion read apart flags its rows by a null test on that read's own fields. */
	@Test
	void cyclicSubsetWithTwoSubqueryCriteria() throws Exception {
		String mapping = read(subsetWith("ENTITYCRITERIA=\"c1\">\n      <ENTITYSOURCE DBDNAME=\"HR\" SOURCE=\"DEPT\">\n"
				+ "        <SOURCECRITERIA CRITERIANAME=\"c1\" EXPRESSION=\"DEPT_ID &lt; 100\"/>",
				"ENTITYCRITERIA=\"c1 OR c2\">\n      <ENTITYSOURCE DBDNAME=\"HR\" SOURCE=\"DEPT\">\n"
				+ "        <SOURCECRITERIA CRITERIANAME=\"c1\" EXPRESSION=\"DEPT_ID IN (SELECT DEPT_ID FROM HR.D1)\"/>\n"
				+ "        <SOURCECRITERIA CRITERIANAME=\"c2\" EXPRESSION=\"DEPT_ID IN (SELECT DEPT_ID FROM HR.D2)\"/>"));
		assertTrue(mapping.contains("IIF(ISNULL(DEPT_ID_0), NULL, 1)") && mapping.contains("IIF(ISNULL(DEPT_ID_1), NULL, 1)"), mapping);
	}

	/** A source outside every entity, with a Major parent in the entity, is still subset. */
	@Test
	void cyclicSubsetWithASourceOutsideTheEntity() throws Exception {
		assertTrue(Files.isRegularFile(subsetWith("    <ENTITY NAME=", "    <SOURCE DBDNAME=\"HR\" NAME=\"LOC\" DATABASETYPE=\"Oracle\" OWNERNAME=\"HR\">\n"
				+ "      <SOURCEFIELD NAME=\"LOC_ID\" DATATYPE=\"number(p,s)\" PRECISION=\"10\" SCALE=\"0\" FIELDNUMBER=\"1\" FIELDTYPE=\"Primary Key\"/>\n"
				+ "      <SOURCEFIELD NAME=\"CITY\" DATATYPE=\"varchar2\" PRECISION=\"30\" SCALE=\"0\" FIELDNUMBER=\"2\"/>\n"
				+ "      <SOURCEFIELD NAME=\"DEPT_ID\" DATATYPE=\"number(p,s)\" PRECISION=\"10\" SCALE=\"0\" FIELDNUMBER=\"3\"/>\n"
				+ "    </SOURCE>\n"
				+ "    <CONSTRAINT NAME=\"PK_LOC\" TYPE=\"Primary Key\" DBDNAME=\"HR\" SOURCE=\"LOC\" ORIGIN=\"Physical\">\n"
				+ "      <CONSTRAINTCOLUMN FIELD=\"LOC_ID\"/>\n    </CONSTRAINT>\n"
				+ "    <CONSTRAINT NAME=\"FK_LOC_DEPT\" TYPE=\"Foreign Key\" DBDNAME=\"HR\" SOURCE=\"LOC\" REFERENCEDDBD=\"HR\""
				+ " REFERENCEDSOURCE=\"DEPT\" BEHAVIOR=\"Major\" ORIGIN=\"Physical\">\n"
				+ "      <CONSTRAINTCOLUMN FIELD=\"DEPT_ID\" REFERENCEDFIELD=\"DEPT_ID\"/>\n    </CONSTRAINT>\n"
				+ "    <ENTITY NAME=")));
	}

	/** The script of a command task is made executable also where the plan cache path has a space. */
	@Test
	void commandScriptInAPlanCacheWithASpaceIsExecutable() throws Exception {
		Path cache = Files.createDirectories(dir.resolve("plan cache"));
		CommandTaskOperator.getCommandTaskOperator("DropTableInplace", "ScriptExecutor", cache.toString(), "drop.sql");
		assertTrue(Files.isExecutable(cache.resolve("DropTableInplace.sh")));
	}

	/**
	 * In-stream masking: one mapping reading the source tables through data masking
	 * transformations into the targets, its session and workflow, uploaded (the 4-argument create)
	 * into the repository stand-in's folder named by the control's PC Folder.
	 */
	@Test
	void instreamMaskingUploaded() throws Exception {
		Path repo = dir.resolve("repo");
		System.setProperty(PmrepRepositoryConnectionManager.DIR_PROPERTY, repo.toString());
		// The upload's import control file goes to the control's PMREP Cache Dir (here: dir).
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		Files.copy(Paths.get("examples/instream/scope.xml"), xmlDir.resolve("scope.xml"));
		Files.write(xmlDir.resolve("control.xml"), read(Paths.get("examples/instream/control.xml"))
				.replace("VALUE=\"cache\"", "VALUE=\"" + dir + "\"").getBytes(StandardCharsets.UTF_8));
		Path cache = dir.resolve("cache");
		new MappingGenerator().create(xmlDir.toString(), cache.toString(), "scope.xml", "control.xml");

		Path plan = cache.resolve("Instream_Plan");
		assertTrue(read(plan.resolve("Instream_Plan_C_UNIT_1.xml")).contains("MASKINGTYPE=\"Key\""));
		String mapping = read(plan.resolve("M_Instream_Plan_C_UNIT_1.xml"));
		assertEquals(1, count(mapping, "<MAPPING "));
		assertEquals(2, count(mapping, "TYPE=\"Data Masking\""), mapping);
		assertEquals(2, count(mapping, "<TARGET "));
		assertTrue(mapping.contains("<SESSION ") && mapping.contains("<WORKFLOW BUSINESSNAME=\"W_Instream_Plan_C_UNIT_1\""));

		Path folder = repo.resolve("TDM_DEMO");
		for (String object : new String[] { "MAPPING_M_Instream_Plan_C_UNIT_1_1", "SESSION_S_Instream_Plan_C_UNIT_1_1",
				"WORKFLOW_W_Instream_Plan_C_UNIT_1", "TARGET_CUSTOMER", "TARGET_ORDERS" })
			assertTrue(Files.isRegularFile(folder.resolve(object + ".xml")), "uploaded " + object);
	}

	/** A flat-file target takes Output Type and Merge Partitioned Files each from its own attribute. */
	@Test
	void flatFileTargetTakesItsOwnOutputType() throws Exception {
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		String scope = read(Paths.get("examples/instream/scope.xml"));
		int from = scope.indexOf("NAME=\"CUSTOMER\""), to = scope.indexOf("</SOURCE>", from);
		Files.write(xmlDir.resolve("scope.xml"), (scope.substring(0, from) + scope.substring(from, to)
				.replace("\"Oracle\" OWNERNAME=\"SALES\">", "\"Flat File\" OWNERNAME=\"SALES\">\n<FLATFILE MERGEPARTITIONEDFILES=\"YES\" OUTPUTTYPE=\"File\"/>")
				.replace("number(p,s)", "number").replace("varchar2", "string") + scope.substring(to)).getBytes(StandardCharsets.UTF_8));
		Files.write(xmlDir.resolve("control.xml"), read(Paths.get("examples/instream/control.xml"))
				.replaceAll("_ORA\" DATABASETYPE=\"Oracle\"", "\" DATABASETYPE=\"Flat File\"").getBytes(StandardCharsets.UTF_8));
		new MappingGenerator().create(xmlDir.toString(), dir.resolve("cache").toString(), "scope.xml", "control.xml", false);
		String mapping = read(dir.resolve("cache").resolve("Instream_Plan").resolve("M_Instream_Plan_C_UNIT_1.xml"));
		assertTrue(mapping.contains("NAME=\"Output Type\">File<") && mapping.contains("NAME=\"Merge Partitioned Files\">YES<"), mapping);
	}

	/**
	 * SFDC subset (taken in the masking context, MappingGenerator(true)): the Accounts the entity
	 * criteria filter are loaded first with an OLD_ID__c external id, then the Contacts joined
	 * against the loaded T_Account copy, one session each, linked in load order.
	 */
	@Test
	void sfdcSubsetInMaskingContext() throws Exception {
		Path cache = dir.resolve("cache");
		new MappingGenerator(true).create("examples/sfdc", cache.toString(), "scope.xml", "control.xml", false);

		Path plan = cache.resolve("Sfdc_Plan");
		assertTrue(read(plan.resolve("Sfdc_Plan_C_UNIT_1.xml")).contains("EXPRESSION=\"Industry = 'Banking'\""));
		String mapping = read(plan.resolve("M_Sfdc_Plan_C_UNIT_1.xml"));
		assertEquals(2, count(mapping, "<MAPPING "), "one mapping per load level");
		assertTrue(mapping.contains("<PROPERTY NAME=\"Filter Condition\">Industry = 'Banking'</PROPERTY>"));
		assertTrue(mapping.contains("NAME=\"T_Account\"") && mapping.contains("NAME=\"Account_OLD_ID__c\"")
				&& mapping.contains("<SESSIONEXTENSIONATTRIBUTE NAME=\"Use SFDC Bulk API\">YES"), mapping);
		assertEquals(2, count(mapping, "<SESSION "));
		assertTrue(mapping.contains("<WORKFLOWLINK FROMTASK=\"S_Sfdc_Plan_C_UNIT_1_1\" TOTASK=\"S_Sfdc_Plan_C_UNIT_1_2\">"), mapping);
	}

	/** SFDC objects that reference each other have no load order: the generation stops, naming the cycle. */
	@Test
	void sfdcSubsetOfObjectsInACycleStops() throws Exception {
		Path xmlDir = Files.createDirectories(dir.resolve("xml"));
		Files.copy(Paths.get("examples/sfdc/control.xml"), xmlDir.resolve("control.xml"));
		Files.write(xmlDir.resolve("scope.xml"), read(Paths.get("examples/sfdc/scope.xml"))
				.replace("FIELDNUMBER=\"3\"/>\n    </SOURCE>", "FIELDNUMBER=\"3\"/>\n<SOURCEFIELD NAME=\"ContactId\" DATATYPE=\"reference\""
						+ " PRECISION=\"18\" SCALE=\"0\" FIELDNUMBER=\"4\"/>\n    </SOURCE>")
				.replace("    <ENTITY ", "<CONSTRAINT NAME=\"FK_Account_Contact\" TYPE=\"Foreign Key\" DBDNAME=\"SFDC\" SOURCE=\"Account\""
						+ " REFERENCEDDBD=\"SFDC\" REFERENCEDSOURCE=\"Contact\" BEHAVIOR=\"Minor\" ORIGIN=\"Physical\">\n"
						+ "<CONSTRAINTCOLUMN FIELD=\"ContactId\" REFERENCEDFIELD=\"Id\"/>\n</CONSTRAINT>\n    <ENTITY ")
				.getBytes(StandardCharsets.UTF_8));
		Exception e = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(Exception.class,
				() -> new MappingGenerator(true).create(xmlDir.toString(), dir.resolve("cache").toString(), "scope.xml", "control.xml", false)));
		assertTrue(String.valueOf(e.getCause()).contains("Cyclic Relationships Found : true"), String.valueOf(e.getCause()));
	}

	/** The command line that CommandTaskOperator writes into planCache/<task>.sh. */
	private String script(Path plan, String task, String exec) throws IOException {
		String sh = read(plan.resolve(task + ".sh"));
		assertTrue(sh.startsWith("\"" + dir.resolve("bin").resolve(exec) + "\" "), sh);
		return sh;
	}

	/** The workflow link from one task to the next (run order). */
	private static boolean link(String mapping, String from, String to) {
		return mapping.contains("<WORKFLOWLINK FROMTASK=\"" + from + "\" TOTASK=\"" + to + "\">");
	}

	/**
	 * Non-relational shuffle: the VSAM source is first loaded into the staging table
	 * Shuffle_CUSTOMER (created and dropped by ScriptExecutor tasks), and the shuffle draws its
	 * dictionary from that table over the staging connection.
	 */
	@Test
	void nonRelationalShuffleThroughStagingTable() throws Exception {
		Path cache = dir.resolve("cache");
		new MappingGenerator().create("examples/shuffle", cache.toString(), "scope.xml", "control.xml", false);

		Path plan = cache.resolve("Shuffle_Plan");
		assertTrue(read(plan.resolve("Shuffle_Plan_NC_UNIT_0.xml")).contains("MASKINGTYPE=\"Shuffle\""));
		String mapping = read(plan.resolve("M_Shuffle_Plan_CUSTFILE_CUSTOMER.xml"));
		assertEquals(2, count(mapping, "<MAPPING "), "source-to-staging and masking mappings");
		assertEquals(1, count(mapping, "<INSTANCE DEFINITION=\"Shuffle_CUSTOMER\"[^>]*TYPE=\"TARGET\">\\s*<CONNECTION NAME=\"STG_ORA\""), mapping);
		assertTrue(mapping.contains("&lt;ATTR NAME=\"dictionaryName\" VALUE=\"Shuffle_CUSTOMER\"/&gt;"), mapping);
		assertEquals(1, count(mapping, "IDM_Dictionary</PROPERTY>\\s*<PROPERTY NAME=\"CONNECTIONNAME\">STG_ORA<"), mapping);
		assertEquals(2, count(mapping, "<SESSION "));
		assertTrue(link(mapping, "CreateStagingForShuffle", "S_Shuffle_Plan_CUSTFILE_CUSTOMER_1")
				&& link(mapping, "S_Shuffle_Plan_CUSTFILE_CUSTOMER_1", "S_Shuffle_Plan_CUSTFILE_CUSTOMER_2")
				&& link(mapping, "S_Shuffle_Plan_CUSTFILE_CUSTOMER_2", "DropStagingForShuffle"), mapping);

		Path ddl = plan.resolve("Shuffle_Plan_NC_UNIT_0_shuffleddl.sql"), drop = plan.resolve("Shuffle_Plan_NC_UNIT_0_shuffledrop.sql");
		assertTrue(read(ddl).startsWith("CREATE TABLE Shuffle_CUSTOMER ( CUSTNO number(10,0),CUSTNAME varchar2(30))"));
		assertTrue(read(drop).startsWith("DROP TABLE Shuffle_CUSTOMER"));
		assertTrue(script(plan, "CreateStagingForShuffle", "ScriptExecutor").contains("\"" + ddl + "\" \"org.h2.Driver\" \"jdbc:h2:mem:staging\" \"tdm\""));
		assertTrue(script(plan, "DropStagingForShuffle", "ScriptExecutor").contains("\"" + drop + "\""));
	}

	/**
	 * In-place batch update: the masked rows go into the staging table TDM__EMP with a batch
	 * number, then a second mapping's SQL transformation updates HR.EMP from staging batch by
	 * batch; ScriptExecutor tasks create and drop the staging table around both sessions.
	 */
	@Test
	void inplaceBatchUpdateThroughStaging() throws Exception {
		Path cache = dir.resolve("cache");
		new MappingGenerator().create("examples/inplace", cache.toString(), "scope.xml", "control.xml", false);

		Path plan = cache.resolve("Inplace_Plan");
		String mapping = read(plan.resolve("M_Inplace_Plan_HR_EMP.xml"));
		assertEquals(2, count(mapping, "<MAPPING "), "source-to-stage and stage-to-source mappings");
		assertEquals(1, count(mapping, "<INSTANCE DEFINITION=\"TDM__EMP\"[^>]*TYPE=\"TARGET\">\\s*<CONNECTION NAME=\"STG_ORA\""), mapping);
		assertTrue(mapping.contains("TYPE=\"Sequence\""), mapping);
		assertTrue(mapping.contains("<SQLQUERY>UPDATE HR.EMP TDM__SRCALIAS SET EMP_NAME=( SELECT TDM__STGALIAS.EMP_NAME FROM TDM__EMP")
				&& mapping.contains("<INSTANCE DEFINITION=\"tgt_EMP\""), mapping);
		assertTrue(mapping.contains("<ATTRIBUTE NAME=\"Treat source rows as\">Insert</ATTRIBUTE>")
				&& mapping.contains("<ATTRIBUTE NAME=\"Treat source rows as\">Update</ATTRIBUTE>"), mapping);
		assertTrue(link(mapping, "CreateTableInplace", "S_Inplace_Plan_HR_EMP_1") && link(mapping, "S_Inplace_Plan_HR_EMP_1", "S_Inplace_Plan_HR_EMP_2")
				&& link(mapping, "S_Inplace_Plan_HR_EMP_2", "DropTableInplace"), mapping);

		Matcher create = Pattern.compile("^\"[^\"]*\" \"([^\"]*)\" \"org.h2.Driver\" \"jdbc:h2:mem:staging\" \"tdm\"")
				.matcher(script(plan, "CreateTableInplace", "ScriptExecutor"));
		assertTrue(create.find());
		assertTrue(read(Paths.get(create.group(1))).startsWith("CREATE TABLE TDM__EMP ( EMP_ID number(10,0),EMP_NAME varchar2(40),TDM_BATCH_NO number(19,0))"));
		Matcher drop = Pattern.compile("^\"[^\"]*\" \"([^\"]*)\"").matcher(script(plan, "DropTableInplace", "ScriptExecutor"));
		assertTrue(drop.find() && read(Paths.get(drop.group(1))).startsWith("DROP TABLE TDM__EMP"));
	}

	/**
	 * Disable constraints / drop and create indexes: CONSTRAINT_<unit>.xml and INDEX_<unit>.xml
	 * name the target JDBC connection and tables, and four cmim tasks wrap the sessions: disable
	 * constraints, drop indexes, load, create indexes, enable constraints.
	 */
	@Test
	void constraintsAndIndexesManagedAroundTheLoad() throws Exception {
		Path cache = dir.resolve("cache");
		new MappingGenerator().create("examples/constraints", cache.toString(), "scope.xml", "control.xml", false);

		Path plan = cache.resolve("Constraints_Plan");
		String unit = "Constraints_Plan_C_UNIT_1";
		for (String type : new String[] { "CONSTRAINT", "INDEX" }) {
			String xml = read(plan.resolve(type + "_" + unit + ".xml"));
			assertTrue(xml.contains((type.equals("INDEX") ? "indexmanagement" : "constraintmanagement") + "=\"True\"")
					&& xml.contains("<JDBCConnection driver=\"org.h2.Driver\" url=\"jdbc:h2:./target/h2/tgt;MODE=Oracle;")
					&& xml.contains("ownername=\"PUBLIC\" dbtype=\"Oracle\" filename=\"" + type + "_" + unit + "_1.sql\"")
					&& xml.contains("<Table name=\"DEPT\">") && xml.contains("<Table name=\"EMP\">"), xml);
		}
		String[][] tasks = { { "DisableConstraints", "CONSTRAINT", "DISABLE_DROP" }, { "EnableConstraints", "CONSTRAINT", "ENABLE_CREATE" },
				{ "DropIndexes", "INDEX", "DISABLE_DROP" }, { "CreateIndexes", "INDEX", "ENABLE_CREATE" } };
		for (String[] t : tasks)
			assertTrue(script(plan, t[0], "cmim").endsWith(" \"" + plan + "\" \"" + t[1] + "_" + unit + ".xml\" \"" + t[2] + "\""), t[0]);

		String mapping = read(plan.resolve("M_" + unit + ".xml"));
		assertEquals(2, count(mapping, "<MAPPING "));
		assertEquals(2, count(mapping, "<SESSION "));
		assertTrue(link(mapping, "DisableConstraints", "DropIndexes") && link(mapping, "DropIndexes", "S_" + unit + "_1")
				&& link(mapping, "S_" + unit + "_2", "CreateIndexes") && link(mapping, "CreateIndexes", "EnableConstraints"), mapping);
	}
}
