/*
 * Holds the shared string constants for map generation as compile-time constants, with no methods
 * and no mutable state. Most are element paths written as slash-separated element names followed
 * by '@' and an attribute name. The rest are option values such as mode and tracing names, names
 * for caches and buffers, fixed column and alias names, prefixes, a regular expression and
 * configuration key names. Because each field is a static final String set from a literal, the
 * compiler copies its value into every class that uses it, so changing a value requires
 * recompiling those classes.
 */
package com.valmeto.ilm.tdms.mapgen.constants;

/**
 * String constants
 *
 */
@SuppressWarnings("javadoc")
public class MapgenStringConstants {

  /**
   * Path keys share one shape: element names joined by '/', then '@', then one attribute name.
   * Here the element is SOURCE and the attribute is databasetype, and SOURCE_SOURCEFIELD_name adds
   * one nesting level, SOURCE then SOURCEFIELD.
   */
  public static final String          SOURCE_databasetype                                        = "SOURCE@databasetype";
  public static final String          SOURCE_SOURCEFIELD_name                                    = "SOURCE/SOURCEFIELD@name";
  public static final String          CONSTRAINT_name                                            = "CONSTRAINT@name";
  public static final String          ENTITY_ENTITYPARAMETER_name                                = "ENTITY/ENTITYPARAMETER@name";
  public static final String          ENTITY_ENTITYSOURCE_dbdname                                = "ENTITY/ENTITYSOURCE@dbdname";
  public static final String          ENTITY_ENTITYSOURCE_source                                 = "ENTITY/ENTITYSOURCE@source";
  public static final String          ENTITY_ENTITYSOURCE_SOURCECRITERIA_criterianame            = "ENTITY/ENTITYSOURCE/SOURCECRITERIA@criterianame";
  public static final String          ENTITY_ENTITYSOURCE_LIMITCRITERIA_criterianame             = "ENTITY/ENTITYSOURCE/LIMITCRITERIA@criterianame";
  public static final String          ENTITY_name                                                = "ENTITY@name";
  public static final String          ENTITY_entitycriteria                                      = "ENTITY@entitycriteria";
  /**
   * Option values keep their exact capitalisation, and String.equals is case-sensitive, so
   * "inplace" would not equal Inplace. Only equalsIgnoreCase ignores the difference.
   */
  public static final String          Inplace = "Inplace";
  public static final String          Instream = "Instream";
  public static final String          Bulk                                                       = "Bulk";
  public static final String          Normal                                                     = "Normal";
  public static final String          Terse                                                      = "Terse";
  /**
   * These two values contain a space, unlike their constant names, which use an underscore
   * instead; a comparison must include the space.
   */
  public static final String          Verbose_Data                                               = "Verbose Data";
  public static final String          Verbose_Initialization                                     = "Verbose Initialization";
  public static final String          Key_range                                                  = "Key range";
  public static final String          Database                                                   = "Database";
  public static final String          Round_Robin                                                = "Round Robin";
  public static final String          Pass_Through                                               = "Pass Through";
  public static final String          Hash_auto_keys                                             = "Hash auto keys";
  public static final String          Hash_user_keys                                             = "Hash user keys";
  /**
   * This is one of the deepest keys here, four element levels before the attribute;
   * GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_SOURCEFIELDCONTROL_CONNECTION_context below goes one
   * level further.
   */
  public static final String          GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_PARTITION_type     = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION@type";
  public static final String          JDBC_Connection                                            = "JDBC Connection";
  public static final String          GLOBALCONTROL_JDBCCONNECTION_driver                        = "GLOBALCONTROL/JDBCCONNECTION@driver";
  /**
   * Dictionary, Custom Mapplet, Staging, Teradata ODBC, Source, Target and Storage are the same
   * texts as names in TDMConnectionTypeEnum. Passing Custom_Mapplet to
   * TDMConnectionTypeEnum.getEnumForName returns CUSTOM_MAPPLET, because that lookup compares
   * names with equalsIgnoreCase.
   */
  public static final String          Dictionary                                                 = "Dictionary";
  public static final String          Custom_Mapplet                                             = "Custom Mapplet";
  public static final String          Staging                                                    = "Staging";
  public static final String          Teradata_ODBC                                              = "Teradata ODBC";
  public static final String          Source                                                     = "Source";
  public static final String          Target                                                     = "Target";
  public static final String          Storage                                                    = "Storage";
  public static final String          SOURCE_SOURCEFIELD_ASSIGNMENT_name                         = "SOURCE/SOURCEFIELD/ASSIGNMENT@name";
  public static final String          GLOBALCONTROL_CONNECTION_type                              = "GLOBALCONTROL/CONNECTION@type";
  public static final String          SOURCE_SOURCEFIELD_ASSIGNMENT_maskingtype                  = "SOURCE/SOURCEFIELD/ASSIGNMENT@maskingtype";
  public static final String          GLOBALCONTROL_DBDCONTROL_CONNECTION_type                   = "GLOBALCONTROL/DBDCONTROL/CONNECTION@type";
  public static final String          Name                                                       = "Name";
  public static final String          Variable                                                   = "Variable";
  public static final String          GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_CONNECTION_type     = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@type";
  public static final String          GLOBALCONTROL_CONNECTION_context                           = "GLOBALCONTROL/CONNECTION@context";
  public static final String          GLOBALCONTROL_DBDCONTROL_CONNECTION_context                = "GLOBALCONTROL/DBDCONTROL/CONNECTION@context";
  public static final String          GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_CONNECTION_context  = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@context";
  public static final String          SOURCE_SOURCEFIELD_datatype                                = "SOURCE/SOURCEFIELD@datatype";
  public static final String          GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_SOURCEFIELDCONTROL_CONNECTION_context = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL/CONNECTION@context";
  public static final String          GLOBALCONTROL_DBDCONTROL_name                              = "GLOBALCONTROL/DBDCONTROL@name";
  public static final String          GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_name                = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL@name";
  public static final String          GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_SOURCEFIELDCONTROL_name = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL@name";
  /**
   * True and False are capitalised strings, not booleans. Boolean.parseBoolean ignores case, so it
   * turns True into true; anything other than a case variant of "true", False included, gives
   * false.
   */
  public static final String          True                                                       = "True";
  /**
   * Unlike the other path keys, the attribute part here is '*' rather than a single attribute
   * name; the constant name spells that '*' as ALL.
   */
  public static final String          SOURCE_SOURCEFIELD_ASSIGNMENT_ASSIGNMENTPARAMETERS_ALL    = "SOURCE/SOURCEFIELD/ASSIGNMENT/ASSIGNMENTPARAMETERS@*";
  public static final String          False                                                      = "False";
  public static final String          Replace                                                    = "Replace";
  public static final String          Reuse                                                      = "Reuse";
  /**
   * The value stops at '@' with no attribute name, so it is only a prefix. For example,
   * GLOBALCONTROL_ATTRIBUTE_ + "size" gives "GLOBALCONTROL/ATTRIBUTE@size".
   */
  public static final String          GLOBALCONTROL_ATTRIBUTE_                                   = "GLOBALCONTROL/ATTRIBUTE@";
  public static final String          PLAN_name                                                  = "PLAN@name";
  public static final String          EOF                                                        = "EOF";
  public static final String          Direct                                                     = "Direct";
  public static final String          SOURCE_SOURCEFIELD_precision                               = "SOURCE/SOURCEFIELD@precision";
  public static final String          Indirect                                                   = "Indirect";
  /**
   * The SOURCE_FLATFILE_ keys all share the SOURCE/FLATFILE element path and differ only in the
   * attribute after '@'.
   */
  public static final String          SOURCE_FLATFILE_filetype                                   = "SOURCE/FLATFILE@filetype";
  public static final String          SOURCE_FLATFILE_delimited                                  = "SOURCE/FLATFILE@delimited";
  public static final String          SOURCE_FLATFILE_delimiters                                 = "SOURCE/FLATFILE@delimiters";
  public static final String          SOURCE_FLATFILE_skiprows                                   = "SOURCE/FLATFILE@skiprows";
  public static final String          SOURCE_SOURCEFIELD_scale                                   = "SOURCE/SOURCEFIELD@scale";
  public static final String          SOURCE_FLATFILE_consecdelimitersasone                      = "SOURCE/FLATFILE@consecdelimitersasone";
  public static final String          SOURCE_FLATFILE_multidelimitersasand                       = "SOURCE/FLATFILE@multidelimitersasand";
  public static final String          SOURCE_FLATFILE_striptrailingblanks                        = "SOURCE/FLATFILE@striptrailingblanks";
  /**
   * Yes and No are separate string values, distinct from True and False; "Yes".equals(True) is
   * false.
   */
  public static final String          Yes                                                        = "Yes";
  public static final String          No                                                         = "No";
  public static final String          SOURCE_FLATFILE_linesequential                             = "SOURCE/FLATFILE@linesequential";
  public static final String          SOURCE_FLATFILE_keepescapechar                             = "SOURCE/FLATFILE@keepescapechar";
  public static final String          SOURCE_name                                                = "SOURCE@name";
  public static final String          SOURCE_FLATFILE_shiftsensitivedata                         = "SOURCE/FLATFILE@shiftsensitivedata";
  public static final String          SOURCE_FLATFILE_repeatable                                 = "SOURCE/FLATFILE@repeatable";
  public static final String          SOURCE_FLATFILE_padbytes                                   = "SOURCE/FLATFILE@padbytes";
  public static final String          SOURCE_FLATFILE_skiptrailingbytes                          = "SOURCE/FLATFILE@skiptrailingbytes";
  public static final String          SOURCE_dbdname                                             = "SOURCE@dbdname";
  /**
   * None, Single and Double are plain text values. Double here is a String constant, so inside
   * this class the simple name Double refers to this field and not to java.lang.Double when used
   * as a value.
   */
  public static final String          None                                                       = "None";
  public static final String          Single                                                     = "Single";
  public static final String          Double                                                     = "Double";
  public static final String          SOURCE_FLATFILE_quotecharacter                             = "SOURCE/FLATFILE@quotecharacter";
  /**
   * ASCII and Binary keep the capitalisation shown; "Ascii" would not be equal to ASCII under
   * equals.
   */
  public static final String          ASCII                                                      = "ASCII";
  public static final String          Binary                                                     = "Binary";
  public static final String          SOURCE_FLATFILE_nullchartype                               = "SOURCE/FLATFILE@nullchartype";
  public static final String          SOURCE_FLATFILE_filename                                   = "SOURCE/FLATFILE@filename";
  public static final String          Major                                                      = "Major";
  public static final String          Minor                                                      = "Minor";
  public static final String          CONSTRAINT_dbdname                                         = "CONSTRAINT@dbdname";
  public static final String          CONSTRAINT_source                                          = "CONSTRAINT@source";
  public static final String          CONSTRAINT_CONSTRAINTCOLUMN_field                          = "CONSTRAINT/CONSTRAINTCOLUMN@field";
  public static final String          CONSTRAINT_referenceddbd                                   = "CONSTRAINT@referenceddbd";
  public static final String          CONSTRAINT_referencedsource                                = "CONSTRAINT@referencedsource";
  public static final String          CONSTRAINT_CONSTRAINTCOLUMN_referencedfield                = "CONSTRAINT/CONSTRAINTCOLUMN@referencedfield";
  /**
   * The key-type values contain spaces, for example "Primary Key", while the constant names use
   * underscores.
   */
  public static final String          Foreign_Key                                                = "Foreign Key";
  public static final String          Primary_Key                                                = "Primary Key";
  public static final String          Unique_Key                                                 = "Unique Key";
  public static final String          Physical                                                   = "Physical";
  public static final String          Logical                                                    = "Logical";
  public static final String          CONSTRAINT_origin                                          = "CONSTRAINT@origin";
  public static final String          CONSTRAINT_type                                            = "CONSTRAINT@type";
  public static final String          CONSTRAINT_behavior                                        = "CONSTRAINT@behavior";
  /**
   * The three values differ only in their middle words ("as" or "else") and last word, so a match
   * must use the full text, spaces included.
   */
  public static final String          Update_as_Update                                           = "Update as Update";
  public static final String          Update_as_Insert                                           = "Update as Insert";
  public static final String          Update_else_Insert                                         = "Update else Insert";
  /**
   * ADVANCE and MAPPLET, and the values below, are upper-case strings, unlike the mixed-case
   * option values above.
   */
  public static final String ADVANCE = "ADVANCE";
  public static final String MAPPLET = "MAPPLET";
  public static final String          INPUT                                                      = "INPUT";
  public static final String          OUTPUT                                                     = "OUTPUT";
  public static final String          VARIABLE                                                   = "VARIABLE";
  /**
   * For each cache and buffer constant from here through DEFAULT_BUFFER_BLOCK_SIZE, the value is
   * identical to the constant's name.
   */
  public static final String LOOKUP_INDEX_CACHE = "LOOKUP_INDEX_CACHE";
  public static final String          LOOKUP_DATA_CACHE                                          = "LOOKUP_DATA_CACHE";
  public static final String          JOINER_INDEX_CACHE                                         = "JOINER_INDEX_CACHE";
  public static final String          JOINER_DATA_CACHE                                          = "JOINER_DATA_CACHE";
  public static final String          AGGREGATE_INDEX_CACHE                                      = "AGGREGATE_INDEX_CACHE";
  public static final String          AGGREGATE_DATA_CACHE                                       = "AGGREGATE_DATA_CACHE";
  public static final String          SORTER_CACHE                                               = "SORTER_CACHE";
  public static final String          DISTINCT_SORTER_CACHE                                      = "DISTINCT_SORTER_CACHE";
  public static final String          DTM_BUFFER_CONSTANT                                        = "DTM_BUFFER_CONSTANT";
  public static final String DEFAULT_BUFFER_BLOCK_SIZE = "DEFAULT_BUFFER_BLOCK_SIZE";
  /**
   * CONSTRAINT_AND_INDEX is a separate value of its own; it is not built by joining CONSTRAINT and
   * INDEX at run time.
   */
  public static final String          CONSTRAINT                                                 = "CONSTRAINT";
  public static final String          INDEX                                                      = "INDEX";
  public static final String          CONSTRAINT_AND_INDEX                                       = "CONSTRAINT_AND_INDEX";
  public static final String          DISABLE_DROP                                               = "DISABLE_DROP";
  public static final String          ENABLE_CREATE                                              = "ENABLE_CREATE";
  /**
   * The value differs from the constant name: SEQUENCE_NEXTVAL_PORT holds "NEXTVAL", and the next
   * constant holds "STGCURRVAL" rather than "CURRVAL".
   */
  public static final String          SEQUENCE_NEXTVAL_PORT                                      = "NEXTVAL";
  public static final String SEQUENCE_CURRVAL_PORT = "STGCURRVAL";
  /**
   * The value "TDM_BATCH_NO" has a single underscore after TDM, unlike the "TDM__" prefixes below,
   * which have two; a check with startsWith("TDM__") would not match it.
   */
  public static final String BATCH_UPDATE_BATCH_NO                                                     = "TDM_BATCH_NO";
  /**
   * startIndex and endIndex are camel-case and, unlike most values here, start with a lower-case
   * letter; an equals check must keep that case.
   */
  public static final String BATCH_UPDATE_SQL_STARTINDEX_FIELD                                         = "startIndex";
  public static final String BATCH_UPDATE_SQL_ENDINDEX_FIELD                                         = "endIndex";
  public static final String BATCH_UPDATE_SRC_ROW_ID                                         = "SRC_ROWID";
  public static final String          BATCH_UPDATE_SQL_ERROR_FIELD                               = "SQLError";
  /**
   * BATCH_UPDATE_STAGING_PK_PREFIX, BATCH_UPDATE_STAGINTABLE_PREFIX and TDM_RULE_PREFIX each hold
   * "TDM__". The literals are interned, so the three are equal even by ==, but each is a separate
   * field, and changing one value leaves the others as they are.
   */
  public static final String          BATCH_UPDATE_STAGING_PK_PREFIX                             = "TDM__";
  /**
   * Both alias values begin with the "TDM__" prefix. For example,
   * "TDM__STGALIAS".startsWith(BATCH_UPDATE_STAGING_PK_PREFIX) is true.
   */
  public static final String          BATCH_UPDATE_STAGINGTABLE_ALIAS                            = "TDM__STGALIAS";
  public static final String          BATCH_UPDATE_SOURCETABLE_ALIAS                             = "TDM__SRCALIAS";
  public static final String          BATCH_UPDATE_STAGINTABLE_PREFIX                            = "TDM__";

  public static final String          ROWID                                                      = "ROWID";

  /**
   * The value is one double-quote character, length 1. For example, NAME_DOUBLE_QUOTE + "COL" +
   * NAME_DOUBLE_QUOTE produces the six characters "COL", quotes included.
   */
  public static final String          NAME_DOUBLE_QUOTE                                          = "\"";
  /**
   * The values are mixed case ("Insert", "Update") even though the constant names are upper case.
   */
  public static final String           INSERT                     = "Insert";

  public static final String          UPDATE                                                     = "Update";

  /**
   * The token is wrapped in percent signs. String.replace matches it literally, so
   * "f(%port%)".replace(UDT_PORT, "A") gives "f(A)".
   */
  public static final String UDT_PORT = "%port%";

  /**
   * The separator is a single colon. String.split takes a regular expression, but ':' has no
   * special meaning there, so "G1:S1".split(MULTI_GROUP_SOURCE_SEPERATOR) gives the two parts "G1"
   * and "S1".
   */
  public static final String MULTI_GROUP_SOURCE_SEPERATOR = ":";

  /**
   * SCIPT_EXECUTOR, RECURSIVE_EXECUTOR and CONSTRAINT_INDEX_MANAGER hold values that differ from
   * their constant names, so searching for the name text will not find the value.
   */
  public static final String SCIPT_EXECUTOR = "ScriptExecutor";

  public static final String RECURSIVE_EXECUTOR = "recexec";

  public static final String CONSTRAINT_INDEX_MANAGER = "cmim";

  public static final String TDM_RULE_PREFIX = "TDM__";

  /**
   * The Java regex matches one or more characters in a row that are not word characters. Without
   * UNICODE_CHARACTER_CLASS, a word character means a-z, A-Z, 0-9 and underscore. For example,
   * "a-b c".replaceAll(ALL_SPECIAL_CHARACTERS, "_") gives "a_b_c", and "a--b" gives "a_b" because
   * '+' takes the whole run. An accented letter also counts as special.
   */
  public static final String ALL_SPECIAL_CHARACTERS = "[^\\w]+";

  /**
   * ZERO is the one-character string "0", not a number; Integer.parseInt(ZERO) is needed to get
   * the int 0.
   */
  public static final String ZERO = "0";

  //Global Config Keys
  public static final String JMF_THREADPOOL_COUNT = "JMFThreadPoolCount";
  /**
   * These constants hold only the key names, written in camel case with a leading capital; the
   * count and size themselves are not set in this class.
   */
  public static final String MAPGEN_UPLOAD_THREADPOOL_COUNT = "MapgenUploadThreadPoolCount";
  public static final String MAPGEN_INPLACE_BATCH_UPDATE_SIZE = "MapgenInplaceBatchUpdateSize";

}
