/*
 * Checks DDLGenerator, ScriptExecutor and Main on an in-memory H2 database, one per test. Each
 * database is named after that test's temporary folder, opened in open and shut down in close. The
 * RecExec XML is built in code from ObjectFactory through small builders (factTable, ruleTable,
 * root, rule, pred, condition). write then saves it to a file that every later step reads by path.
 * Every rule has the same shape: head T9_C0 with all fields, body T9 with all fields, then the
 * predicate or condition under test. Results are read back with flagged, count and update on the
 * shared connection.
 */
package com.valmeto.ilm.tdms.recexec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.mapgen.xml.services.ObjXMLWriter;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlService;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Body;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Condition;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Field;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Foreignkey;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Head;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Key;
import com.valmeto.ilm.tdms.recexec.xmlmodel.ObjectFactory;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Predicate;
import com.valmeto.ilm.tdms.recexec.xmlmodel.RecursiveExecutor;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Rule;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Table;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Var;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs DDLGenerator, ScriptExecutor and the recursive executor on H2 with a self-referencing
 * table (T9: ID, PARENT_ID -> ID, criteria CR_C0), whose XML is written through the xmlmodel the
 * way RecExecUtil writes it: the rows reached from the criteria take one round per level.
 */
class RecursiveExecutorTest {

    private static final String DRIVER = "org.h2.Driver";
    /**
     * One factory serves all the builders.
     */
    private static final ObjectFactory OF = new ObjectFactory();

    @TempDir
    Path dir;

    private String url;
    private String password;
    private Connection db;

    @BeforeEach
    void open() throws Exception {
        // Unlike the cyclic subset test, this URL has no Oracle mode. DB_CLOSE_DELAY=-1 keeps the
        // database while the tools open and close their own connections.
        url = "jdbc:h2:mem:" + dir.getFileName() + ";DB_CLOSE_DELAY=-1";
        password = PDMDSStringEncryptorUtil.encrypt("pw");
        // This connection stays open for the whole test and is used by flagged, count and update.
        db = DriverManager.getConnection(url, "sa", "pw");
    }

    @AfterEach
    void close() throws Exception {
        // SHUTDOWN drops the in-memory database, which DB_CLOSE_DELAY=-1 would otherwise keep
        // until the JVM exits.
        try (Statement st = db.createStatement()) {
            st.execute("SHUTDOWN");
        }
        db.close();
    }

    @Test
    void selfReferenceIsFollowedToTheRootAndDisqualificationCascadesDown() throws Exception {
        String xml = write(qualificationXml(), "RecExec.xml");
        DDLGenerator generator = new DDLGenerator();
        // The expected DDL shows how types map: size 10 with scale 0 becomes number(10,0), and an
        // unsized INTEGER stays INTEGER. A flag column flip_col_T9_C0 is added even though this
        // fact table was built without one. Only T9 is created, not the rule table T9_C0.
        generator.processre(xml, dir.resolve("ddl.sql").toString(), dir.resolve("drop.sql").toString());
        assertEquals("CREATE TABLE T9 ( ID number(10,0),PARENT_ID number(10,0),CR_C0 INTEGER,flip_col_T9_C0 INTEGER)\n",
                new String(Files.readAllBytes(dir.resolve("ddl.sql"))));
        assertEquals("DROP TABLE T9\n", new String(Files.readAllBytes(dir.resolve("drop.sql"))));
        // The staging columns appear in order with their kinds: ID and PARENT_ID as source fields,
        // CR_C0 as the criteria field, and the added column as the flag.
        assertEquals(Arrays.asList("ID:SOURCE_FIELD", "PARENT_ID:SOURCE_FIELD", "CR_C0:CRITERIA_FIELD",
                "flip_col_T9_C0:FLAG_FIELD"), columns(generator));

        ScriptExecutor.main(new String[] { dir.resolve("ddl.sql").toString(), DRIVER, url, "sa", password });
        // 1 <- 2 <- 3 <- 4 (criteria), 5 child of 1, 6 alone.
        update("INSERT INTO T9 (ID, PARENT_ID, CR_C0) VALUES (1, NULL, 0), (2, 1, 0), (3, 2, 0), (4, 3, 1),"
                + " (5, 1, 0), (6, NULL, 0)");
        // Run in IN mode, 4 meets the criteria and the parent rule walks up through 3, 2 and 1,
        // one level per round. 5 is a child of 1 rather than a parent of a flagged row, and 6 is
        // unrelated, so neither is flagged.
        Main.main(new String[] { DRIVER, url, "sa", password, xml, "IN" });
        assertEquals(Arrays.asList(1, 2, 3, 4), flagged());
        // No table named T9_C0 is left in the database after the run.
        assertEquals(0, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'T9_C0'"));

        // 2 loses its flag elsewhere: DQ clears it for 3 and, a round later, for 4.
        update("UPDATE T9 SET flip_col_T9_C0 = NULL WHERE ID = 2");
        // Disqualification runs in EXISTS mode. 1, the parent of 2, keeps its flag, since the rule
        // moves only from a parent to its child.
        Main.main(new String[] { DRIVER, url, "sa", password, write(disqualificationXml(), "RecExecDQ.xml"),
                "EXISTS", "DQ" });
        assertEquals(Arrays.asList(1), flagged());
    }

    @Test
    void failingStatementIsReportedAndTheOthersRun() throws Exception {
        Path script = dir.resolve("ddl.sql");
        // The script has one statement per line, with a blank line between the first two. The
        // second CREATE TABLE A1 fails because A1 already exists.
        Files.write(script, Arrays.asList("CREATE TABLE A1 ( ID INTEGER)", "", "CREATE TABLE A1 ( ID INTEGER)",
                "CREATE TABLE A2 ( ID INTEGER)"));
        // The exception message starts with the number of failed statements, here 1.
        SQLException e = assertThrows(SQLException.class, () -> ScriptExecutor
                .main(new String[] { script.toString(), DRIVER, url, "sa", password }));
        assertTrue(e.getMessage().startsWith("1 statement(s)"), e.getMessage());
        // Two tables exist, so A2, created after the failing statement, still ran.
        assertEquals(2, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME IN ('A1', 'A2')"));
    }

    /** A condition on a text column compares as text: 007 matches 007 only, not 7, and X is no error. */
    @Test
    void conditionOnATextColumnKeepsItsLeadingZeros() throws Exception {
        Table fact = factTable(false);
        Field code = field("CODE", "varchar", 5);
        // field sets scale 0 whenever a size is given; clearing it leaves a varchar of size 5 with
        // no scale.
        code.setScale(null);
        fact.getFields().getField().add(code);
        RecursiveExecutor re = root(fact, ruleTable(fact));
        // The condition value 007 is given as text for the varchar column CODE.
        re.getRules().getRule().add(rule("1-rule_get_code_rows", fact, condition("var_CODE", "T9", "=", "007")));
        String xml = write(re, "RecExec.xml");
        new DDLGenerator().processre(xml, dir.resolve("ddl.sql").toString(), dir.resolve("drop.sql").toString());
        ScriptExecutor.main(new String[] { dir.resolve("ddl.sql").toString(), DRIVER, url, "sa", password });
        update("INSERT INTO T9 (ID, CODE) VALUES (1, '007'), (2, '7'), (3, 'X')");
        // No mode argument is passed in this run.
        Main.main(new String[] { DRIVER, url, "sa", password, xml });
        assertEquals(Arrays.asList(1), flagged());
    }

    private RecursiveExecutor qualificationXml() {
        Table fact = factTable(false);
        RecursiveExecutor re = root(fact, ruleTable(fact));
        // 1: criteria rows; 2: parents of rows in T9_C0 (the forward self edge).
        re.getRules().getRule().add(rule("1-rule_get_criteria_rows_for_C0", fact,
                condition("var_CR_C0", "T9", "=", "1")));
        // Binds the PARENT_ID of a row already in T9_C0 to this T9 row's var_ID. A row is
        // therefore added when it is the parent of a row found earlier, and the criteria rule
        // supplies the first rows.
        re.getRules().getRule().add(rule("2-rule_get_T9_for_T9", fact, pred("T9_C0", "PARENT_ID", "var_ID")));
        return re;
    }

    private RecursiveExecutor disqualificationXml() {
        // The fact table includes the flag column here, so every rule binds it as
        // var_flip_col_T9_C0 through the all-fields predicates.
        Table fact = factTable(true);
        // The parent's flag needs its own variable, because var_flip_col_T9_C0 is already bound to
        // the child's own flag; reusing it would tie the two flags together. The rule admits a T9
        // row whose PARENT_ID equals the ID of a T9_C0 row whose flag IS NULL.
        RecursiveExecutor re = root(fact, ruleTable(fact));
        // A child goes to T9_C0 when its parent there lacks the flag (self loop: suffix "1").
        re.getRules().getRule().add(rule("3-rule_disqualify_T9_for_T9", fact,
                pred("T9_C0", "ID", "var_PARENT_ID", "flip_col_T9_C0", "var_flip_col_T9_C01"),
                condition("var_flip_col_T9_C01", "T9_C0", "IS", "NULL")));
        return re;
    }

    /**
     * withFlag adds flip_col_T9_C0 as a declared field. The single foreign key PARENT_ID refers
     * back to T9.ID, the self edge that both rule sets follow.
     */
    private static Table factTable(boolean withFlag) {
        Table table = OF.createTable();
        table.setName("T9");
        table.setType("fact");
        table.setPrimarykeys(OF.createPrimarykeys());
        Key key = OF.createKey();
        key.setName("ID");
        table.getPrimarykeys().getKey().add(key);
        table.setForeignkeys(OF.createForeignkeys());
        Foreignkey fk = OF.createForeignkey();
        fk.setName("PARENT_ID");
        fk.setReftable("T9");
        fk.setReffield("ID");
        table.getForeignkeys().getForeignkey().add(fk);
        table.setFields(OF.createFields());
        table.getFields().getField().add(field("ID", "number", 10));
        table.getFields().getField().add(field("PARENT_ID", "number", 10));
        table.getFields().getField().add(field("CR_C0", "INTEGER", null));
        if (withFlag) {
            table.getFields().getField().add(field("flip_col_T9_C0", "INTEGER", null));
        }
        return table;
    }

    /**
     * The rule table has no keys and takes the fact table's fields, so the head predicate built in
     * rule names the same columns as the fact predicate.
     */
    private static Table ruleTable(Table fact) {
        Table table = OF.createTable();
        table.setName("T9_C0");
        table.setType("rule");
        table.setFields(fact.getFields());
        return table;
    }

    /**
     * A null size leaves size and scale unset, as for the INTEGER columns. Any size gets scale 0,
     * which DDLGenerator writes as number(10,0) for size 10.
     */
    private static Field field(String name, String type, Integer size) {
        Field field = OF.createField();
        field.setName(name);
        field.setType(type);
        if (size != null) {
            field.setSize(BigInteger.valueOf(size));
            field.setScale(BigInteger.ZERO);
        }
        return field;
    }

    /**
     * Sets version 1.1, adds the tables in the order given, and leaves an empty rule list for the
     * callers to fill.
     */
    private static RecursiveExecutor root(Table... tables) {
        RecursiveExecutor re = OF.createRecursiveExecutor();
        re.setVersion(new BigDecimal("1.1"));
        re.setTables(OF.createTables());
        re.getTables().getTable().addAll(Arrays.asList(tables));
        re.setRules(OF.createRules());
        return re;
    }

    /** head T9_C0(all fields) :- T9(all fields), then the given predicate or condition. */
    private static Rule rule(String id, Table fact, Object... body) {
        // Every field of the fact table is paired with var_<name>, e.g. ID/var_ID,
        // PARENT_ID/var_PARENT_ID, CR_C0/var_CR_C0. The same pairs serve head and body, so the
        // head copies the matched T9 row whole.
        List<String> all = new ArrayList<String>();
        for (Field field : fact.getFields().getField()) {
            all.add(field.getName());
            all.add("var_" + field.getName());
        }
        Rule rule = OF.createRule();
        rule.setId(id);
        Head head = OF.createHead();
        head.setPredicate(pred("T9_C0", all.toArray(new String[0])));
        rule.setHead(head);
        Body xmlBody = OF.createBody();
        xmlBody.getPredicateOrCondition().add(pred("T9", all.toArray(new String[0])));
        // Extra predicates and conditions follow the T9 predicate in the order passed.
        xmlBody.getPredicateOrCondition().addAll(Arrays.asList(body));
        rule.setBody(xmlBody);
        return rule;
    }

    /**
     * The strings alternate field then variable name. An odd count fails with
     * ArrayIndexOutOfBoundsException when the last field has no partner.
     */
    private static Predicate pred(String name, String... fieldVarPairs) {
        Predicate predicate = OF.createPredicate();
        predicate.setName(name);
        for (int i = 0; i < fieldVarPairs.length; i += 2) {
            Var var = OF.createVar();
            var.setField(fieldVarPairs[i]);
            var.setName(fieldVarPairs[i + 1]);
            predicate.getVar().add(var);
        }
        return predicate;
    }

    private static Condition condition(String var, String predicate, String operation, String value) {
        Condition condition = OF.createCondition();
        condition.setVar(var);
        condition.setPredicate(predicate);
        condition.setOperation(operation);
        // Each condition built here carries a single value.
        condition.getCondvalue().add(value);
        return condition;
    }

    /** Writes as RecExecUtil does: a JAXB fragment into XmlService's stream writer. */
    private String write(RecursiveExecutor re, String name) throws Exception {
        String path = dir.resolve(name).toString();
        XmlService xmlService = new XmlService();
        new ObjXMLWriter("com.valmeto.ilm.tdms.recexec.xmlmodel").write(re, xmlService.getXMLStreamWriter(path));
        // DDLGenerator and Main read the file by path right after, so the writers are closed
        // before returning.
        xmlService.closeStreamWriters();
        return path;
    }

    /**
     * Lists the T9 staging columns as name:type, in getColumns order, for comparison with a fixed
     * list.
     */
    private static List<String> columns(DDLGenerator generator) {
        List<String> columns = new ArrayList<String>();
        generator.getStagingTables().get("T9").getColumns()
                .forEach(c -> columns.add(c.getFieldName() + ":" + c.getFieldType()));
        return columns;
    }

    /**
     * Returns the IDs whose flag equals 1, ascending; rows with a NULL or 0 flag are left out.
     */
    private List<Integer> flagged() throws SQLException {
        List<Integer> ids = new ArrayList<Integer>();
        try (Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID FROM T9 WHERE flip_col_T9_C0 = 1 ORDER BY ID")) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }

    private int count(String sql) throws SQLException {
        // The query must return at least one row; only the first column of the first row is read.
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private void update(String sql) throws SQLException {
        try (Statement st = db.createStatement()) {
            st.executeUpdate(sql);
        }
    }
}
