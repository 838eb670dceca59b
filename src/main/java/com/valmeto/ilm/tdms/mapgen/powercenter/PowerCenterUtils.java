/*
 * Translates between the mapping compiler's algebra (types, data sources, expression trees, joins
 * and lookups) and the PowerCenter SDK's field, connection and expression-text forms. All state
 * lives in lookup tables that the static initializer fills once at class load, so every method is
 * a stateless static helper. For most data source kinds there is a native-name-to-Type map, a
 * Type-to-native-name map and a set of listed names, and the type methods choose among them with a
 * switch on DataSourceType. Expression methods walk an Expression tree recursively through
 * createExprRec, appending PowerCenter syntax to one shared StringBuilder and recording referenced
 * column names in a caller-supplied set. Connection helpers copy a Datasource's properties and
 * names into a ConnectionInfo, and addExtentionsToConnectionInfo layers extra properties onto one
 * such as createConnectionInfo returns.
 */
package com.valmeto.ilm.tdms.mapgen.powercenter;

import com.valmeto.ilm.tdms.mapgen.bean.UDTObject;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LookupOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.VariableExpression;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.utils.UDTUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.ShortCut;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformField;
import com.valmeto.powercenter.sdk.mapfwk.powercentercompatibility.PowerCenterCompatibilityFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.log4j.BasicConfigurator;

/**
 * Helpers for building PowerCenter SDK objects, type translations and expressions
 * from the abstractions in com.valmeto.ilm.tdms.mapgen.compiler.algebra.
 */
public class PowerCenterUtils {

    /**
     * Keys are lowercase algebra function names and values are the PowerCenter names that
     * createExprRec writes in call form, NAME(arg1, arg2, ...); for example "cond" is written as
     * IIF(...) and "regex_match" as Reg_Match(...).
     */
    private final static Map<String, String> PREFIX_FUNCTIONS;
    /**
     * Keys are algebra binary operators and values are the PowerCenter operators written between
     * two parenthesised operands; the algebra's "<>" is the only symbolic operator rewritten,
     * becoming "!=", while "or" and "and" are uppercased.
     */
    private final static Map<String, String> INFIX_FUNCTIONS;

    /**
     * PowerCenter transformation type names mapped to algebra types; createTypeFromPCType resolves
     * names through it, getPCTypes exposes its keys, and getTypeStr is its inverse for the twelve
     * base types.
     */
    private final static Map<String, Type> PC_TYPE_MAP;

    /**
     * Each data source below has the same three tables: a public native-name-to-Type map used by
     * createType, a private Type-to-native-name map used by getNativeType, and a private set of
     * names returned by getSupportedTypes; the three are filled separately in the static block, so
     * adding a native type means editing each of them.
     */
    public final static Map<String, Type> FLATFILE_TYPE_MAP;
    /**
     * Several algebra types share one flat-file name here: REAL and DOUBLE both become "double",
     * SMALLINT and INTEGER become "int", and all four character types become "string".
     */
    private final static Map<Type, String> FLATFILE_REVERSE_TYPE_MAP;
    private final static Set<String> FLATFILE_GOOD_TYPES;

    public final static Map<String, Type> ORACLE_TYPE_MAP;
    private final static Map<Type, String> ORACLE_REVERSE_TYPE_MAP;
    private final static Set<String> ORACLE_GOOD_TYPES;

    public final static Map<String, Type> MSSQL_TYPE_MAP;
    private final static Map<Type, String> MSSQL_REVERSE_TYPE_MAP;
    private final static Set<String> MSSQL_GOOD_TYPES;

    public final static Map<String, Type> ODBC_TYPE_MAP;
    private final static Map<Type, String> ODBC_REVERSE_TYPE_MAP;
    private final static Set<String> ODBC_GOOD_TYPES;

    public final static Map<String, Type> TERADATA_TYPE_MAP;
    private final static Map<Type, String> TERADATA_REVERSE_TYPE_MAP;
    private final static Set<String> TERADATA_GOOD_TYPES;

    public final static Map<String, Type> SAP_TYPE_MAP;
    private final static Map<Type, String> SAP_REVERSE_TYPE_MAP;
    private final static Set<String> SAP_GOOD_TYPES;

    public final static Map<String, Type> DB2_TYPE_MAP;
    private final static Map<Type, String> DB2_REVERSE_TYPE_MAP;
    private final static Set<String> DB2_GOOD_TYPES;

    public final static Map<String, Type> SYBASE_TYPE_MAP;
    private final static Map<Type, String> SYBASE_REVERSE_TYPE_MAP;
    private final static Set<String> SYBASE_GOOD_TYPES;

    public final static Map<String, Type> NETEZZA_TYPE_MAP;
    private final static Map<Type, String> NETEZZA_REVERSE_TYPE_MAP;
    private final static Set<String> NETEZZA_GOOD_TYPES;

    public final static Map<String, Type> SALESFORCE_TYPE_MAP;
    private final static Map<Type, String> SALESFORCE_REVERSE_TYPE_MAP;
    private final static Set<String> SALESFORCE_GOOD_TYPES;

    public final static Map<String, Type> SAS_TYPE_MAP;
    private final static Map<Type, String> SAS_REVERSE_TYPE_MAP;
    private final static Set<String> SAS_GOOD_TYPES;

    public final static Map<String, Type> INFORMIX_TYPE_MAP;
    private final static Map<Type, String> INFORMIX_REVERSE_TYPE_MAP;
    private final static Set<String> INFORMIX_GOOD_TYPES;

    /**
     * Stable integer codes for data source kinds, read by SourceTargetTypeToInt; kinds absent from
     * this map, such as the Teradata loader variants or the PowerExchange kinds, have no code.
     */
    private final static Map<DataSourceType, Integer> STT_TO_INT_MAP;
    /**
     * Inverse of STT_TO_INT_MAP, built by flipping its entries; because every code in that map is
     * distinct, the inversion loses nothing and each code maps back to exactly one kind.
     */
    private final static Map<Integer, DataSourceType> INT_TO_STT_MAP;

    /**
     * PowerExchange type maps, consulted only by createType for the matching PWX_* data source
     * kinds; none of these kinds has a reverse map or a supported-type set.
     */
    public final static Map<String, Type> PWX_SEQ_NRDB2_TYPE_MAP;
    public final static Map<String, Type> PWX_DATACOM_NRDB2_TYPE_MAP;
    public final static Map<String, Type> PWX_IDMS_NRDB2_TYPE_MAP;
    public final static Map<String, Type> PWX_IMS_NRDB2_TYPE_MAP;
    public final static Map<String, Type> PWX_ADABAS_NRDB2_TYPE_MAP;
    public final static Map<String, Type> PWX_VSAM_NRDB2_TYPE_MAP;

    /**
     * PowerExchange extract-style maps; createType retries PWX_VSAM and PWX_SEQ lookups in
     * lowercase, but PWX_IMS lookups are exact-case only.
     */
    public final static Map<String, Type> PWX_IMS;
    public final static Map<String, Type> PWX_VSAM;
    public final static Map<String, Type> PWX_SEQ;

    /**
     * Names of the eight fixed system fields for the Salesforce source; unlike the other tables it
     * is a plain HashSet rather than an unmodifiable wrapper, so callers can change it.
     */
    public final static Set<String> SFDC_SYSTEM_FIELDS;

    /**
     * Union of every forward native-type map, filled by repeated putAll calls in the order the
     * maps are built, so for a name used by several sources the last map wins; "number" is first
     * put as DECIMAL by the flat-file map and then overwritten with DOUBLE by the Oracle map,
     * which is what getPCType returns.
     */
    private final static Map<String, Type> NATIVE_TO_PC_TYPE_MAP = new HashMap<String, Type>();

    static {
        // One scratch map is refilled for each table and then wrapped unmodifiable; a fresh
        // HashMap is created before each reuse so an earlier wrapped table never sees later puts.
        Map<String, String> temp = new HashMap<String, String>();

        // Translation of function names
        temp.put("abs", "ABS");
        temp.put("count", "COUNT");
        temp.put("sum", "SUM");
        temp.put("avg", "AVG");
        temp.put("max", "MAX");
        temp.put("min", "MIN");
        temp.put("to_char", "To_Char");
        temp.put("cond", "IIF");
        temp.put("isnull", "ISNULL");
        temp.put("concat", "concat");
        temp.put("rtrim", "RTrim");
        temp.put("not", "NOT");
        temp.put("regex_match", "Reg_Match");
        temp.put("in", "in");
        temp.put("is_spaces", "is_spaces");

        PREFIX_FUNCTIONS = Collections.unmodifiableMap(temp);

        temp = new HashMap<String, String>();

        temp.put("+", "+");
        temp.put("*", "*");
        temp.put("-", "-");
        temp.put("/", "/");
        temp.put("=", "=");
        temp.put("<>", "!=");
        temp.put("<", "<");
        temp.put(">", ">");
        temp.put("<=", "<=");
        temp.put(">=", ">=");
        temp.put("or", "OR");
        temp.put("and", "AND");

        INFIX_FUNCTIONS = Collections.unmodifiableMap(temp);

        Map<String, Type> tMap = new HashMap<String, Type>();

        // Translation of types from PC format to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("binary", Type.BINARY);
        tMap.put("date/time", Type.DATETIME);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("double", Type.DOUBLE);
        tMap.put("integer", Type.INTEGER);
        tMap.put("nstring", Type.NSTRING);
        tMap.put("ntext", Type.NTEXT);
        tMap.put("real", Type.REAL);
        tMap.put("small integer", Type.SMALLINT);
        tMap.put("string", Type.STRING);
        tMap.put("text", Type.TEXT);

        // getTypeStr returns exactly these key strings, so the two must be changed together for
        // round trips such as INTEGER to "integer" and back to work.
        PC_TYPE_MAP = Collections.unmodifiableMap(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from flat file style to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("datetime", Type.DATETIME);
        tMap.put("int", Type.INTEGER);
        tMap.put("nstring", Type.NSTRING);
        tMap.put("double", Type.DOUBLE);
        tMap.put("number", Type.DECIMAL);
        tMap.put("string", Type.STRING);

        FLATFILE_TYPE_MAP = Collections.unmodifiableMap(tMap);
        // Copying into the merged map happens right after each source map is finished, so the
        // order of these blocks decides which type wins when two sources share a native name.
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        Map<Type, String> rtMap = new HashMap<Type, String>();

        rtMap.put(Type.STRING, "string");
        rtMap.put(Type.DATETIME, "datetime");
        rtMap.put(Type.DOUBLE, "double");
        rtMap.put(Type.DECIMAL, "number");
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.INTEGER, "int");
        rtMap.put(Type.REAL, "double");
        rtMap.put(Type.SMALLINT, "int");
        rtMap.put(Type.NSTRING, "string");
        rtMap.put(Type.NTEXT, "string");
        rtMap.put(Type.TEXT, "string");

        FLATFILE_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        // getSupportedTypes sorts a copy of this set, so the order of adds here does not matter.
        Set<String> tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("datetime");
        tSet.add("int");
        tSet.add("nstring");
        tSet.add("double");
        tSet.add("number");
        tSet.add("string");

        FLATFILE_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from ORACLE format to TDMS IR
        tMap.put("blob", Type.BINARY);
        tMap.put("char", Type.STRING);
        tMap.put("clob", Type.TEXT);
        tMap.put("date", Type.DATETIME);
        tMap.put("long", Type.TEXT);
        tMap.put("long raw", Type.BINARY);
        tMap.put("nchar", Type.NSTRING);
        tMap.put("nclob", Type.NTEXT);
        tMap.put("number", Type.DOUBLE);
        // Oracle's declared form "number(p,s)" is its own key, distinct from plain "number";
        // callers must pass the literal text "number(p,s)" to reach DECIMAL.
        tMap.put("number(p,s)", Type.DECIMAL);
        tMap.put("nvarchar2", Type.NSTRING);
        tMap.put("raw", Type.BINARY);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("varchar", Type.STRING);
        tMap.put("varchar2", Type.STRING);

        ORACLE_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        rtMap.put(Type.BINARY, "blob");
        rtMap.put(Type.STRING, "varchar2");
        rtMap.put(Type.TEXT, "clob");
        rtMap.put(Type.DATETIME, "date");
        rtMap.put(Type.NTEXT, "nclob");
        rtMap.put(Type.DOUBLE, "number");
        rtMap.put(Type.DECIMAL, "number(p,s)");
        rtMap.put(Type.NSTRING, "nvarchar2");
        // Every integer-valued algebra type is written back as "number(p,s)" for Oracle, so
        // BIGINT, INTEGER and SMALLINT lose their distinction on the way out.
        rtMap.put(Type.BIGINT, "number(p,s)");
        rtMap.put(Type.INTEGER, "number(p,s)");
        rtMap.put(Type.REAL, "number");
        rtMap.put(Type.SMALLINT, "number(p,s)");

        ORACLE_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("blob");
        tSet.add("char");
        tSet.add("clob");
        tSet.add("date");
        tSet.add("long");
        tSet.add("long raw");
        tSet.add("nchar");
        tSet.add("nclob");
        tSet.add("number");
        tSet.add("number(p,s)");
        tSet.add("nvarchar2");
        tSet.add("raw");
        tSet.add("timestamp");
        tSet.add("varchar");
        tSet.add("varchar2");

        ORACLE_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from MSSQL format to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("binary", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("datetime", Type.DATETIME);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("float", Type.DOUBLE);
        tMap.put("image", Type.BINARY);
        tMap.put("int", Type.INTEGER);
        tMap.put("money", Type.DECIMAL);
        tMap.put("nchar", Type.NSTRING);
        tMap.put("ntext", Type.NTEXT);
        tMap.put("numeric", Type.DECIMAL);
        // Keys may contain spaces, as in "numeric identity"; createType looks them up exactly, so
        // callers must pass the same spacing and lowercase spelling.
        tMap.put("numeric identity", Type.INTEGER);
        tMap.put("nvarchar", Type.NSTRING);
        tMap.put("real", Type.REAL);
        tMap.put("smalldatetime", Type.DATETIME);
        tMap.put("smallint", Type.INTEGER);
        tMap.put("smallmoney", Type.DECIMAL);
        tMap.put("sql_variant", Type.STRING);
        tMap.put("sysname", Type.NSTRING);
        tMap.put("text", Type.TEXT);
        // For MSSQL, and likewise Sybase, "timestamp" maps to BINARY rather than DATETIME; because
        // later maps overwrite it in NATIVE_TO_PC_TYPE_MAP, getPCType("timestamp") still returns
        // DATETIME.
        tMap.put("timestamp", Type.BINARY);
        tMap.put("tinyint", Type.INTEGER);
        tMap.put("uniqueidentifier", Type.STRING);
        tMap.put("varbinary", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        MSSQL_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        rtMap.put(Type.BINARY, "binary");
        rtMap.put(Type.STRING, "varchar");
        rtMap.put(Type.TEXT, "text");
        rtMap.put(Type.DATETIME, "datetime");
        rtMap.put(Type.NTEXT, "ntext");
        rtMap.put(Type.DOUBLE, "float");
        rtMap.put(Type.DECIMAL, "decimal");
        rtMap.put(Type.NSTRING, "nvarchar");
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.INTEGER, "int");
        rtMap.put(Type.REAL, "real");
        rtMap.put(Type.SMALLINT, "int");

        MSSQL_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("binary");
        tSet.add("bit");
        tSet.add("char");
        tSet.add("datetime");
        tSet.add("decimal");
        tSet.add("float");
        tSet.add("int");
        tSet.add("money");
        tSet.add("nchar");
        tSet.add("nvarchar");
        tSet.add("ntext");
        tSet.add("numeric");
        tSet.add("real");
        tSet.add("smalldatetime");
        tSet.add("smallint");
        tSet.add("smallmoney");
        tSet.add("sql_variant");
        tSet.add("text");
        tSet.add("timestamp");
        tSet.add("tinyint");
        tSet.add("uniqueidentifier");
        tSet.add("varbinary");
        tSet.add("varchar");

        MSSQL_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from ODBC format to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("binary", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("integer", Type.INTEGER);
        tMap.put("longvarbinary", Type.BINARY);
        tMap.put("nchar", Type.NSTRING);
        tMap.put("ntext", Type.NTEXT);
        tMap.put("numeric", Type.DECIMAL);
        tMap.put("nvarchar", Type.NSTRING);
        tMap.put("real", Type.REAL);
        tMap.put("smallint", Type.INTEGER);
        tMap.put("text", Type.TEXT);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("tinyint", Type.INTEGER);
        tMap.put("varbinary", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        ODBC_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        rtMap.put(Type.BINARY, "binary");
        rtMap.put(Type.STRING, "varchar");
        rtMap.put(Type.TEXT, "text");
        rtMap.put(Type.DATETIME, "date");
        rtMap.put(Type.NTEXT, "ntext");
        rtMap.put(Type.DOUBLE, "double");
        rtMap.put(Type.DECIMAL, "numeric");
        rtMap.put(Type.NSTRING, "nvarchar");
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.INTEGER, "integer");
        rtMap.put(Type.REAL, "real");
        rtMap.put(Type.SMALLINT, "integer");

        ODBC_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("binary");
        tSet.add("bit");
        tSet.add("char");
        tSet.add("date");
        tSet.add("decimal");
        tSet.add("double");
        tSet.add("float");
        tSet.add("integer");
        tSet.add("longvarbinary");
        tSet.add("nchar");
        tSet.add("ntext");
        tSet.add("nvarchar");
        tSet.add("numeric");
        tSet.add("real");
        tSet.add("smallint");
        tSet.add("text");
        tSet.add("time");
        tSet.add("timestamp");
        tSet.add("tinyint");
        tSet.add("varchar");

        ODBC_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from TERADATA format to TDMS IR

        tMap.put("bigint", Type.BIGINT);
        tMap.put("byte", Type.BINARY);
        tMap.put("byteint", Type.INTEGER);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("float", Type.DOUBLE);
        tMap.put("integer", Type.INTEGER);
        tMap.put("smallint", Type.INTEGER);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("varbyte", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        TERADATA_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        // Teradata has no distinct wide-character or long-text type in this table, so TEXT, NTEXT
        // and NSTRING are all written as "varchar".
        rtMap.put(Type.BINARY, "byte");
        rtMap.put(Type.STRING, "varchar");
        rtMap.put(Type.TEXT, "varchar");
        rtMap.put(Type.DATETIME, "timestamp");
        rtMap.put(Type.NTEXT, "varchar");
        rtMap.put(Type.DOUBLE, "float");
        rtMap.put(Type.DECIMAL, "decimal");
        rtMap.put(Type.NSTRING, "varchar");
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.INTEGER, "integer");
        rtMap.put(Type.REAL, "float");
        rtMap.put(Type.SMALLINT, "integer");

        TERADATA_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("char");
        tSet.add("date");
        tSet.add("decimal");
        tSet.add("float");
        tSet.add("integer");
        tSet.add("smallint");
        tSet.add("time");
        tSet.add("timestamp");
        tSet.add("varchar");
        tSet.add("byteint");

        TERADATA_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();
        // Translation of types from SAP R/3 format to TDMS IR

        tMap.put("ACCP", Type.DATETIME);
        tMap.put("CHAR", Type.STRING);
        tMap.put("CLNT", Type.STRING);
        tMap.put("CURR", Type.DECIMAL);
        tMap.put("DATS", Type.DATETIME);
        tMap.put("DEC", Type.DECIMAL);
        tMap.put("FLTP", Type.DOUBLE);
        tMap.put("INT1", Type.SMALLINT);
        tMap.put("INT2", Type.SMALLINT);
        tMap.put("INT4", Type.INTEGER);
        tMap.put("LANG", Type.STRING);
        tMap.put("LCHR", Type.STRING);
        tMap.put("LRAW", Type.BINARY);
        tMap.put("NUMC", Type.DECIMAL);
        tMap.put("PREC", Type.BINARY);
        tMap.put("QUAN", Type.DECIMAL);
        tMap.put("RAW", Type.BINARY);
        tMap.put("RAWSTRING", Type.STRING);
        tMap.put("SSTRING", Type.STRING);
        tMap.put("STRG", Type.STRING);
        tMap.put("TIMS", Type.DATETIME);
        tMap.put("STRG", Type.STRING);
        tMap.put("UNIT", Type.STRING);
        tMap.put("VARC", Type.STRING);
        tMap.put("CUKY", Type.STRING);

        SAP_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        // Later puts for an existing key replace earlier ones, so only the last value per algebra
        // type survives: DATETIME ends as "DATS", STRING as "CHAR", DECIMAL as "DEC", SMALLINT as
        // "INT2", INTEGER as "INT4", DOUBLE as "FLTP" and BINARY as "RAW".
        rtMap.put(Type.DATETIME, "ACCP");
        rtMap.put(Type.STRING, "CHAR");
        rtMap.put(Type.STRING, "CLNT");
        rtMap.put(Type.DECIMAL, "CURR");
        rtMap.put(Type.DATETIME, "DATS");
        rtMap.put(Type.DECIMAL, "DEC");
        rtMap.put(Type.DOUBLE, "FLTP");
        rtMap.put(Type.SMALLINT, "INT1");
        rtMap.put(Type.SMALLINT, "INT2");
        rtMap.put(Type.INTEGER, "INT4");
        rtMap.put(Type.STRING, "LANG");
        rtMap.put(Type.STRING, "LCHR");
        rtMap.put(Type.BINARY, "LRAW");
        rtMap.put(Type.DECIMAL, "NUMC");
        rtMap.put(Type.BINARY, "PREC");
        rtMap.put(Type.DECIMAL, "QUAN");
        rtMap.put(Type.BINARY, "RAW");
        rtMap.put(Type.STRING, "RAWSTRING");
        rtMap.put(Type.STRING, "SSTRING");
        rtMap.put(Type.STRING, "STRG");
        rtMap.put(Type.DATETIME, "TIMS");
        rtMap.put(Type.STRING, "STRG");
        rtMap.put(Type.STRING, "UNIT");
        rtMap.put(Type.STRING, "VARC");
        rtMap.put(Type.STRING, "CUKY");
        rtMap.put(Type.STRING, "CHAR");
        rtMap.put(Type.DECIMAL, "DEC");
        rtMap.put(Type.DATETIME, "DATS");

        // With the overwrites above, SAP_REVERSE_TYPE_MAP holds seven entries; TEXT, NSTRING,
        // NTEXT, REAL and BIGINT have none, so getNativeType throws UnsupportedOperationException
        // for them with SAP_R3.
        SAP_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("ACCP");
        tSet.add("CHAR");
        tSet.add("DATS");
        tSet.add("DEC");
        tSet.add("FLTP");
        tSet.add("CLNT");
        tSet.add("CURR");
        tSet.add("LANG");
        tSet.add("LCHR");
        tSet.add("LRAW");
        tSet.add("NUMC");
        tSet.add("PREC");
        tSet.add("QUAN");
        tSet.add("RAW");
        tSet.add("RAWSTRING");
        tSet.add("SSTRING");
        tSet.add("TIMS");
        tSet.add("STRG");
        tSet.add("UNIT");
        tSet.add("INT1");
        tSet.add("INT2");
        tSet.add("INT4");
        tSet.add("VARC");
        tSet.add("CUKY");

        SAP_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from IBM DB2 UDB format to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("blob", Type.BINARY);
        tMap.put("char", Type.STRING);
        // DB2 modifier forms such as "char for bit data" are separate multiword keys mapping to
        // BINARY, while plain "char" maps to STRING.
        tMap.put("char for bit data", Type.BINARY);
        tMap.put("clob", Type.TEXT);
        tMap.put("date", Type.DATETIME);
        tMap.put("dbclob", Type.NTEXT);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("float", Type.DOUBLE);
        tMap.put("graphic", Type.NSTRING);
        tMap.put("integer", Type.INTEGER);
        tMap.put("long varchar", Type.TEXT);
        tMap.put("long vargraphic", Type.NTEXT);
        tMap.put("numeric", Type.DECIMAL);
        tMap.put("smallint", Type.INTEGER);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("varchar", Type.STRING);
        tMap.put("varchar for bit data", Type.BINARY);
        tMap.put("vargraphic", Type.NSTRING);

        DB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        rtMap.put(Type.BINARY, "blob");
        rtMap.put(Type.STRING, "varchar");
        rtMap.put(Type.TEXT, "clob");
        rtMap.put(Type.DATETIME, "date");
        rtMap.put(Type.NTEXT, "dbclob");
        rtMap.put(Type.DOUBLE, "float");
        rtMap.put(Type.DECIMAL, "decimal");
        rtMap.put(Type.NSTRING, "graphic");
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.INTEGER, "integer");
        rtMap.put(Type.REAL, "float");
        rtMap.put(Type.SMALLINT, "integer");

        DB2_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("blob");
        tSet.add("char");
        tSet.add("char for bit data");
        tSet.add("clob");
        tSet.add("date");
        tSet.add("dbclob");
        tSet.add("decimal");
        tSet.add("float");
        tSet.add("graphic");
        tSet.add("integer");
        tSet.add("long varchar");
        tSet.add("long vargraphic");
        tSet.add("numeric");
        tSet.add("smallint");
        tSet.add("time");
        tSet.add("timestamp");
        tSet.add("varchar");
        tSet.add("varchar for bit data");
        tSet.add("vargraphic");

        DB2_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from Sybase format to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("binary", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("datetime", Type.DATETIME);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("float", Type.DOUBLE);
        tMap.put("image", Type.BINARY);
        tMap.put("int", Type.INTEGER);
        tMap.put("money", Type.DECIMAL);
        tMap.put("nchar", Type.NSTRING);
        tMap.put("numeric", Type.DECIMAL);
        tMap.put("numeric identity", Type.DECIMAL);
        tMap.put("nvarchar", Type.NSTRING);
        tMap.put("real", Type.REAL);
        tMap.put("smalldatetime", Type.DATETIME);
        tMap.put("smallint", Type.INTEGER);
        tMap.put("smallmoney", Type.DECIMAL);
        tMap.put("text", Type.TEXT);
        tMap.put("timestamp", Type.BINARY);
        tMap.put("tinyint", Type.INTEGER);
        tMap.put("varbinary", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        SYBASE_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        rtMap.put(Type.BINARY, "binary");
        rtMap.put(Type.STRING, "varchar");
        rtMap.put(Type.TEXT, "text");
        rtMap.put(Type.DATETIME, "datetime");
        rtMap.put(Type.NTEXT, "nvarchar");
        rtMap.put(Type.DOUBLE, "float");
        rtMap.put(Type.DECIMAL, "decimal");
        rtMap.put(Type.NSTRING, "nvarchar");
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.INTEGER, "int");
        rtMap.put(Type.REAL, "real");
        rtMap.put(Type.SMALLINT, "int");

        SYBASE_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("binary");
        tSet.add("bit");
        tSet.add("char");
        tSet.add("datetime");
        tSet.add("decimal");
        tSet.add("float");
        tSet.add("int");
        tSet.add("money");
        tSet.add("nchar");
        tSet.add("nvarchar");
        tSet.add("numeric");
        tSet.add("real");
        tSet.add("smalldatetime");
        tSet.add("smallint");
        tSet.add("smallmoney");
        tSet.add("text");
        tSet.add("timestamp");
        tSet.add("tinyint");
        tSet.add("varbinary");
        tSet.add("varchar");

        SYBASE_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from Netezza format to TDMS IR
        tMap.put("bigint", Type.BIGINT);
        tMap.put("byteint", Type.SMALLINT);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("decimal", Type.DECIMAL);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("integer", Type.INTEGER);
        tMap.put("nchar", Type.NSTRING);
        tMap.put("numeric", Type.DECIMAL);
        tMap.put("nvarchar", Type.NSTRING);
        tMap.put("real", Type.REAL);
        tMap.put("smallint", Type.SMALLINT);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("varchar", Type.STRING);

        NETEZZA_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        // The Netezza reverse table has no BINARY, TEXT or NTEXT entry, so getNativeType throws
        // UnsupportedOperationException for those with Netezza.
        rtMap.put(Type.BIGINT, "bigint");
        rtMap.put(Type.DATETIME, "timestamp");
        rtMap.put(Type.DECIMAL, "decimal");
        rtMap.put(Type.DOUBLE, "double");
        rtMap.put(Type.NSTRING, "nvarchar");
        rtMap.put(Type.INTEGER, "integer");
        rtMap.put(Type.REAL, "real");
        rtMap.put(Type.SMALLINT, "smallint");
        rtMap.put(Type.STRING, "varchar");

        NETEZZA_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("bigint");
        tSet.add("byteint");
        tSet.add("char");
        tSet.add("date");
        tSet.add("decimal");
        tSet.add("double");
        tSet.add("float");
        tSet.add("integer");
        tSet.add("nchar");
        tSet.add("nvarchar");
        tSet.add("numeric");
        tSet.add("real");
        tSet.add("smallint");
        tSet.add("time");
        tSet.add("timestamp");
        tSet.add("varchar");

        NETEZZA_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        // Translation of types from Salesforce format to TDMS IR
        tMap = new HashMap<String, Type>();
        // Salesforce field types; several distinct Salesforce kinds such as id, reference, email,
        // phone and picklist all collapse to STRING, and boolean is held as SMALLINT.
        tMap.put("id", Type.STRING);
        tMap.put("string", Type.STRING);
        tMap.put("reference", Type.STRING);
        tMap.put("int", Type.INTEGER);
        tMap.put("boolean", Type.SMALLINT);
        tMap.put("currency", Type.REAL);
        tMap.put("date", Type.DATETIME);
        tMap.put("datetime", Type.DATETIME);
        tMap.put("email", Type.STRING);
        tMap.put("double", Type.DOUBLE);
        tMap.put("percent", Type.REAL);
        tMap.put("phone", Type.STRING);
        tMap.put("picklist", Type.STRING);
        tMap.put("multipicklist", Type.STRING);
        tMap.put("base64", Type.STRING);
        tMap.put("textarea", Type.STRING);
        tMap.put("base64", Type.STRING);
        tMap.put("url", Type.STRING);
        tMap.put("anytype", Type.STRING);
        // Lookups are case-sensitive, so both spellings of anytype are listed to accept either;
        // the duplicate "base64" put above simply rewrites the same value.
        tMap.put("anyType", Type.STRING);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("binary", Type.BINARY);
        tMap.put("encryptedstring", Type.STRING);
        tMap.put("combobox", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("datacategorygroupreference", Type.DATETIME);

        SALESFORCE_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();

        // After the repeated puts, REAL is written as "currency" and DATETIME as "datetime";
        // DECIMAL, BIGINT, TEXT, NSTRING and NTEXT have no entry and make getNativeType throw
        // UnsupportedOperationException.
        rtMap.put(Type.STRING, "string");
        rtMap.put(Type.INTEGER, "int");
        rtMap.put(Type.SMALLINT, "boolean");
        rtMap.put(Type.REAL, "currency");
        rtMap.put(Type.DATETIME, "datetime");
        rtMap.put(Type.DOUBLE, "double");
        rtMap.put(Type.REAL, "percent");
        rtMap.put(Type.BINARY, "binary");
        rtMap.put(Type.DATETIME, "time");
        rtMap.put(Type.REAL, "currency");
        rtMap.put(Type.DATETIME, "datetime");

        SALESFORCE_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<String>();

        tSet.add("id");
        tSet.add("boolean");
        tSet.add("reference");
        tSet.add("string");
        tSet.add("picklist");
        tSet.add("textarea");
        tSet.add("phone");
        tSet.add("url");
        tSet.add("currency");
        tSet.add("int");
        tSet.add("datetime");
        tSet.add("email");
        tSet.add("double");
        tSet.add("percent");
        tSet.add("date");
        tSet.add("timestamp");
        tSet.add("multipicklist");
        tSet.add("base64");
        tSet.add("anyType");
        tSet.add("binary");
        tSet.add("combobox");
        tSet.add("encryptedstring");
        tSet.add("time");
        tSet.add("datacategorygroupreference");

        SALESFORCE_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        // Translation of types from SAS
        tMap = new HashMap<String, Type>();
        // SAS and Informix type names are capitalized ("Date", "Number"), so they occupy different
        // keys in NATIVE_TO_PC_TYPE_MAP from the lowercase names of other sources and do not
        // overwrite them.
        tMap.put("Date", Type.DATETIME);
        tMap.put("DateTime", Type.DATETIME);
        tMap.put("Number", Type.DECIMAL);
        tMap.put("String", Type.STRING);
        tMap.put("Time", Type.DATETIME);

        SAS_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();
        // The SAS reverse table covers only three algebra types, so for SAS getNativeType succeeds
        // only for DATETIME, DECIMAL and STRING.
        rtMap.put(Type.DATETIME, "DateTime");
        rtMap.put(Type.DECIMAL, "Number");
        rtMap.put(Type.STRING, "String");

        SAS_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<>();
        tSet.add("Date");
        tSet.add("DateTime");
        tSet.add("Number");
        tSet.add("String");
        tSet.add("Time");
        tSet.add("datacategorygroupreference");

        SAS_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        // Translation of types from Informix
        tMap = new HashMap<>();
        tMap.put("Byte", Type.BINARY);
        tMap.put("Char", Type.STRING);
        tMap.put("Date", Type.DATETIME);
        tMap.put("Datetime year to fraction", Type.DATETIME);
        tMap.put("Decimal", Type.DECIMAL);
        tMap.put("Float", Type.DOUBLE);
        tMap.put("Int8", Type.BIGINT);
        tMap.put("Integer", Type.INTEGER);
        tMap.put("Money", Type.DECIMAL);
        tMap.put("NVarchar", Type.NSTRING);
        tMap.put("Serial", Type.INTEGER);
        tMap.put("SmallFloat", Type.REAL);
        tMap.put("SmallInt", Type.SMALLINT);
        tMap.put("Text", Type.TEXT);
        tMap.put("Varchar", Type.STRING);

        INFORMIX_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        rtMap = new HashMap<Type, String>();
        rtMap.put(Type.TEXT, "Text");
        rtMap.put(Type.STRING, "Varchar");
        rtMap.put(Type.INTEGER, "Integer");
        rtMap.put(Type.SMALLINT, "SmallInt");
        rtMap.put(Type.REAL, "SmallFloat");
        rtMap.put(Type.DATETIME, "Date");
        rtMap.put(Type.DOUBLE, "Float");
        rtMap.put(Type.BINARY, "Byte");
        rtMap.put(Type.DECIMAL, "Decimal");
        rtMap.put(Type.BIGINT, "Int8");
        // The second DATETIME put stores the same "Date" value again, so Informix writes DATETIME
        // as "Date"; NSTRING and NTEXT have no entry.
        rtMap.put(Type.DATETIME, "Date");

        INFORMIX_REVERSE_TYPE_MAP = Collections.unmodifiableMap(rtMap);

        tSet = new HashSet<>();
        tSet.add("Byte");
        tSet.add("Char");
        tSet.add("Date");
        tSet.add("Datetime year to fraction");
        tSet.add("Decimal");
        tSet.add("Float");
        tSet.add("Int8");
        tSet.add("Integer");
        tSet.add("Money");
        tSet.add("NVarchar");
        tSet.add("Serial");
        tSet.add("SmallFloat");
        tSet.add("SmallInt");
        tSet.add("Text");
        tSet.add("Varchar");

        INFORMIX_GOOD_TYPES = Collections.unmodifiableSet(tSet);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [Seq on NRDB2] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        PWX_SEQ_NRDB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [DATACOM on NRDB2] format to TDMS IR
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.REAL);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("date", Type.DATETIME);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("bin", Type.BINARY);
        tMap.put("varbin", Type.BINARY);
        tMap.put("char", Type.STRING);
        tMap.put("varchar", Type.STRING);
        tMap.put("string", Type.STRING);
        tMap.put("money", Type.DECIMAL);
        tMap.put("bit", Type.STRING);

        PWX_DATACOM_NRDB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [IDMS on NRDB2] format to TDMS IR
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.REAL);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("date", Type.DATETIME);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("bin", Type.BINARY);
        tMap.put("varbin", Type.BINARY);
        tMap.put("char", Type.STRING);
        tMap.put("varchar", Type.STRING);
        tMap.put("string", Type.STRING);
        tMap.put("money", Type.DECIMAL);
        tMap.put("bit", Type.STRING);

        PWX_IDMS_NRDB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [IMS on NRDB2] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        // IMS and Adabas tables carry both "num64U" and "num64u", since keys are case-sensitive
        // and createType does an exact lookup for these kinds.
        tMap.put("num64U", Type.BIGINT);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("num64u", Type.BIGINT);

        PWX_IMS_NRDB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [Adabas on NRDB2] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64U", Type.BIGINT);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("num64u", Type.BIGINT);

        PWX_ADABAS_NRDB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [VSAM on NRDB2] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        PWX_VSAM_NRDB2_TYPE_MAP = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        // The three extract-style PWX maps are filled with the same entries; they stay separate
        // tables because createType picks them by distinct data source kinds.
        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [IMS Extract] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        PWX_IMS = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [VSAM Extract] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        PWX_VSAM = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        tMap = new HashMap<String, Type>();

        // Translation of types from PWX [Sequential Extract] format to TDMS IR
        tMap.put("bin", Type.BINARY);
        tMap.put("bit", Type.STRING);
        tMap.put("char", Type.STRING);
        tMap.put("date", Type.DATETIME);
        tMap.put("double", Type.DOUBLE);
        tMap.put("float", Type.DOUBLE);
        tMap.put("money", Type.DECIMAL);
        tMap.put("num16", Type.SMALLINT);
        tMap.put("num16u", Type.SMALLINT);
        tMap.put("num32", Type.INTEGER);
        tMap.put("num32u", Type.INTEGER);
        tMap.put("num64", Type.BIGINT);
        tMap.put("num64u", Type.BIGINT);
        tMap.put("num8", Type.SMALLINT);
        tMap.put("num8u", Type.SMALLINT);
        tMap.put("numchar", Type.DECIMAL);
        tMap.put("packed", Type.DECIMAL);
        tMap.put("string", Type.STRING);
        tMap.put("time", Type.DATETIME);
        tMap.put("timestamp", Type.DATETIME);
        tMap.put("upacked", Type.DECIMAL);
        tMap.put("zoned", Type.DECIMAL);
        tMap.put("uzoned", Type.DECIMAL);
        tMap.put("varbin", Type.BINARY);
        tMap.put("varchar", Type.STRING);

        PWX_SEQ = Collections.unmodifiableMap(tMap);
        NATIVE_TO_PC_TYPE_MAP.putAll(tMap);

        // Integer codes for data source types, plus the reverse lookup
        Map<DataSourceType, Integer> sttToIntMap = new HashMap<DataSourceType, Integer>();
        // Codes are arbitrary but must stay distinct, because INT_TO_STT_MAP is built by inverting
        // this map and a repeated code would silently keep only one kind.
        sttToIntMap.put(DataSourceType.DB2, 5);
        sttToIntMap.put(DataSourceType.Flat_File, 0);
        sttToIntMap.put(DataSourceType.Informix, 8);
        sttToIntMap.put(DataSourceType.Microsoft_SQL_Server, 3);
        sttToIntMap.put(DataSourceType.Netezza, 9);
        sttToIntMap.put(DataSourceType.ODBC, 7);
        sttToIntMap.put(DataSourceType.Oracle, 2);
        sttToIntMap.put(DataSourceType.Relational, 1);
        sttToIntMap.put(DataSourceType.Sybase, 4);
        sttToIntMap.put(DataSourceType.Teradata, 6);
        sttToIntMap.put(DataSourceType.Unknown, -1);
        sttToIntMap.put(DataSourceType.VSAM, 100);
        sttToIntMap.put(DataSourceType.SAP_R3, 200);
        sttToIntMap.put(DataSourceType.Salesforce, 300);
        sttToIntMap.put(DataSourceType.SAS, 301);

        STT_TO_INT_MAP = Collections.unmodifiableMap(sttToIntMap);

        Map<Integer, DataSourceType> intToSttMap = new HashMap<Integer, DataSourceType>();
        // Each code becomes a key whose value is its kind; for example 2 maps back to Oracle, so
        // SourceTargetTypeToInt and IntToSourceTargetType round-trip.
        for (DataSourceType stt : sttToIntMap.keySet()) {
            intToSttMap.put(sttToIntMap.get(stt), stt);
        }
        INT_TO_STT_MAP = Collections.unmodifiableMap(intToSttMap);

        SFDC_SYSTEM_FIELDS = new HashSet<String>();

        SFDC_SYSTEM_FIELDS.addAll(Arrays.asList(new String[]{"OwnerId",
                "IsDeleted", "CreatedDate", "CreatedById", "LastModifiedDate", "LastModifiedById",
                "SystemModstamp", "LastActivityDate"}));

    }

    /**
     * Enables console logging only when a file named dvodebug exists in the JVM working directory;
     * otherwise it does nothing. Each call made while the file exists adds another handler to the
     * root logger, so calling it twice prints every record twice.
     */
    public static void init() {
        if (new File(System.getProperty("user.dir"), "dvodebug").exists()) {
            // Sets up log4j's default console appender for code that logs through log4j, while the
            // handler below covers java.util.logging.
            BasicConfigurator.configure();

            ConsoleHandler h = new ConsoleHandler();

            // The handler passes records down to FINEST, but records still reach it only if the
            // logger that emits them is itself enabled at that level.
            h.setLevel(Level.FINEST);
            h.setFormatter(new SimpleFormatter());

            Logger.getLogger("").addHandler(h);
        }
    }

    /**
     * Builds a ConnectionInfo whose source or target kind comes from the datasource's connection
     * type, copies every connection property, and adds a DBDNAME derived from dsName, for example
     * "sales/db.main" giving "sales_db_main".
     */
    public static ConnectionInfo createConnectionInfo(String dsName, Datasource ds) {
        ConnectionInfo cInfo = new ConnectionInfo(DataSourceType.getSourceTargetType(ds.getConnectionType()));

        // stringPropertyNames also returns names inherited from the Properties defaults, so
        // defaulted values are copied as explicit properties.
        for (String pName : ds.getConnectionProperties().stringPropertyNames()) {
            cInfo.getConnProps().setProperty(pName, ds.getConnectionProperties().getProperty(pName));
        }

        String dbdName = createDBNameForSource(dsName);
        cInfo.getConnProps().put("DBDNAME", dbdName);

        // Only table sources carry a connection name and variable; each is set only when non-null
        // so the ConnectionInfo keeps its own value otherwise.
        if (ds instanceof TableSource) {
            if (((TableSource) ds).getConnectionName() != null) {
                cInfo.setConnectionName(((TableSource) ds).getConnectionName());
            }
            if (((TableSource) ds).getConnectionVariable() != null) {
                cInfo.setConnectionVariable(((TableSource) ds).getConnectionVariable());
            }
        }

        return cInfo;
    }

    /**
     * Adds session-level entries to an existing ConnectionInfo: NAME from the session extension
     * name, CONNECTIONSUBTYPE, CNXREFNAME and, for table sources, CONNECTIONNAME. Each property is
     * set only when its source value is present, so missing values leave any earlier setting
     * untouched.
     */
    public static void addExtentionsToConnectionInfo(ConnectionInfo cInfo, Datasource ds) {
        String sessionExtName = ds.getSessionExtentionName();
        if (sessionExtName != null) {
            cInfo.getConnProps().setProperty("NAME", sessionExtName);
        }

        // A subtype made only of whitespace counts as absent; when present, the untrimmed value is
        // stored.
        if (ds.getConnectionSubType() != null && !ds.getConnectionSubType().trim().isEmpty()) {
            cInfo.getConnProps().setProperty("CONNECTIONSUBTYPE", ds.getConnectionSubType());
        }

        String connectionReferenceName = null;

        // CNXREFNAME is read from the datasource's own properties and written again even when
        // createConnectionInfo has already copied all of them into this ConnectionInfo.
        if ((connectionReferenceName = ds.getConnectionProperties().getProperty("CNXREFNAME")) != null) {
            cInfo.getConnProps().setProperty("CNXREFNAME", connectionReferenceName);
        }

        if (ds instanceof TableSource && ((TableSource) ds).getConnectionName() != null) {
            cInfo.getConnProps().setProperty("CONNECTIONNAME", ((TableSource) ds).getConnectionName());
        }
    }

    /**
     * Replaces every '/' and '.' with '_', so "a/b.c" becomes "a_b_c"; other characters, including
     * spaces, are kept as they are.
     */
    public static String createDBNameForSource(String dsName) {
        String dbdName;

        dbdName = dsName.replace('/', '_').replace('.', '_');
        return dbdName;
    }

    /**
     * Resolves a native type name against the merged table first, where the last source to define
     * a name decides its type, and falls back to Type.fromTypeString for names no source table
     * contains, such as PowerCenter names like "small integer".
     */
    public static Type getPCType(String nativeDataType) {
        Type type = null;

        if ((type = NATIVE_TO_PC_TYPE_MAP.get(nativeDataType)) != null) {
            return type;
        }

        type = Type.fromTypeString(nativeDataType);

        return type;
    }

    /**
     * Picks the reverse table for the connection kind and returns the native name for the given
     * algebra type; the five Teradata connection kinds all share TERADATA_REVERSE_TYPE_MAP. A type
     * missing from the chosen table raises UnsupportedOperationException, for example REAL with
     * Netezza succeeds as "real" but TEXT does not.
     */
    public static String getNativeType(DataSourceType conType, Type type) {
        Map<Type, String> map = null;

        switch (conType) {
            case Flat_File:
                map = FLATFILE_REVERSE_TYPE_MAP;
                break;

            case Oracle:
                map = ORACLE_REVERSE_TYPE_MAP;
                break;

            case Microsoft_SQL_Server:
                map = MSSQL_REVERSE_TYPE_MAP;
                break;

            case Sybase:
                map = SYBASE_REVERSE_TYPE_MAP;
                break;

            case DB2:
                map = DB2_REVERSE_TYPE_MAP;
                break;

            case Teradata:
            case Teradata_PT_Connection:
            case Teradata_FastExport_Connection:
            case Teradata_FastLoad_External_Loader:
            case Teradata_Mload_External_Loader:
                map = TERADATA_REVERSE_TYPE_MAP;
                break;

            case ODBC:
                map = ODBC_REVERSE_TYPE_MAP;
                break;

            case Informix:
                map = INFORMIX_REVERSE_TYPE_MAP;
                break;

            case Netezza:
                map = NETEZZA_REVERSE_TYPE_MAP;
                break;

            case SAP_R3:
                map = SAP_REVERSE_TYPE_MAP;
                break;

            case SAS:
                map = SAS_REVERSE_TYPE_MAP;
                break;

            case Salesforce:
                map = SALESFORCE_REVERSE_TYPE_MAP;
                break;

            // For a kind with no reverse table the message is printed and map stays null, so the
            // lookup below then throws NullPointerException.
            default:
                System.err.println("getSupportedTypes failed for type " + conType);
                break;
        }

        String nt = map.get(type);

        if (nt == null) {
            throw new UnsupportedOperationException();
        }

        return nt;
    }

    /**
     * Overrides precision only for Microsoft SQL Server datetime (23) and integer (10) columns;
     * every other kind or base type returns the qualified type's own precision.
     */
    public static int getNativePrec(DataSourceType conType, QualifiedType type) {
        switch (conType) {
            case Microsoft_SQL_Server:
                switch (type.getBaseType()) {
                    case DATETIME:
                        return 23;

                    case INTEGER:
                        return 10;
                }
                break;
        }

        return type.getPrec();
    }

    /**
     * Companion to getNativePrec: Microsoft SQL Server datetime gets scale 3 and integer scale 0,
     * everything else keeps the qualified type's own scale.
     */
    public static int getNativeScale(DataSourceType conType, QualifiedType type) {
        switch (conType) {
            case Microsoft_SQL_Server:
                switch (type.getBaseType()) {
                    case DATETIME:
                        return 3;

                    case INTEGER:
                        return 0;
                }
                break;
        }

        return type.getScale();
    }

    /**
     * Inverse of PC_TYPE_MAP, producing PowerCenter transformation type names; any base type
     * outside the twelve listed throws IllegalArgumentException.
     */
    public static String getTypeStr(Type baseType) {
        switch (baseType) {

            case BIGINT:
                return "bigint";

            case BINARY:
                return "binary";

            case DATETIME:
                return "date/time";

            case DECIMAL:
                return "decimal";

            case DOUBLE:
                return "double";

            case INTEGER:
                return "integer";

            case NSTRING:
                return "nstring";

            case NTEXT:
                return "ntext";

            case REAL:
                return "real";

            case SMALLINT:
                return "small integer";

            case STRING:
                return "string";

            case TEXT:
                return "text";

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Fixed-width numeric types get a constant PowerCenter precision (BIGINT 19, INTEGER 10,
     * SMALLINT 5, REAL 7, DOUBLE 15) regardless of the stored precision; character, binary and
     * decimal types use the stored precision, so DECIMAL(12,2) gives "12".
     */
    public static String getPrecisionStr(QualifiedType type) {
        switch (type.getBaseType()) {
            case BIGINT:
                return "19";

            case INTEGER:
                return "10";

            case SMALLINT:
                return "5";

            case REAL:
                return "7";

            case DOUBLE:
                return "15";

            // Datetime precision depends on the PowerCenter compatibility setting reached through
            // the factory singleton, so it is not fixed here.
            case DATETIME:
                return PowerCenterCompatibilityFactory.getInstance().getPowerCenterCompatibilityInstance().getTransformationPrecision();
            default:
                return String.valueOf(type.getPrec());
        }
    }

    /**
     * Returns a new, sorted list of the native type names listed for the connection kind, which
     * callers may modify freely. An unlisted kind prints a message and yields an empty list
     * instead of throwing. Sorting is by String natural order, so for SAP every name is uppercase
     * and for SAS and Informix capitalized names sort before any lowercase ones.
     */
    public static List<String> getSupportedTypes(DataSourceType conType) {
        Set<String> v = null;

        switch (conType) {
            case Flat_File:
                v = FLATFILE_GOOD_TYPES;
                break;

            case Oracle:
                v = ORACLE_GOOD_TYPES;
                break;

            case Microsoft_SQL_Server:
                v = MSSQL_GOOD_TYPES;
                break;

            case Sybase:
                v = SYBASE_GOOD_TYPES;
                break;

            case DB2:
                v = DB2_GOOD_TYPES;
                break;

            case Teradata:
            case Teradata_PT_Connection:
            case Teradata_FastExport_Connection:
            case Teradata_FastLoad_External_Loader:
            case Teradata_Mload_External_Loader:
                v = TERADATA_GOOD_TYPES;
                break;

            case ODBC:
                v = ODBC_GOOD_TYPES;
                break;

            case Informix:
                v = INFORMIX_GOOD_TYPES;
                break;

            case Netezza:
                v = NETEZZA_GOOD_TYPES;
                break;

            case SAP_R3:
                v = SAP_GOOD_TYPES;
                break;

            case SAS:
                v = SAS_GOOD_TYPES;
                break;

            case Salesforce:
                v = SALESFORCE_GOOD_TYPES;
                break;

            default:
                System.err.println("getSupportedTypes failed for type " + conType);
                break;
        }

        ArrayList<String> l = new ArrayList<String>();

        if (v != null) {
            l.addAll(v);
            Collections.sort(l);
        }

        return l;
    }

    /**
     * Classifies a literal by trying, in order, a quoted string, a Java int and a Java double; the
     * first that fits wins, and precision is the trimmed text length. Examples: "'abc'" gives
     * STRING(5,0) because the quotes count, "42" gives INTEGER(2,0), "3.14" gives DOUBLE(4,4), and
     * "9999999999" overflows int and so becomes DOUBLE(10,10).
     */
    public static QualifiedType inferValueType(String value) throws SystemException {
        value = value.trim();

        // A lone "'" both starts and ends with a quote, so it is typed as STRING of length 1.
        if (value.startsWith("'") && value.endsWith("'")) {
            return new QualifiedType(Type.STRING, value.length(), 0);
        }

        try {
            Integer.parseInt(value);
            return new QualifiedType(Type.INTEGER, value.length(), 0);
        } catch (NumberFormatException e) {
            // Swallow
        }

        try {
            Double.parseDouble(value);
            return new QualifiedType(Type.DOUBLE, value.length(), value.length());
        } catch (NumberFormatException e) {
            // Swallow
        }

        // Anything that is neither quoted nor numeric, such as an unquoted word, ends here with a
        // SystemException naming the trimmed value.
        throw new SystemException("Unable to determine type of " + value);
    }

    /**
     * Renders an expression tree as PowerCenter expression text and, as a side effect, adds to
     * cols the names of the columns it references; inFields is used only to detect columns inside
     * opaque text, and cols must be a mutable set.
     */
    public static String createExpression(Expression expression, List<Field> inFields, Set<String> cols) {
        StringBuilder buffer = new StringBuilder();

        createExprRec(buffer, expression, inFields, cols);

        return buffer.toString();
    }

    /**
     * Recursive renderer shared by every expression-building method; it appends to buffer in
     * place, so callers own the StringBuilder and read the result afterwards. Field accesses,
     * functions, constants, variables and opaque text are handled; any other expression code
     * appends nothing.
     */
    private static void createExprRec(StringBuilder buffer, Expression expr, List<Field> inFields, Set<String> cols) {
        switch (expr.getExpcode()) {
            case FIELD_ACCESS:
                FieldAccessExpression faExpr = (FieldAccessExpression) expr;

                // Field names are sanitized with createFieldName both in the text and in cols, so
                // the recorded column names match the port names as written.
                buffer.append(createFieldName(faExpr.getFieldName()));
                cols.add(createFieldName(faExpr.getFieldName()));
                break;

            case FUNCTION:
                FunctionExpression fnExpr = (FunctionExpression) expr;

                // Function names are matched case-insensitively by lowercasing before both table
                // lookups and the "-transform" check; prefix functions are tried before infix
                // operators.
                String fName = fnExpr.getName().toLowerCase();
                String infaFN;

                // Prefix form writes every argument separated by ", ", so isnull(x) becomes
                // ISNULL(x) and a call with no arguments becomes NAME().
                if ((infaFN = getPrefixFunction(fName)) != null) {
                    buffer.append(infaFN).append('(');

                    Iterator<Expression> itor = fnExpr.getArguments().iterator();
                    boolean first = true;

                    while (itor.hasNext()) {
                        if (!first) {
                            buffer.append(", ");
                        }
                        first = false;
                        createExprRec(buffer, itor.next(), inFields, cols);
                    }

                    buffer.append(')');
                } else if ((infaFN = getInfixFunction(fName)) != null) {
                    buffer.append('(');
                    createInfixOperand(buffer, fnExpr.getArguments().get(0), inFields, cols,
                            Boolean.TRUE.equals(expr.getOption(Expression.Option.CASE_INSESTITIVE)),
                            Boolean.TRUE.equals(expr.getOption(Expression.Option.TRIM_RIGHT_WS)));
                    buffer.append(')');
                    buffer.append(' ').append(infaFN).append(' ');
                    buffer.append('(');
                    createInfixOperand(buffer, fnExpr.getArguments().get(1), inFields, cols,
                            Boolean.TRUE.equals(expr.getOption(Expression.Option.CASE_INSESTITIVE)),
                            Boolean.TRUE.equals(expr.getOption(Expression.Option.TRIM_RIGHT_WS)));
                    buffer.append(')');
                } else if ("-transform".equals(fName)) {
                    Expression arg = fnExpr.getArguments().get(0);

                    int closeParen = 0;

                    // Attach LOWER, RTRIM in case of string operations
                    if (arg.getType() != null && Type.isCharacterType(arg.getType().getBaseType())) {
                        if (Boolean.TRUE.equals(fnExpr.getOption(Expression.Option.CASE_INSESTITIVE))) {
                            buffer.append("LOWER(");
                            closeParen++;
                        }

                        if (Boolean.TRUE.equals(fnExpr.getOption(Expression.Option.TRIM_RIGHT_WS))) {
                            buffer.append("RTRIM(");
                            closeParen++;
                        }
                    }

                    createExprRec(buffer, arg, inFields, cols);

                    for (int i = 0; i < closeParen; i++) {
                        buffer.append(')');
                    }
                } else {
                    // A name found in neither table and not "-transform" stops rendering with an
                    // exception, leaving buffer partly written.
                    throw new UnsupportedOperationException("Cannot find function: " + fName);
                }
                break;

            case CONSTANT:
                ConstantExpression cExpr = (ConstantExpression) expr;

                // Constants are appended as their value's text with no quoting added, so string
                // literals must already carry their quotes, as createPCExpressionForStringLiteral
                // produces.
                buffer.append(cExpr.getValue());
                break;

            case VARIABLE:
                VariableExpression vExpr = (VariableExpression) expr;

                buffer.append(vExpr.getName());
                break;

            // Opaque text is copied verbatim and its columns are found by case-insensitive
            // substring search over inFields, so a field named "id" is recorded for text
            // containing "paid"; with inFields null nothing is recorded.
            case OPAQUE:
                String eStr = ((OpaqueExpression) expr).getOpaqueString();

                buffer.append(eStr);

                // Record every input field whose name occurs in the opaque text
                String elStr = eStr.toLowerCase();
                if (inFields != null) {
                    for (Field inF : inFields) {
                        if (elStr.contains(inF.getName().toLowerCase())) {
                            cols.add(inF.getName());
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Writes one side of an infix operator. Character-typed operands are wrapped LOWER(RTRIM(...))
     * as requested, and an operand that is itself an infix operator is wrapped in an extra pair of
     * parentheses. Example: (a + b) * c, with numeric operands, renders as (((a) + (b))) * (c).
     */
    private static void createInfixOperand(StringBuilder buffer, Expression operand, List<Field> inFields, Set<String> cols,
                                           boolean caseInsensitive, boolean trimRight) {
        StringBuilder eBuf = buffer;
        int closeParen = 0;

        // Attach LOWER, RTRIM in case of string operations
        if (operand.getType() != null && Type.isCharacterType(operand.getType().getBaseType())) {
            if (caseInsensitive) {
                buffer.append("LOWER(");
                closeParen++;
            }

            if (trimRight) {
                buffer.append("RTRIM(");
                closeParen++;
            }
        }

        // The nested-operator check uses the operand's name as given, without the lowercasing
        // createExprRec applies, so only names already matching an INFIX_FUNCTIONS key get the
        // extra parentheses.
        if (operand.getExpcode() == Expcode.FUNCTION && getInfixFunction(((FunctionExpression) operand).getName()) != null) {
            eBuf = new StringBuilder();
            eBuf.append('(');
        }

        createExprRec(eBuf, operand, inFields, cols);

        // When a separate builder was used, its content, now closed with ')', is copied into
        // buffer before the LOWER/RTRIM parentheses are closed, keeping the nesting order intact.
        if (eBuf != buffer) {
            eBuf.append(')');
            buffer.append(eBuf.toString());
        }

        for (int i = 0; i < closeParen; i++) {
            buffer.append(')');
        }
    }

    private static String getInfixFunction(String name) {
        return INFIX_FUNCTIONS.get(name);
    }

    private static String getPrefixFunction(String name) {
        return PREFIX_FUNCTIONS.get(name);
    }

    /**
     * Renders an expression without input fields and discards the collected column names, so
     * opaque text contributes no columns and only the text is returned.
     */
    public static String createExpressionString(Expression e) {
        StringBuilder buffer = new StringBuilder();

        createExprRec(buffer, e, null, new HashSet<String>());

        return buffer.toString();
    }

    /**
     * Writes a join condition as "left = right" pairs joined by " && ", using the bound field
     * names rather than rendering the expressions; with no conditions it returns an empty string.
     */
    public static String createJoinCondition(JoinOperator joinOp, List<FieldBinding> fbList) {
        StringBuilder buffer = new StringBuilder();
        boolean first = true;

        for (Expression[] cond : joinOp.getJoinConditions()) {
            if (!first) {
                buffer.append(" && ");
            }

            first = false;

            // Both sides must be field accesses with a binding in fbList; a non-field side throws
            // ClassCastException and a side with no binding makes fb1.getName() or fb2.getName()
            // throw NullPointerException.
            FieldBinding fb1 = findFieldBinding(fbList, (FieldAccessExpression) cond[0]);
            FieldBinding fb2 = findFieldBinding(fbList, (FieldAccessExpression) cond[1]);

            buffer.append(fb1.getName()).append(" = ").append(fb2.getName());
        }

        return buffer.toString();
    }

    /**
     * Returns the first binding whose first value equals the field access, or null when none does;
     * every binding must have at least one value.
     */
    public static FieldBinding findFieldBinding(List<FieldBinding> fbList, FieldAccessExpression fae) {
        for (FieldBinding fb : fbList) {
            if (fb.getValues()[0].equals(fae)) {
                return fb;
            }
        }

        return null;
    }

    /**
     * Writes each join condition with its sides swapped, second expression first: a condition pair
     * [x, y] becomes "y = x", and pairs are joined by " && ".
     */
    public static String createLookupCondition(JoinOperator joinOp) {
        StringBuilder buffer = new StringBuilder();
        boolean first = true;

        for (Expression[] cond : joinOp.getJoinConditions()) {
            if (!first) {
                buffer.append(" && ");
            }

            first = false;

            createExprRec(buffer, cond[1], null, new HashSet<String>());
            buffer.append(" = ");
            createExprRec(buffer, cond[0], null, new HashSet<String>());
        }

        return buffer.toString();
    }

    /**
     * Same rendering as the JoinOperator overload, applied to a lookup's conditions: each pair [x,
     * y] is written "y = x", and referenced columns are discarded.
     */
    public static String createLookupCondition(LookupOperator lkupOp) {
        StringBuilder buffer = new StringBuilder();
        boolean first = true;

        for (Expression[] cond : lkupOp.getConditions()) {
            if (!first) {
                buffer.append(" && ");
            }

            first = false;

            createExprRec(buffer, cond[1], null, new HashSet<String>());
            buffer.append(" = ");
            createExprRec(buffer, cond[0], null, new HashSet<String>());
        }

        return buffer.toString();
    }

    /**
     * Resolves a native type name to an algebra type using the forward table for the data source
     * kind, then pairs it with the given precision and scale. Five PowerExchange kinds take every
     * column as STRING without looking at dataType, and kinds not listed raise SystemException. A
     * name found in no table is retried as a user-defined type before failing.
     */
    public static QualifiedType createType(DataSourceType dsType, String dataType, int precision, int scale) throws SystemException {
        Type type = null;

        switch (dsType) {
            case Flat_File:
                type = FLATFILE_TYPE_MAP.get(dataType);
                break;

            case Oracle:
                type = ORACLE_TYPE_MAP.get(dataType);
                break;

            case Microsoft_SQL_Server:
                type = MSSQL_TYPE_MAP.get(dataType);
                break;

            case Sybase:
                type = SYBASE_TYPE_MAP.get(dataType);
                break;

            case DB2:
                type = DB2_TYPE_MAP.get(dataType);
                break;

            case Teradata:
            case Teradata_PT_Connection:
            case Teradata_FastExport_Connection:
            case Teradata_FastLoad_External_Loader:
            case Teradata_Mload_External_Loader:
                type = TERADATA_TYPE_MAP.get(dataType);
                break;

            case ODBC:
                type = ODBC_TYPE_MAP.get(dataType);
                break;


            case Informix:
                type = INFORMIX_TYPE_MAP.get(dataType);
                break;

            case Netezza:
                type = NETEZZA_TYPE_MAP.get(dataType);
                break;

            case SAP_R3:
                type = SAP_TYPE_MAP.get(dataType);
                break;

            case SAS:
                type = SAS_TYPE_MAP.get(dataType);
                break;

            // These kinds ignore dataType entirely, so a column declared as any type becomes
            // STRING with the caller's precision and scale.
            case PWX_NRDB_Batch:
            case PWX_ORACLE:
            case PWX_DB2zOS:
            case PWX_SYBASE:
            case PWX_MSSQL_CDC:
                type = Type.STRING;
                break;

            case PWX_SEQ_NRDB2:
                type = PWX_SEQ_NRDB2_TYPE_MAP.get(dataType);
                break;

            case PWX_DATACOM_NRDB2:
                type = PWX_DATACOM_NRDB2_TYPE_MAP.get(dataType);
                break;

            case PWX_IDMS_NRDB2:
                type = PWX_IDMS_NRDB2_TYPE_MAP.get(dataType);
                break;

            case PWX_IMS_NRDB2:
                type = PWX_IMS_NRDB2_TYPE_MAP.get(dataType);
                break;

            case PWX_ADABAS_NRDB2:
                type = PWX_ADABAS_NRDB2_TYPE_MAP.get(dataType);
                break;

            case PWX_VSAM_NRDB2:
                type = PWX_VSAM_NRDB2_TYPE_MAP.get(dataType);
                break;

            case Salesforce:
                type = SALESFORCE_TYPE_MAP.get(dataType);
                break;

            case PWX_IMS:
                type = PWX_IMS.get(dataType);
                break;

            // Only PWX_VSAM and PWX_SEQ retry in lowercase, so "CHAR" resolves to STRING for them;
            // every other kind, PWX_IMS included, needs the exact key spelling.
            case PWX_VSAM:
                type = PWX_VSAM.get(dataType);
                if (type == null) {
                    type = PWX_VSAM.get(dataType.toLowerCase());
                }
                break;

            case PWX_SEQ:
                type = PWX_SEQ.get(dataType);
                if (type == null) {
                    type = PWX_SEQ.get(dataType.toLowerCase());
                }
                break;

            default:
                throw new SystemException("Data source of type " + dsType.toString() + " not supported");
        }

        // An unmatched name that UDTUtils lists for this kind is resolved recursively through the
        // user-defined type's own datatype and precision, while the caller's scale is kept;
        // otherwise a SystemException names the type.
        if (type == null) {
            if (UDTUtils.getSupportedDatatypes(dsType).contains(dataType)) {
                UDTObject udt = UDTUtils.getUDTObjectForDatatype(dsType, dataType);

                return PowerCenterUtils.createType(dsType, udt.getDatatype(), Integer.valueOf(udt.getPrecision()), scale);
            } else {
                throw new SystemException("Unable to find type: " + dataType);
            }
        }
        return new QualifiedType(type, precision, scale);
    }

    /**
     * Strict lookup of a PowerCenter transformation type name such as "small integer" or
     * "date/time"; unlike getPCType there is no fallback, so an unknown name throws
     * SystemException.
     */
    public static QualifiedType createTypeFromPCType(String dataType, int precision, int scale) throws SystemException {
        Type type = PC_TYPE_MAP.get(dataType);

        if (type == null) {
            throw new SystemException("Unable to find type: " + dataType);
        }

        return new QualifiedType(type, precision, scale);
    }

    /**
     * INNER gives "Normal Join", LEFT_OUTER gives "Detail Outer Join", RIGHT_OUTER gives "Master
     * Outer Join" and FULL_OUTER gives "Full Outer Join"; any other value throws
     * IllegalArgumentException.
     */
    public static String getJoinTypeStr(JoinType joinType) {
        switch (joinType) {
            case INNER:
                return "Normal Join";

            case LEFT_OUTER:
                return "Detail Outer Join";

            case RIGHT_OUTER:
                return "Master Outer Join";

            case FULL_OUTER:
                return "Full Outer Join";

            default:
                throw new IllegalArgumentException("Unknown join type: " + joinType);
        }
    }

    /**
     * Replaces each character outside ASCII letters, digits and '_' with '_', so "order-id 2"
     * becomes "order_id_2" and accented letters are replaced too. When nothing changes, or n is
     * null, the argument itself is returned, not a copy.
     */
    public static String normalize(String n) {
        String out = "";
        boolean modified = false;

        if (n != null) {
            for (char c : n.toCharArray()) {
                boolean good = (c >= 'a' && c <= 'z')
                        || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9')
                        || c == '_'
                ;

                // Builds the result by string concatenation one character at a time; the built
                // string is discarded when no character needed replacing.
                out += good ? c : "_";

                if (!good) {
                    modified = true;
                }
            }
        }

        return modified ? out : n;
    }

    /**
     * Replaces each listed punctuation mark and the space with '_' and keeps everything else, so
     * "Unit Price (USD)" becomes "Unit_Price__USD_"; '.', '$', '#', '@', '"' and non-ASCII
     * characters pass through unchanged, unlike in normalize.
     */
    public static String createFieldName(String name) {
        StringBuilder buffer = new StringBuilder();

        int n = name.length();

        for (int i = 0; i < n; i++) {
            char ch = name.charAt(i);

            switch (ch) {
                case '!':
                case '%':
                case '&':
                case '\'': // '
                case '(':
                case ')':
                case '*':
                case '+':
                case ',':
                case '-':
                case '/':
                case ':':
                case ';':
                case '<':
                case '=':
                case '>':
                case '?':
                case '[':
                case '\\':
                case ']':
                case '^':
                case '`':
                case '{':
                case '|':
                case '}':
                case '~':
                case ' ':
                    buffer.append('_');
                    break;

                default:
                    buffer.append(ch);
                    break;
            }
        }

        return buffer.toString();
    }

    /**
     * Integer, floating-point, character and binary types always get scale "0" and datetime takes
     * its scale from the compatibility setting; types not listed, DECIMAL among them, use their
     * stored scale, so DECIMAL(12,2) gives "2".
     */
    public static String getScaleStr(QualifiedType type) {
        switch (type.getBaseType()) {
            case BIGINT:
                return "0";

            case BINARY:
                return "0";

            case DATETIME:
                return PowerCenterCompatibilityFactory.getInstance().getPowerCenterCompatibilityInstance().getTransformationScale();

            case DOUBLE:
                return "0";

            case INTEGER:
                return "0";

            case NSTRING:
                return "0";

            case NTEXT:
                return "0";

            case REAL:
                return "0";

            case SMALLINT:
                return "0";

            case STRING:
                return "0";

            case TEXT:
                return "0";

            default:
                return String.valueOf(type.getScale());
        }
    }

    /**
     * Returns the live unmodifiable key view of PC_TYPE_MAP; its iteration order follows HashMap
     * and is not sorted.
     */
    public static Collection<String> getPCTypes() {
        return PC_TYPE_MAP.keySet();
    }

    /**
     * Looks up the fixed code for a data source kind, for example Oracle gives 2 and Salesforce
     * gives 300; kinds without a code throw SystemException.
     */
    public static int SourceTargetTypeToInt(DataSourceType stt) throws SystemException {
        Integer i = STT_TO_INT_MAP.get(stt);

        if (i == null) {
            throw new SystemException("Unknown SourceTargetType: " + stt.toString());
        }

        return i;
    }

    /**
     * Reverse of SourceTargetTypeToInt: 7 gives ODBC, while a code not in the table, such as 10,
     * throws SystemException.
     */
    public static DataSourceType IntToSourceTargetType(int i) throws SystemException {
        DataSourceType stt = INT_TO_STT_MAP.get(i);

        if (stt == null) {
            throw new SystemException("Unknown integer value for SourceTargetType: " + i);
        }

        return stt;
    }

    /**
     * Builds a repository folder path from the shortcut's object type, matched case-insensitively:
     * a source gives "Sources/" plus its database name, a target gives "Targets", and any other
     * type gives a bracketed marker naming that type.
     */
    public static String getShortCutPath(ShortCut shortCut) {

        String objectType = shortCut.getObjectType();
        String path = "";

        if (objectType.equalsIgnoreCase("source")) {
            path += "Sources/" + shortCut.getDBName();
        } else if (objectType.equalsIgnoreCase("target")) {
            path += "Targets";
        } else {
            path += "<unexpected type " + objectType + " >";
        }

        return path;
    }

    /**
     * Creates a non-key source field from the source field's name, business name, data type,
     * precision and scale, passing the data type through without translation; precision and scale
     * are converted to decimal strings.
     */
    public static Field createPCSourceField(DataSourceType type, SourceField sourceField) throws SystemException {
        String name = sourceField.getName();
        String businessName = sourceField.getBusinessName();
        String dataType = sourceField.getDataType();
        int precision = sourceField.getPrecision();
        int scale = sourceField.getScale();

        Field field;
        field = new Field(name, businessName, name, dataType, Integer.toString(precision), Integer.toString(scale), FieldKeyType.NOT_A_KEY, FieldType.SOURCE, false);
        return field;
    }

    /**
     * Allows for quoted string literals to be included in expressions by converting single quotes to CHR(39).
     *
     * @param literal the string literal
     * @return the converted string literal
     */
    public static String createPCExpressionForStringLiteral(String literal) {
        // Splitting with limit -1 keeps empty parts at the ends, so each quote in the literal
        // yields a separator. For example "it's" splits into "it" and "s" and becomes 'it' ||
        // CHR(39) || 's', and a literal without quotes is simply wrapped, "abc" becoming 'abc'.
        Iterator<String> parts = Arrays.asList(literal.split("'", -1)).iterator();

        literal = "";

        while (parts.hasNext()) {
            literal += "'" + parts.next() + "'";
            if (parts.hasNext()) {
                literal += " || CHR(39) || ";
            }
        }

        return literal;
    }

    /*
     * Datetime literals are expressed as a to_date expression.
     */
    public static String createPCExpressionForDateTimeLiteral(String datetime) {
        return "to_date('" + datetime + "')";
    }

    /**
     * Turns an SDK field into an algebra field binding with no values. Transformation fields are
     * typed from PowerCenter type names through createTypeFromPCType; all other fields are typed
     * from their native type through createType, using the field's database kind. Precision and
     * scale are parsed as integers, so non-numeric text throws NumberFormatException.
     */
    public static FieldBinding createFB(Field f, String name) throws NumberFormatException, SystemException {

        FieldBinding fb = null;

        if (f.getFieldType() == FieldType.TRANSFORM) {
            fb = new FieldBinding(name, null, createTypeFromPCType(f.getDataType(), Integer.valueOf(f.getPrecision()),
                    Integer.valueOf(f.getScale())));
        } else {
            // The database kind is converted via its string form, so it must match a
            // DataSourceType name that createType supports or a SystemException follows.
            fb = new FieldBinding(name, null,
                    createType(DataSourceType.fromSourceTargetTypeString(f.getDataBaseType().toString()),
                            f.getDataType(), Integer.valueOf(f.getPrecision()), Integer.valueOf(f.getScale())));
        }

        return fb;
    }

    /**
     * Creates a transformation port carrying the given expression. Transformation fields keep
     * their PowerCenter data type; other fields have their native type resolved through getPCType
     * and use that Type's name. Precision and scale are copied as they are.
     */
    public static TransformField createTransformField(Field f, String name, String expression) throws NumberFormatException, SystemException {

        TransformField tf = null;

        if (f.getFieldType() == FieldType.TRANSFORM) {
            tf = new TransformField(name, f.getDataType(), f.getPrecision(), f.getScale(), expression);
        } else {
            tf = new TransformField(name, getPCType(f.getDataType()).getName(), f.getPrecision(), f.getScale(), expression);

        }
        return tf;
    }


    /**
     * Parses a database type name into the SDK enum: "SAP R/3" matches case-insensitively as a
     * special case, and any other name has spaces turned into underscores and is compared
     * case-insensitively with each constant name, so "flat file" is compared as "flat_file". No
     * match returns Unknown rather than throwing.
     */
    public static SourceTargetType getSourceTargetTypeFromString(String strDBType) {
        if (strDBType.equalsIgnoreCase("SAP R/3"))
            return SourceTargetType.SAP_R3;
        if (strDBType.equals(""))
            return SourceTargetType.Unknown;

        strDBType = strDBType.replaceAll(" ", "_");
        for (SourceTargetType s : SourceTargetType.values()) {
            if (s.name().equalsIgnoreCase(strDBType))
                return s;
        }

        return SourceTargetType.Unknown;

    }
}
