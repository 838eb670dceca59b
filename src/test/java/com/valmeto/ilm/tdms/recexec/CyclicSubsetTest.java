/*
 * Builds an entity graph from examples/scope.xml and lets RecExecUtil write the RecExec XML and
 * the staging scripts into a temporary folder. It then runs those on an in-memory H2 database in
 * Oracle mode. The staging table and flag column names are generated, so they are read back from
 * recExecUtil into maps keyed by the scope source name before any SQL is written. ScriptExecutor,
 * Main and the test's own connection each connect on their own and share data only through the
 * named in-memory database. The steps run in order: create, seed, qualify, clear one flag,
 * disqualify, drop.
 */
package com.valmeto.ilm.tdms.recexec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.recexec.util.RecExecUtil;
import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingField;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingFieldType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Cyclic subset of the example scope (DEPT, EMP with a major FK to DEPT, criteria on DEPT) on H2:
 * RecExecUtil writes the RecExec XML and the staging scripts, ScriptExecutor creates the tables,
 * the recursive executor flags the rows reached from the criteria, and the DQ run clears the
 * child of a parent that lost its flag.
 */
class CyclicSubsetTest {

    private static final String DRIVER = "org.h2.Driver";

    @TempDir
    Path dir;

    @Test
    void rowsReachedFromTheCriteriaAreFlagged() throws Exception {
        // The database is named after the temporary folder, so each run gets its own.
        // DB_CLOSE_DELAY=-1 keeps the database alive when ScriptExecutor or Main closes its
        // connection. MODE=Oracle matches the DataSourceType.Oracle given to RecExecUtil below.
        String url = "jdbc:h2:mem:" + dir.getFileName() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        // ScriptExecutor and Main are given this encrypted form, while the direct JDBC connection
        // opened below uses the plain "pw".
        String password = PDMDSStringEncryptorUtil.encrypt("pw");
        PlanUnit planUnit = new PlanUnit();
        ScopeXMLToEntityGraph scopeToEG = new ScopeXMLToEntityGraph(planUnit);
        scopeToEG.createEntityGraphFromXML(dir.toString(), dir.toString(),
                Paths.get("examples/scope.xml").toAbsolutePath().toString());
        EntityGraph eg = scopeToEG.getEntityGraph();
        EntityGraphUtils.transitiveClosureForGraph(eg);
        RecExecUtil recExecUtil = new RecExecUtil(planUnit, eg, DataSourceType.Oracle, DRIVER, url, "sa", password);
        // With prefix U1, the outputs used below are U1_RecExec.xml, U1_stagingddls.sql and
        // U1_stagingdrops.sql in the temporary folder.
        recExecUtil.createXmlFromEntityGraph(dir.toString(), "U1", "RecExec.xml");

        // The first map goes from scope source name to staging table, the second from scope source
        // name to its flag column. If a table listed more than one FLAG_FIELD column, the last one
        // would win.
        Map<String, String> tables = new HashMap<String, String>();
        Map<String, String> flags = new HashMap<String, String>();
        for (SourceVertex v : eg.getVertices()) {
            String table = recExecUtil.getStagingTableName(v.xmlSource);
            tables.put(v.xmlSource.getNAME(), table);
            for (StagingField field : recExecUtil.getStagingTables().get(table).getColumns()) {
                if (field.getFieldType() == StagingFieldType.FLAG_FIELD) {
                    flags.put(v.xmlSource.getNAME(), field.getFieldName());
                }
            }
        }
        String dept = tables.get("DEPT");
        String emp = tables.get("EMP");

        ScriptExecutor.main(new String[] { dir.resolve("U1_stagingddls.sql").toString(), DRIVER, url, "sa", password });
        try (Connection db = DriverManager.getConnection(url, "sa", "pw"); Statement st = db.createStatement()) {
            // Depts 10 and 20 meet the criteria, 300 does not; EMP 4's dept is not staged.
            st.executeUpdate("INSERT INTO " + dept + " (DEPT_ID, CR_C0) VALUES (10, 1), (20, 1), (300, 0)");
            // EMP 4 refers to dept 40, which has no row, so no rule can reach it.
            st.executeUpdate("INSERT INTO " + emp + " (EMP_ID, DEPT_ID) VALUES (1, 10), (2, 20), (3, 300), (4, 40)");

            // Qualification runs in EXISTS mode. The criteria depts 10 and 20 are flagged, and so
            // are EMPs 1 and 2 under them. Dept 300 stays unflagged even though EMP 3 refers to
            // it, and EMPs 3 and 4 stay unflagged.
            Main.main(new String[] { DRIVER, url, "sa", password, dir.resolve("U1_RecExec.xml").toString(), "EXISTS" });
            assertEquals(Arrays.asList(10, 20), flagged(st, dept, "DEPT_ID", flags.get("DEPT")));
            assertEquals(Arrays.asList(1, 2), flagged(st, emp, "EMP_ID", flags.get("EMP")));

            // Dept 10 loses its flag: DQ clears it for EMP 1 only.
            st.executeUpdate("UPDATE " + dept + " SET " + flags.get("DEPT") + " = NULL WHERE DEPT_ID = 10");
            // The disqualification XML comes from the same recExecUtil and runs in IN mode with
            // the extra DQ argument.
            recExecUtil.createXmlForDisqualification(dir.toString(), "U1", "RecExecDQ.xml");
            Main.main(new String[] { DRIVER, url, "sa", password, dir.resolve("U1_RecExecDQ.xml").toString(), "IN",
                    "DQ" });
            // EMP 1, whose dept 10 now has a NULL flag, is cleared. EMP 2 keeps its flag because
            // dept 20 kept its own, and dept 20 itself is untouched.
            assertEquals(Arrays.asList(2), flagged(st, emp, "EMP_ID", flags.get("EMP")));
            assertEquals(Arrays.asList(20), flagged(st, dept, "DEPT_ID", flags.get("DEPT")));

            // The drop script removes the staging tables. SHUTDOWN then closes the in-memory
            // database, which DB_CLOSE_DELAY=-1 would otherwise keep for the life of the JVM.
            ScriptExecutor.main(new String[] { dir.resolve("U1_stagingdrops.sql").toString(), DRIVER, url, "sa", password });
            st.execute("SHUTDOWN");
        }
    }

    /**
     * Returns the keys whose flag column equals 1, in ascending order so the list compares stably;
     * rows with a NULL or 0 flag are left out. Table and column names are concatenated into the
     * SQL as given.
     */
    private static List<Integer> flagged(Statement st, String table, String key, String flag) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        try (ResultSet rs = st.executeQuery("SELECT " + key + " FROM " + table + " WHERE " + flag + " = 1 ORDER BY " + key)) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }
}
