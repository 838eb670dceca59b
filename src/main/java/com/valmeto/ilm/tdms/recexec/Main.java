/*
 * Runs the rules of a recursive executor XML as repeated INSERT ... SELECT statements on a JDBC
 * connection until a full round adds no row. main opens the connection and passes the parsed XML
 * to execute. execute indexes the fact and rule tables, turns every rule into one parameterized
 * insert through toInsert, creates the rule tables, runs the rounds and drops the tables in a
 * finally block. The insert builders share a bindings map from rule variables to aliased columns,
 * and Sql keeps each statement's parameter values in placeholder order. In DQ mode rule tables are
 * seeded first and flags are cleared after each round; otherwise flags are set once at the end.
 */
package com.valmeto.ilm.tdms.recexec;

import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.recexec.logging.Logger;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Condition;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Field;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Key;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Predicate;
import com.valmeto.ilm.tdms.recexec.xmlmodel.RecursiveExecutor;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Rule;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Table;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Var;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * The recursive executor (bin/recexec). It evaluates the rules of a recursive executor XML as SQL
 * on the staging database until no rule adds a row.
 * <p>
 * Arguments: driver url user password xml [EXISTS|IN] [DQ], the password encrypted with
 * PDMDSStringEncryptorUtil as the workflows pass it.
 * <ul>
 * <li>Each rule "head :- body" becomes INSERT INTO head SELECT DISTINCT ... FROM the body
 * predicates, joined on their shared variables, with the conditions as WHERE terms and new rows
 * only. A body predicate that binds no variable used elsewhere is a semi-join, written as
 * EXISTS, or as IN with the IN join type when it joins on a single column.</li>
 * <li>Rule tables are created at the start and dropped at the end.</li>
 * <li>Qualification: when nothing more is added, each fact table's flag column
 * flip_col_&lt;rule table&gt; is set to 1 for its rows in that rule table.</li>
 * <li>DQ: after every round the rows found lose that flag (set to NULL), in the fact table and in
 * the copies held by its rule tables, so a lost flag cascades to children in the next round. A
 * rule table that a rule body reads starts with the fact rows that already lack a flag.</li>
 * </ul>
 */
public class Main {

    private static final String DQ_MODE = "DQ";
    private static final String IN_JOIN_TYPE = "IN";
    /**
     * Operators that condition accepts with values; != is sent to the database as <>.
     */
    private static final Set<String> COMPARISONS = new HashSet<String>(
            Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">="));
    /**
     * Matched anywhere in the type name and in any case, so VARCHAR, NCHAR and CLOB all count as
     * text.
     */
    private static final Pattern TEXT_TYPE = Pattern.compile("(?i)CHAR|TEXT|CLOB|STRING|GRAPHIC");

    private final Connection connection;
    private final boolean inJoin;
    private final boolean dqMode;
    private final Map<String, Table> factTables = new LinkedHashMap<String, Table>();
    private final Map<String, Table> ruleTables = new LinkedHashMap<String, Table>();
    /**
     * Maps a rule table name to the longest fact table name that prefixes it, or to null when none
     * does; headMatch and the flag steps find the fact table through it.
     */
    private final Map<String, String> factTableOfRuleTable = new HashMap<String, String>();

    Main(Connection connection, String joinType, boolean dqMode) {
        this.connection = connection;
        // Any join type other than IN, including the default EXISTS, makes semi-joins be written
        // as EXISTS.
        this.inJoin = IN_JOIN_TYPE.equalsIgnoreCase(joinType);
        this.dqMode = dqMode;
    }

    public static void main(String[] args) throws Exception {
        // Five fixed arguments and two optional ones; DQ is read only as the seventh argument, so
        // a join type must be given to use DQ.
        if (args.length < 5 || args.length > 7) {
            Logger.fLogger.log(Level.SEVERE,
                    "Invalid number of arguments for the recursive executor, expected: driver url user password xml [EXISTS|IN] [DQ]");
            throw new IllegalArgumentException();
        }
        String xml = args[4];
        String joinType = args.length > 5 ? args[5] : "EXISTS";
        boolean dq = args.length > 6 && DQ_MODE.equalsIgnoreCase(args[6]);
        try {
            // Loads the JDBC driver class named by the first argument before the connection is
            // requested.
            Class.forName(args[0]);
            try (Connection connection = DriverManager.getConnection(args[1], args[2],
                    PDMDSStringEncryptorUtil.decrypt(args[3]))) {
                // Try-with-resources closes the connection whether execute returns or throws.
                new Main(connection, joinType, dq).execute(DDLGenerator.read(xml));
            }
        } catch (Exception e) {
            Logger.fLogger.log(Level.SEVERE, "Error in recursive execution of " + xml, e);
            throw e;
        }
    }

    void execute(RecursiveExecutor recursiveExecutor) throws SQLException {
        for (Table table : DDLGenerator.getTables(recursiveExecutor, DDLGenerator.FACT_TABLE_TYPE)) {
            factTables.put(table.getName(), table);
        }
        for (Table table : DDLGenerator.getTables(recursiveExecutor, DDLGenerator.RULE_TABLE_TYPE)) {
            ruleTables.put(table.getName(), table);
            factTableOfRuleTable.put(table.getName(),
                    DDLGenerator.getFactTableName(table.getName(), factTables.keySet()));
        }
        List<Rule> rules = recursiveExecutor.getRules() == null ? new ArrayList<Rule>()
                : recursiveExecutor.getRules().getRule();
        List<Sql> inserts = new ArrayList<Sql>();
        Set<String> readTables = new HashSet<String>();
        // Every insert is built before any table is created, so a rule that cannot be translated
        // stops the run before the database is touched. readTables collects the predicate names
        // used in bodies; DQ seeding fills only the rule tables named there.
        for (Rule rule : rules) {
            inserts.add(toInsert(rule));
            for (Object element : rule.getBody().getPredicateOrCondition()) {
                if (element instanceof Predicate) {
                    readTables.add(((Predicate) element).getName());
                }
            }
        }

        createRuleTables();
        // From here on the rule tables are dropped in finally whether the rounds succeed or throw.
        try {
            if (dqMode) {
                seedRuleTables(readTables);
            }
            int rounds = 0;
            int added;
            // Inserts run in rule order, so a row added by one rule is already visible to later
            // rules in the same round. Each insert adds only rows missing from its head, so the
            // loop ends after the first round that adds nothing, which is at least one round.
            do {
                added = 0;
                for (Sql insert : inserts) {
                    added += insert.executeUpdate(connection);
                }
                // Flags are cleared after the whole round, so rows found in this round lose their
                // flag before the next round's inserts run.
                if (dqMode) {
                    clearFlags();
                }
                rounds++;
                Logger.fLogger.log(Level.FINE, "Round " + rounds + " added " + added + " row(s).");
            } while (added > 0);
            // Without DQ the flags are set once, from the final contents of the rule tables.
            if (!dqMode) {
                setFlags();
            }
            Logger.fLogger.log(Level.INFO, rules.size() + " rule(s) evaluated in " + rounds + " round(s).");
        } finally {
            dropRuleTables();
        }
    }

    /**
     * INSERT INTO head (fields) SELECT DISTINCT ... FROM body WHERE joins, conditions, semi-joins
     * AND NOT EXISTS (the same key in head).
     */
    private Sql toInsert(Rule rule) {
        Predicate head = rule.getHead().getPredicate();
        List<Predicate> predicates = new ArrayList<Predicate>();
        List<Condition> conditions = new ArrayList<Condition>();
        for (Object element : rule.getBody().getPredicateOrCondition()) {
            if (element instanceof Predicate) {
                predicates.add((Predicate) element);
            } else {
                conditions.add((Condition) element);
            }
        }
        // A rule needs a table to select from, so a body made only of conditions is refused.
        if (predicates.isEmpty()) {
            throw new IllegalArgumentException("Rule " + rule.getId() + " has no body predicate.");
        }
        // Head variables cannot be hidden inside a semi-join, because their values must be
        // selected.
        Set<String> headVars = new HashSet<String>();
        for (Var var : head.getVar()) {
            headVars.add(var.getName());
        }
        // Counts the body predicates each variable appears in; a variable repeated inside one
        // predicate counts once there, because varNames returns a set.
        Map<String, Integer> predicateCount = new HashMap<String, Integer>();
        for (Predicate predicate : predicates) {
            for (String name : varNames(predicate)) {
                predicateCount.merge(name, 1, Integer::sum);
            }
        }

        // Joined predicates go to FROM and bind variables; the others are semi-joins.
        Map<String, String> bindings = new HashMap<String, String>();
        List<String> from = new ArrayList<String>();
        List<Sql> where = new ArrayList<Sql>();
        boolean[] semi = new boolean[predicates.size()];
        // Example for anc(X,Z) :- parent(X,Y), anc(Y,Z): p0 binds X and Y. p1 is not a semi-join,
        // because Z is a head variable, so it is joined: it adds p1.<Y field> = p0.<Y field> to
        // WHERE and binds Z. The first predicate is never a semi-join, so FROM is never empty.
        for (int i = 0; i < predicates.size(); i++) {
            Predicate predicate = predicates.get(i);
            semi[i] = i > 0 && isSemiJoin(predicate, bindings, headVars, predicateCount);
            if (semi[i]) {
                continue;
            }
            from.add(predicate.getName() + " " + alias(i));
            for (Var var : predicate.getVar()) {
                String column = alias(i) + "." + var.getField();
                // The first column met for a variable binds it; every later occurrence, even in
                // the same predicate, becomes an equality with that column.
                String bound = bindings.get(var.getName());
                if (bound == null) {
                    bindings.put(var.getName(), column);
                } else {
                    where.add(new Sql().append(column + " = " + bound));
                }
            }
        }

        List<List<Condition>> semiConditions = new ArrayList<List<Condition>>();
        for (int i = 0; i < predicates.size(); i++) {
            semiConditions.add(new ArrayList<Condition>());
        }
        // A condition belongs to the first predicate whose name matches the condition's predicate
        // name and that holds its variable.
        for (Condition condition : conditions) {
            int owner = -1;
            for (int i = 0; i < predicates.size() && owner < 0; i++) {
                if (predicates.get(i).getName().equals(condition.getPredicate())
                        && field(predicates.get(i), condition.getVar()) != null) {
                    owner = i;
                }
            }
            // Failing that, an unbound variable is looked for in the semi-join predicates, since
            // their variables are never bound in the outer query.
            if (owner < 0 && bindings.get(condition.getVar()) == null) {
                for (int i = 0; i < predicates.size() && owner < 0; i++) {
                    if (semi[i] && field(predicates.get(i), condition.getVar()) != null) {
                        owner = i;
                    }
                }
            }
            // A semi-join's conditions go inside its subquery. The others apply to the owner's
            // column or, when there is no owner, to the column the variable is bound to.
            if (owner >= 0 && semi[owner]) {
                semiConditions.get(owner).add(condition);
            } else if (owner >= 0) {
                where.add(condition(alias(owner) + "." + field(predicates.get(owner), condition.getVar()), condition, predicates));
            } else if (bindings.get(condition.getVar()) != null) {
                where.add(condition(bindings.get(condition.getVar()), condition, predicates));
            } else {
                throw new IllegalArgumentException("Rule " + rule.getId() + ": condition variable "
                        + condition.getVar() + " is not bound.");
            }
        }
        // Semi-joins are added after all conditions; each Sql piece brings its own parameters, so
        // the parameter order still follows the text.
        for (int i = 0; i < predicates.size(); i++) {
            if (semi[i]) {
                where.add(semiJoin(i, predicates.get(i), bindings, semiConditions.get(i)));
            }
        }

        List<String> headFields = new ArrayList<String>();
        List<String> selected = new ArrayList<String>();
        // Every head variable must be bound by a joined predicate; the head fields receive the
        // bound columns in head order.
        for (Var var : head.getVar()) {
            String bound = bindings.get(var.getName());
            if (bound == null) {
                throw new IllegalArgumentException("Rule " + rule.getId() + ": head variable "
                        + var.getName() + " is not bound.");
            }
            headFields.add(var.getField());
            selected.add(bound);
        }
        where.add(new Sql().append("NOT EXISTS (SELECT 1 FROM " + head.getName() + " hx WHERE "
                + headMatch(head, bindings) + ")"));

        // The NOT EXISTS term is always present, so WHERE is never empty; appending the pieces in
        // list order keeps parameters aligned with their placeholders.
        Sql insert = new Sql().append("INSERT INTO " + head.getName() + " (" + String.join(", ", headFields)
                + ") SELECT DISTINCT " + String.join(", ", selected) + " FROM " + String.join(", ", from)
                + " WHERE ");
        for (int i = 0; i < where.size(); i++) {
            insert.append(i == 0 ? "" : " AND ").append(where.get(i));
        }
        Logger.fLogger.log(Level.FINE, rule.getId() + ": " + insert.text);
        return insert;
    }

    /**
     * A predicate whose unbound variables appear nowhere else (head or other predicates) only
     * tests for existence.
     */
    private static boolean isSemiJoin(Predicate predicate, Map<String, String> bindings, Set<String> headVars,
            Map<String, Integer> predicateCount) {
        // Example: for r(K) :- f(K), g(K,W), with W used nowhere else, K is already bound by f
        // when g is checked, and W is neither a head variable nor counted twice, so g becomes a
        // semi-join.
        for (Var var : predicate.getVar()) {
            if (!bindings.containsKey(var.getName())
                    && (headVars.contains(var.getName()) || predicateCount.get(var.getName()) > 1)) {
                return false;
            }
        }
        return true;
    }

    private Sql semiJoin(int index, Predicate predicate, Map<String, String> bindings, List<Condition> conditions) {
        String alias = alias(index);
        Map<String, String> local = new HashMap<String, String>();
        List<String> innerColumns = new ArrayList<String>();
        List<String> outerColumns = new ArrayList<String>();
        List<Sql> inner = new ArrayList<Sql>();
        // Variables bound outside correlate the subquery with the outer query; a repeated variable
        // local to this predicate gives an inner equality with its first column.
        for (Var var : predicate.getVar()) {
            String column = alias + "." + var.getField();
            if (bindings.containsKey(var.getName())) {
                innerColumns.add(column);
                outerColumns.add(bindings.get(var.getName()));
            } else if (local.containsKey(var.getName())) {
                inner.add(new Sql().append(column + " = " + local.get(var.getName())));
            } else {
                local.put(var.getName(), column);
            }
        }
        for (Condition condition : conditions) {
            inner.add(condition(alias + "." + field(predicate, condition.getVar()), condition, Arrays.asList(predicate)));
        }
        Sql sql = new Sql();
        // IN needs exactly one correlated column; with none or several, EXISTS is used. Example
        // with IN and a shared K: p0.k IN (SELECT p1.k FROM g p1).
        if (inJoin && innerColumns.size() == 1) {
            sql.append(outerColumns.get(0) + " IN (SELECT " + innerColumns.get(0) + " FROM "
                    + predicate.getName() + " " + alias);
        } else {
            sql.append("EXISTS (SELECT 1 FROM " + predicate.getName() + " " + alias);
            for (int i = 0; i < innerColumns.size(); i++) {
                // Correlation terms go to the front, ahead of local equalities and conditions.
                // With no correlated column, the EXISTS tests only whether the table has a
                // matching row.
                inner.add(i, new Sql().append(innerColumns.get(i) + " = " + outerColumns.get(i)));
            }
        }
        for (int i = 0; i < inner.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(inner.get(i));
        }
        return sql.append(")");
    }

    private Sql condition(String column, Condition condition, List<Predicate> predicates) {
        String operation = condition.getOperation() == null ? ""
                : condition.getOperation().trim().toUpperCase(Locale.ROOT);
        List<String> values = condition.getCondvalue();
        // IS accepts NULL or NOT NULL and IS NOT accepts only NULL, each as a single value written
        // into the text; anything else falls through to the exception.
        if (operation.equals("IS") || operation.equals("IS NOT")) {
            String value = values.size() == 1 ? values.get(0).trim().toUpperCase(Locale.ROOT) : "";
            if (value.equals("NULL") || (operation.equals("IS") && value.equals("NOT NULL"))) {
                return new Sql().append(column + " " + operation + " " + value);
            }
        } else if (COMPARISONS.contains(operation) && !values.isEmpty()) {
            operation = operation.equals("!=") ? "<>" : operation;
            Sql sql = new Sql();
            // Several values turn = into IN and <> into NOT IN, with one placeholder per value: !=
            // with 1 and 2 gives col NOT IN (?, ?) with parameters 1L and 2L. Other operators with
            // several values are refused.
            if (values.size() == 1) {
                sql.append(column + " " + operation + " ?");
            } else if (operation.equals("=") || operation.equals("<>")) {
                sql.append(column + (operation.equals("=") ? " IN (" : " NOT IN (")
                        + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")");
            } else {
                throw new IllegalArgumentException("Condition " + operation + " takes one value: " + values);
            }
            // Values are typed from the XML field type, so they compare as that column's type.
            String type = fieldType(predicates, condition.getVar());
            for (String value : values) {
                sql.params.add(toParameter(value, type));
            }
            return sql;
        }
        throw new IllegalArgumentException("Unsupported condition: " + condition.getVar() + " "
                + condition.getOperation() + " " + values);
    }

    /**
     * The XML type of the field that varName stands for in the first of the predicates that holds
     * it, or null when no table of the XML gives one.
     */
    private String fieldType(List<Predicate> predicates, String varName) {
        for (Predicate predicate : predicates) {
            // A fact table wins when a name is both; a predicate naming neither is skipped.
            Table table = factTables.containsKey(predicate.getName()) ? factTables.get(predicate.getName())
                    : ruleTables.get(predicate.getName());
            if (table == null) {
                continue;
            }
            String fieldName = field(predicate, varName);
            for (Field field : DDLGenerator.getFields(table)) {
                if (field.getName().equals(fieldName)) {
                    return field.getType();
                }
            }
        }
        return null;
    }

    private static Object toParameter(String value, String type) {
        // A text column compares as text, so a code such as 007 keeps its leading zeros.
        if (type != null && TEXT_TYPE.matcher(type).find()) {
            return value;
        }
        // A non-text or unknown type tries Long, then BigDecimal, then keeps the original string:
        // 42 gives 42L, 1.50 gives BigDecimal 1.50 and abc stays abc. Numbers are parsed after
        // trimming; text values pass untrimmed.
        String trimmed = value.trim();
        try {
            return Long.valueOf(trimmed);
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(trimmed);
            } catch (NumberFormatException e2) {
                return value;
            }
        }
    }

    /**
     * Matches a candidate row with a row already in the head table on the key of the head's fact
     * table, or on all head fields when the key is not in the head.
     */
    private String headMatch(Predicate head, Map<String, String> bindings) {
        // A head that is not a rule table is taken as a fact table. A rule table without a fact
        // table maps to null, so no table is found and all head fields are matched.
        String factTable = factTableOfRuleTable.containsKey(head.getName())
                ? factTableOfRuleTable.get(head.getName()) : head.getName();
        Table table = factTables.get(factTable);
        List<String> keys = table == null ? new ArrayList<String>() : keys(table);
        List<String> terms = new ArrayList<String>();
        for (String key : keys) {
            for (Var var : head.getVar()) {
                if (var.getField().equals(key)) {
                    // Primary key columns are compared plainly; a key made of all non-flag columns
                    // may hold NULL, so it is compared null-safe.
                    terms.add(match("hx." + key, bindings.get(var.getName()), !hasPrimaryKeys(table)));
                    break;
                }
            }
        }
        // Example: fact EMP with primary key ID and head EMP_G1(ID, NAME) gives hx.ID = p0.ID; if
        // the head lacked ID, every head field would be compared null-safe.
        if (keys.isEmpty() || terms.size() != keys.size()) {
            terms.clear();
            for (Var var : head.getVar()) {
                terms.add(match("hx." + var.getField(), bindings.get(var.getName()), true));
            }
        }
        return String.join(" AND ", terms);
    }

    /**
     * Uses the same column SQL as the staging script, so each rule table gets the types its XML
     * fields give.
     */
    private void createRuleTables() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (Table table : ruleTables.values()) {
                List<String> columns = new ArrayList<String>();
                for (Field field : DDLGenerator.getFields(table)) {
                    columns.add(DDLGenerator.getColumnSql(field));
                }
                try {
                    // Left over by an earlier run that did not finish.
                    statement.execute("DROP TABLE " + table.getName());
                } catch (SQLException e) {
                    Logger.fLogger.log(Level.FINE, "No earlier rule table " + table.getName());
                }
                statement.execute("CREATE TABLE " + table.getName() + " ( " + String.join(",", columns) + ")");
            }
        }
    }

    /**
     * Each table gets its own statement, and a failed drop is only logged, so every rule table is
     * tried and an exception from the rounds is what propagates.
     */
    private void dropRuleTables() {
        for (Table table : ruleTables.values()) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("DROP TABLE " + table.getName());
            } catch (SQLException e) {
                Logger.fLogger.log(Level.WARNING, "Cannot drop rule table " + table.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Fills only rule tables that some rule body reads and that have a fact table. The rule
     * table's field names are selected from the fact table under the same names, for each row in
     * which any fact flag column is NULL. Flag columns come from the fact table's XML fields, so
     * when it lists none, nothing is seeded.
     */
    private void seedRuleTables(Set<String> readTables) throws SQLException {
        for (Table ruleTable : ruleTables.values()) {
            Table factTable = factTables.get(factTableOfRuleTable.get(ruleTable.getName()));
            if (!readTables.contains(ruleTable.getName()) || factTable == null) {
                continue;
            }
            List<String> flagsNull = new ArrayList<String>();
            for (String flag : flagFields(factTable)) {
                flagsNull.add(flag + " IS NULL");
            }
            if (flagsNull.isEmpty()) {
                continue;
            }
            List<String> columns = new ArrayList<String>();
            for (Field field : DDLGenerator.getFields(ruleTable)) {
                columns.add(field.getName());
            }
            String fields = String.join(", ", columns);
            new Sql().append("INSERT INTO " + ruleTable.getName() + " (" + fields + ") SELECT " + fields + " FROM "
                    + factTable.getName() + " WHERE " + String.join(" OR ", flagsNull)).executeUpdate(connection);
        }
    }

    /**
     * Sets flip_col_<rule table> to 1 on each fact row whose key appears in that rule table, e.g.
     * UPDATE EMP SET flip_col_EMP_G1 = ? WHERE EXISTS (SELECT 1 FROM EMP_G1 rx WHERE rx.ID =
     * EMP.ID) with parameter 1; other rows keep their value.
     */
    private void setFlags() throws SQLException {
        for (Table ruleTable : ruleTables.values()) {
            Table factTable = factTables.get(factTableOfRuleTable.get(ruleTable.getName()));
            if (factTable == null) {
                Logger.fLogger.log(Level.WARNING, "Rule table " + ruleTable.getName() + " has no fact table.");
                continue;
            }
            Sql update = new Sql().append("UPDATE " + factTable.getName() + " SET " + DDLGenerator.FLAG_FIELD_PREFIX
                    + ruleTable.getName() + " = ? WHERE EXISTS (SELECT 1 FROM " + ruleTable.getName() + " rx WHERE "
                    + keyMatch(factTable, factTable.getName()) + ")");
            update.params.add(1);
            int flagged = update.executeUpdate(connection);
            Logger.fLogger.log(Level.INFO, factTable.getName() + ": " + flagged + " row(s) flagged for "
                    + ruleTable.getName());
        }
    }

    /**
     * For each rule table, its flag is cleared on the fact rows whose key it holds, and likewise
     * in every rule table of the same fact table whose XML lists that flag column.
     */
    private void clearFlags() throws SQLException {
        for (Table ruleTable : ruleTables.values()) {
            String factTableName = factTableOfRuleTable.get(ruleTable.getName());
            Table factTable = factTables.get(factTableName);
            if (factTable == null) {
                continue;
            }
            String flag = DDLGenerator.FLAG_FIELD_PREFIX + ruleTable.getName();
            List<Table> targets = new ArrayList<Table>();
            targets.add(factTable);
            for (Table other : ruleTables.values()) {
                if (factTableName.equals(factTableOfRuleTable.get(other.getName()))
                        && flagFields(other).contains(flag)) {
                    targets.add(other);
                }
            }
            for (Table target : targets) {
                String sql = "UPDATE " + target.getName() + " SET " + flag + " = NULL WHERE " + flag + " IS NOT NULL";
                // In the rule table itself every row is a found row, so all its non-null flags are
                // cleared without a key test.
                if (target != ruleTable) {
                    sql += " AND EXISTS (SELECT 1 FROM " + ruleTable.getName() + " rx WHERE "
                            + keyMatch(factTable, target.getName()) + ")";
                }
                new Sql().append(sql).executeUpdate(connection);
            }
        }
    }

    /**
     * Example for a fact table without a primary key whose fields are A, B and flip_col_X, with
     * target T: (rx.A = T.A OR (rx.A IS NULL AND T.A IS NULL)) AND the same term for B.
     */
    private String keyMatch(Table factTable, String target) {
        List<String> terms = new ArrayList<String>();
        for (String key : keys(factTable)) {
            terms.add(match("rx." + key, target + "." + key, !hasPrimaryKeys(factTable)));
        }
        return String.join(" AND ", terms);
    }

    /**
     * The primary key columns, or all columns but the flags when there is no primary key.
     */
    private static List<String> keys(Table table) {
        List<String> keys = new ArrayList<String>();
        if (hasPrimaryKeys(table)) {
            for (Key key : table.getPrimarykeys().getKey()) {
                keys.add(key.getName());
            }
        } else {
            for (Field field : DDLGenerator.getFields(table)) {
                if (!field.getName().startsWith(DDLGenerator.FLAG_FIELD_PREFIX)) {
                    keys.add(field.getName());
                }
            }
        }
        return keys;
    }

    private static boolean hasPrimaryKeys(Table table) {
        return table != null && table.getPrimarykeys() != null && !table.getPrimarykeys().getKey().isEmpty();
    }

    private static List<String> flagFields(Table table) {
        List<String> flags = new ArrayList<String>();
        for (Field field : DDLGenerator.getFields(table)) {
            if (field.getName().startsWith(DDLGenerator.FLAG_FIELD_PREFIX)) {
                flags.add(field.getName());
            }
        }
        return flags;
    }

    /**
     * Example: match("hx.ID", "p0.ID", true) gives (hx.ID = p0.ID OR (hx.ID IS NULL AND p0.ID IS
     * NULL)), so two NULLs count as equal.
     */
    private static String match(String left, String right, boolean nullSafe) {
        return nullSafe ? "(" + left + " = " + right + " OR (" + left + " IS NULL AND " + right + " IS NULL))"
                : left + " = " + right;
    }

    private static Set<String> varNames(Predicate predicate) {
        Set<String> names = new HashSet<String>();
        for (Var var : predicate.getVar()) {
            names.add(var.getName());
        }
        return names;
    }

    /**
     * Returns the field of varName's first occurrence, or null when the predicate lacks it;
     * toInsert reads null as "not in this predicate".
     */
    private static String field(Predicate predicate, String varName) {
        for (Var var : predicate.getVar()) {
            if (var.getName().equals(varName)) {
                return var.getField();
            }
        }
        return null;
    }

    /**
     * Aliases follow body position, so p0 is the first predicate; a semi-join subquery uses its
     * own index, which never appears in the outer FROM.
     */
    private static String alias(int index) {
        return "p" + index;
    }

    /**
     * SQL text with its parameter values in placeholder order.
     */
    private static final class Sql {
        private final StringBuilder text = new StringBuilder();
        private final List<Object> params = new ArrayList<Object>();

        Sql append(String sql) {
            text.append(sql);
            return this;
        }

        /**
         * Appending another Sql brings its parameters along, so they stay in placeholder order as
         * long as pieces are appended in text order.
         */
        Sql append(Sql sql) {
            text.append(sql.text);
            params.addAll(sql.params);
            return this;
        }

        /**
         * Prepares a new statement on each call, binds parameters 1-based with setObject, leaving
         * their SQL types to the driver, and returns the update count.
         */
        int executeUpdate(Connection connection) throws SQLException {
            try (PreparedStatement statement = connection.prepareStatement(text.toString())) {
                for (int i = 0; i < params.size(); i++) {
                    statement.setObject(i + 1, params.get(i));
                }
                return statement.executeUpdate();
            }
        }
    }
}
