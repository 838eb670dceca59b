/*
 * Each test gets a fresh H2 in-memory database in Oracle mode with DEPT, EMP (whose foreign key
 * references DEPT) and an index on EMP.NAME. writeXml turns the two tables into an entity graph
 * and has ConstraintsHandler write the management XML into the temporary directory. cmim runs the
 * program on that XML in DISABLE_DROP or ENABLE_CREATE mode, and script reads the generated SQL
 * and log files back. The tests check statement order in those files and the database state
 * through db; the last test calls the two dialect DAOs directly.
 */
package com.valmeto.ilm.tdms.constraintManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.ilm.tdms.constraintManagement.bean.IndexBean;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForDb2DAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForMicrosoftSQLServerDAOImpl;
import com.valmeto.ilm.tdms.mapgen.generator.ConstraintsHandler;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the XML that ConstraintsHandler writes through ConstraintManagementService.main (the cmim
 * program) against H2 in Oracle mode with the data dictionary stand-in of stubs/h2.
 */
class ConstraintManagementServiceTest
{
	/**
	 * A fresh directory per test; it holds the XML and the CONS_SCRIPTS output, and its name also
	 * names the database.
	 */
	@TempDir
	Path planCache;

	/**
	 * Kept as a field because writeXml puts it in every vertex, so a test that edits it must do so
	 * before calling writeXml.
	 */
	private String url;
	private Connection db;

	@BeforeEach
	void createTables() throws Exception
	{
		String script = Paths.get("stubs/h2/oracle_dictionary.sql").toAbsolutePath().toString();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the
		// program's own connections see these tables; INIT runs the dictionary script on every
		// connection that opens.
		url = "jdbc:h2:mem:" + planCache.getFileName() + ";MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '"
				+ script + "'";
		db = DriverManager.getConnection(url, "sa", "pw");
		try (Statement st = db.createStatement())
		{
			st.execute("CREATE TABLE DEPT (ID INT CONSTRAINT PK_DEPT PRIMARY KEY, NAME VARCHAR(30))");
			st.execute("CREATE TABLE EMP (ID INT CONSTRAINT PK_EMP PRIMARY KEY, DEPT_ID INT, NAME VARCHAR(30),"
					+ " CONSTRAINT FK_EMP_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT (ID))");
			st.execute("CREATE INDEX IX_EMP_NAME ON EMP (NAME)");
		}
	}

	@AfterEach
	void dropDatabase() throws Exception
	{
		try (Statement st = db.createStatement())
		{
			// SHUTDOWN closes the database, which DB_CLOSE_DELAY=-1 would otherwise keep in memory
			// until the JVM exits.
			st.execute("SHUTDOWN");
		}
	}

	/** Writes <type>_UNIT.xml for DEPT and EMP on one target connection, as MappingGenerator does. */
	private String writeXml(String type, String dbType) throws Exception
	{
		// With the same user for both tables, DEPT and EMP share one connection entry.
		return writeXml(type, dbType, "sa");
	}

	/** The same, DEPT read as deptUser: another user name makes another connection entry. */
	private String writeXml(String type, String dbType, String deptUser) throws Exception
	{
		LinkedHashSet<SourceVertex> vertices = new LinkedHashSet<SourceVertex>();
		for (String table : Arrays.asList("DEPT", "EMP"))
		{
			SourceVertex sv = new SourceVertex("HR", table, null);
			sv.properties.put(WorkflowAttributes.JDBC_DRIVER, "org.h2.Driver");
			sv.properties.put(WorkflowAttributes.JDBC_URL, url);
			sv.properties.put(WorkflowAttributes.JDBC_USER_NAME, table.equals("DEPT") ? deptUser : "sa");
			sv.properties.put(WorkflowAttributes.JDBC_PASSWORD, PDMDSStringEncryptorUtil.encrypt("pw"));
			sv.properties.put(WorkflowAttributes.JDBC_SCHEMA, "PUBLIC");
			sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_TYPE, dbType);
			vertices.add(sv);
		}
		EntityGraph graph = new EntityGraph("UNIT", vertices, new LinkedHashSet<>(), new LinkedHashSet<>(), null,
				null, null);
		ConstraintsHandler.writeConstraintAndIndexManagementXml(null, planCache.toString(), "UNIT", graph, type);
		return type + "_UNIT.xml";
	}

	private void cmim(String xml, String mode) throws Exception
	{
		// Arguments are the cache directory, the XML file name within it and the mode.
		ConstraintManagementService.main(new String[] { planCache.toString(), xml, mode });
	}

	private String script(String name) throws Exception
	{
		// Generated scripts and their logs are read from CONS_SCRIPTS under the cache directory,
		// decoded with the default charset.
		return new String(Files.readAllBytes(planCache.resolve("CONS_SCRIPTS").resolve(name)));
	}

	private boolean indexExists(String name) throws Exception
	{
		// The name is pasted into the query, so it must not contain a quote; the index counts as
		// present only when exactly one row matches.
		try (Statement st = db.createStatement();
				ResultSet rs = st.executeQuery(
						"SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = '" + name + "'"))
		{
			rs.next();
			return rs.getInt(1) == 1;
		}
	}

	@Test
	void constraintsAreScriptedChildKeyFirstAndRunInBothModes() throws Exception
	{
		String xml = writeXml("CONSTRAINT", "Oracle");

		cmim(xml, "DISABLE_DROP");
		String disable = script("disable_CONSTRAINT_UNIT_1.sql");
		assertTrue(disable.indexOf("ALTER TABLE PUBLIC.\"EMP\" DISABLE CONSTRAINT FK_EMP_DEPT") >= 0, disable);
		// The foreign key is disabled before the primary key it references, and the enable script
		// reverses that order, as the next assertion checks.
		assertTrue(disable.indexOf("FK_EMP_DEPT") < disable.indexOf("DISABLE CONSTRAINT PK_DEPT"), disable);
		assertTrue(disable.contains("ALTER TABLE PUBLIC.\"EMP\" DISABLE CONSTRAINT PK_EMP"), disable);
		String enable = script("enable_CONSTRAINT_UNIT_1.sql");
		assertTrue(enable.indexOf("ENABLE CONSTRAINT PK_DEPT") < enable.indexOf("ENABLE CONSTRAINT FK_EMP_DEPT"),
				enable);
		// H2 has no DISABLE CONSTRAINT: the statement is tried and its failure logged.
		assertTrue(script("disable_CONSTRAINT_UNIT_1.log").contains("DISABLE CONSTRAINT FK_EMP_DEPT"));

		// Running the same XML in ENABLE_CREATE mode produces the enable log with the foreign key
		// statement in it.
		cmim(xml, "ENABLE_CREATE");
		assertTrue(script("enable_CONSTRAINT_UNIT_1.log").contains("ENABLE CONSTRAINT FK_EMP_DEPT"));
	}

	@Test
	void indexIsDroppedAndCreatedAgain() throws Exception
	{
		String xml = writeXml("INDEX", "Oracle");

		cmim(xml, "DISABLE_DROP");
		assertTrue(script("disable_INDEX_UNIT_1.sql").contains("DROP INDEX PUBLIC.IX_EMP_NAME"));
		// The create statement already exists after the DISABLE_DROP run, so ENABLE_CREATE can
		// rebuild the index once it is gone.
		assertTrue(script("enable_INDEX_UNIT_1.sql").contains("INDEX PUBLIC.IX_EMP_NAME ON PUBLIC.\"EMP\" ( \"NAME\" )"));
		assertTrue(!indexExists("IX_EMP_NAME"), "dropped by DISABLE_DROP");

		cmim(xml, "ENABLE_CREATE");
		assertTrue(indexExists("IX_EMP_NAME"), "created again by ENABLE_CREATE");
		assertTrue(script("enable_INDEX_UNIT_1.log").contains("Execution Success :: "));
		// INDEX mode leaves both primary key constraints in place.
		try (Statement st = db.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
						+ " WHERE CONSTRAINT_TYPE = 'PRIMARY KEY'"))
		{
			rs.next();
			assertEquals(2, rs.getInt(1), "primary keys kept");
		}
	}

	/** An index listing that fails stops cmim instead of leaving the index out of the scripts. */
	@Test
	void failingIndexQueryStopsTheIndexScripts() throws Exception
	{
		// Cutting INIT keeps the dictionary script from rebuilding the dropped view when the
		// program connects; this must happen before writeXml, which copies url into the XML.
		url = url.substring(0, url.indexOf(";INIT="));
		try (Statement st = db.createStatement())
		{
			// Without this dictionary view the index listing query fails.
			st.execute("DROP VIEW ALL_IND_COLUMNS");
		}
		String xml = writeXml("INDEX", "Oracle");
		assertThrows(Exception.class, () -> cmim(xml, "DISABLE_DROP"));
		assertTrue(indexExists("IX_EMP_NAME"));
	}

	/** Each connection entry of the XML scripts only its own tables. */
	@Test
	void eachConnectionScriptsOnlyItsOwnTables() throws Exception
	{
		// "SA" and "sa" are different strings, so DEPT and EMP land in two connection entries with
		// scripts _1 and _2.
		cmim(writeXml("CONSTRAINT", "Oracle", "SA"), "DISABLE_DROP");
		for (String file : new String[] { "disable_CONSTRAINT_UNIT_1.sql", "disable_CONSTRAINT_UNIT_2.sql" })
		{
			String disable = script(file);
			// The != acts as an exclusive or: each script holds exactly one of the two primary
			// keys.
			assertTrue(disable.contains("CONSTRAINT PK_DEPT") != disable.contains("CONSTRAINT PK_EMP"), disable);
		}
	}

	@Test
	void unsupportedDatabaseTypeIsRefused() throws Exception
	{
		// PostgreSQL is not among the accepted database types; the expected message is matched
		// character for character.
		String xml = writeXml("INDEX", "PostgreSQL");
		RuntimeException e = assertThrows(RuntimeException.class, () -> cmim(xml, "DISABLE_DROP"));
		assertEquals("dbType not supported. Supported types are (ORACLE, MiscrosoftSQLServer, Sybase , DB2)",
				e.getMessage());
		assertTrue(indexExists("IX_EMP_NAME"));
	}

	@Test
	void db2AndSqlServerIndexStatementsFollowTheirDialects()
	{
		IndexBean index = new IndexBean();
		index.setOwner("HR");
		index.setIndexName("IX_EMP_NAME");
		index.setTableName("EMP");
		index.setIndexColumns(Arrays.asList("LAST_NAME", "FIRST_NAME"));
		// Clustered shows in both dialects: CLUSTERED in SQL Server, a trailing CLUSTER in DB2.
		index.setClustered(true);

		// SQL Server: the index name is never schema-qualified and the drop names the table.
		index.setUnique(true);
		DBUtilsForMicrosoftSQLServerDAOImpl mssql = new DBUtilsForMicrosoftSQLServerDAOImpl();
		assertEquals("CREATE UNIQUE CLUSTERED INDEX [IX_EMP_NAME] ON [HR].[EMP] ([LAST_NAME], [FIRST_NAME])",
				mssql.getCreateIndexScript(index, "HR"));
		assertEquals("DROP INDEX [IX_EMP_NAME] ON [HR].[EMP]", mssql.getDropIndexScript(index, "HR"));

		// DB2: the index keeps its own schema, uniqueness comes from UNIQUERULE 'U', CLUSTER follows.
		index.setUniqueRule("D");
		DBUtilsForDb2DAOImpl db2 = new DBUtilsForDb2DAOImpl();
		assertEquals("CREATE INDEX \"HR\".\"IX_EMP_NAME\" ON \"HR\".\"EMP\" (\"LAST_NAME\", \"FIRST_NAME\") CLUSTER",
				db2.getCreateIndexScript(index, "hr"));
		assertEquals("DROP INDEX \"HR\".\"IX_EMP_NAME\"", db2.getDropIndexScript(index, "hr"));
	}
}
