package com.valmeto.ilm.tdms.recexec;

import com.valmeto.ilm.tdms.recexec.logging.Logger;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingField;
import com.valmeto.ilm.tdms.recexec.rulestore.datastructure.StagingFieldType;
import com.valmeto.ilm.tdms.recexec.sqlstore.StagingTable;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Field;
import com.valmeto.ilm.tdms.recexec.xmlmodel.ObjectFactory;
import com.valmeto.ilm.tdms.recexec.xmlmodel.RecursiveExecutor;
import com.valmeto.ilm.tdms.recexec.xmlmodel.Table;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads a recursive executor XML and writes the scripts that create and drop its staging tables,
 * one statement a line without terminator, like the other staging scripts.
 * <p>
 * Every fact table becomes a staging table with its fields (key columns copied from the source,
 * CR_* criteria columns) followed by one INTEGER flag column flip_col_&lt;rule table&gt; for each
 * rule table of that fact table. The recursive executor (Main) sets the flags; the rule tables
 * themselves are created and dropped by Main.
 */
public class DDLGenerator {

    static final String FACT_TABLE_TYPE = "fact";
    static final String RULE_TABLE_TYPE = "rule";
    static final String FLAG_FIELD_PREFIX = "flip_col_";
    static final String FLAG_FIELD_TYPE = "INTEGER";
    private static final String CRITERIA_FIELD_PREFIX = "CR_";

    private Map<String, StagingTable> stagingTables = new LinkedHashMap<String, StagingTable>();

    /**
     * Reads xmlFile and writes the create script to ddlScriptFile and the drop script to
     * dropScriptFile. The staging tables found replace those of an earlier call.
     */
    public void processre(String xmlFile, String ddlScriptFile, String dropScriptFile) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("No recursive executor XML was written, so no staging script can be made.");
        }
        RecursiveExecutor recursiveExecutor = read(xmlFile);
        Map<String, StagingTable> tables = new LinkedHashMap<String, StagingTable>();
        StringBuilder ddl = new StringBuilder();
        StringBuilder drop = new StringBuilder();
        List<Table> factTables = getTables(recursiveExecutor, FACT_TABLE_TYPE);
        List<String> factTableNames = new ArrayList<String>();
        for (Table factTable : factTables) {
            factTableNames.add(factTable.getName());
        }
        for (Table factTable : factTables) {
            StagingTable stagingTable = new StagingTable(factTable.getName());
            List<String> columnSql = new ArrayList<String>();
            for (Field field : getFields(factTable)) {
                StagingFieldType fieldType = field.getName().startsWith(CRITERIA_FIELD_PREFIX)
                        ? StagingFieldType.CRITERIA_FIELD : StagingFieldType.SOURCE_FIELD;
                stagingTable.getColumns().add(new StagingField(field.getName(), fieldType));
                columnSql.add(getColumnSql(field));
            }
            for (Table ruleTable : getTables(recursiveExecutor, RULE_TABLE_TYPE)) {
                if (factTable.getName().equals(getFactTableName(ruleTable.getName(), factTableNames))) {
                    String flagField = FLAG_FIELD_PREFIX + ruleTable.getName();
                    stagingTable.getColumns().add(new StagingField(flagField, StagingFieldType.FLAG_FIELD));
                    columnSql.add(flagField + " " + FLAG_FIELD_TYPE);
                }
            }
            tables.put(stagingTable.getName(), stagingTable);
            if (columnSql.isEmpty()) {
                // A table without key, criteria or flag columns cannot be created.
                Logger.fLogger.log(Level.WARNING, "Staging table " + stagingTable.getName()
                        + " has no columns and is left out of the scripts.");
                continue;
            }
            ddl.append("CREATE TABLE " + stagingTable.getName() + " ( " + String.join(",", columnSql) + ")\n");
            drop.append("DROP TABLE " + stagingTable.getName() + "\n");
        }
        this.stagingTables = tables;
        writeScript(ddlScriptFile, ddl);
        writeScript(dropScriptFile, drop);
    }

    /**
     * The staging tables of the last processed XML, keyed by table name, in document order.
     */
    public Map<String, StagingTable> getStagingTables() {
        return stagingTables;
    }

    static RecursiveExecutor read(String xmlFile) {
        try {
            JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
            return (RecursiveExecutor) context.createUnmarshaller().unmarshal(new File(xmlFile));
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot read recursive executor XML " + xmlFile, e);
        }
    }

    static List<Table> getTables(RecursiveExecutor recursiveExecutor, String type) {
        List<Table> tables = new ArrayList<Table>();
        if (recursiveExecutor.getTables() != null) {
            for (Table table : recursiveExecutor.getTables().getTable()) {
                if (type.equalsIgnoreCase(table.getType())) {
                    tables.add(table);
                }
            }
        }
        return tables;
    }

    static List<Field> getFields(Table table) {
        return table.getFields() == null ? new ArrayList<Field>() : table.getFields().getField();
    }

    /**
     * A rule table is named &lt;fact table&gt;_&lt;criteria group&gt;; the longest fact table name
     * that prefixes it wins. Returns null when none does.
     */
    static String getFactTableName(String ruleTableName, Collection<String> factTableNames) {
        String factTableName = null;
        for (String name : factTableNames) {
            if (ruleTableName.startsWith(name + "_")
                    && (factTableName == null || name.length() > factTableName.length())) {
                factTableName = name;
            }
        }
        return factTableName;
    }

    /**
     * "name type(size,scale)", "name type(size)" or "name type", as the XML gives size and scale.
     */
    static String getColumnSql(Field field) {
        StringBuilder builder = new StringBuilder(field.getName() + " " + field.getType());
        if (field.getSize() != null && field.getScale() != null) {
            builder.append("(" + field.getSize() + "," + field.getScale() + ")");
        } else if (field.getSize() != null) {
            builder.append("(" + field.getSize() + ")");
        }
        return builder.toString();
    }

    private static void writeScript(String scriptFile, StringBuilder script) {
        try (Writer writer = new FileWriter(scriptFile)) {
            writer.write(script.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write staging script " + scriptFile, e);
        }
    }
}
