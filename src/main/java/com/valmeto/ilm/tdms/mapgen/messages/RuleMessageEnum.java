/*
 * Catalogues the descriptions of mapgen validation rules, each constant pairing a rule number with
 * an English text. messageIndex turns the number into a code under the WF_RULE_ prefix, and
 * MapgenLogger prints that code in brackets ahead of the localized text. getLocalizedMessage hands
 * the constant and any arguments to MessageUtilities. Only defaultMessage carries a placeholder;
 * every other text is fixed.
 */
package com.valmeto.ilm.tdms.mapgen.messages;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageUtilities;

/**
 * List of Rule Messages
 */
public enum RuleMessageEnum implements MessageInterface{

	/**
	 * MapgenLogger's main logs this constant with one string for {0}. For example, the argument
	 * "TEST ---0--- RUN" is logged behind the prefix [WF_RULE_00000], which messageIndex builds
	 * from code 0.
	 */
	defaultMessage(0, "Default Test : {0}"), 
	/**
	 * The number given to each constant, not its place in the list, decides its code, so constants
	 * may be reordered or inserted anywhere without changing the codes already printed. Two
	 * constants sharing a number would print the same code.
	 */
	CacheAndValidateUniqueEntityRule(1,
			"Rule to Validate Unique Entity Name"),
	CacheAndValidateUniqueSourceRule(2,
			"Rule to Validate Unique Source Name qualified by DBD Name"),
	CacheEntitySourceRule(3, "Rule to Cache Entity Source Names"),
	/**
	 * The number sits on its own line here, but the layout has no effect: the constructor receives
	 * 4 and the text as one literal.
	 */
	CacheSourceFieldRule(
			4,
			"Rule to Cache Referrencing and Referred Source Fields inside Constraints"),
	CacheSourceFieldRuleForDuplicateValidation(
			5,
			"Rule to Validate Unique Source FieldName qualified by DBD Name and Source Name"),
	CacheSourceRule(6, "Rule to Cache Source Names in Control"),
	CacheSourceRuleForUniquePKValidation(7,
			"Rule to Validate that a Source can have only one Primary Key Constraint defined on it"),
	DisplayRule(8, "Temporary Rule"),
	IfAMandateBRule(9, "Rule to Validate Mandatory Fields based on a Condition"),
	IfAThenBxorC(10, "Rule to Validate Xor of two Values based on a Condition"),
	MandateFieldRule(11, "Rule to Validate Mandatory Fields"),
	ValidateALessThanBRule(12,
			"Rule to validate whether a value is less than the given value or not"),
	ValidateAxorBRule(13, "Rule to Validate Xor of two Values"),
	ValidateEntitySourceIntegrityRule(14,
			"Rule to Validate that there are not any Sources which can be a part of Entity but are not"),
	/**
	 * Numbering skips from 14 to 16 here, and later from 17 to 19 and from 25 to 27, so no
	 * constant in this enum produces WF_RULE_00015, WF_RULE_00018 or WF_RULE_00026.
	 */
	ValidateExistenceOfReferredSourceRule(16,
			"Rule to Validate the existence of Referred Source in Entity"),
	/**
	 * The two literals are joined into one text; the leading space of the second keeps "and" and
	 * "Source" apart.
	 */
	ValidateFinalCacheStateRule(
			17,
			"Rule to Validate Referrencing and Referred Source Fields inside Constraints and"
					+ " Source Names in Control and whether Various Connections are there for every DBD"),
	ValidateIsNumericWithRange(19,
			"Rule to Validate whether a value is Numeric and falls in the specified Range or not"),
	ValidateReferrencedSourceFieldRule(20,
			"Rule to remove referred source field entries from cache"),
	ValidateReferrencedSourceRule(21,
			"Rule to Remove Source Names in Scope from Source Cache"),
	ValidateRegExRule(22,
			"Rule to Validate whether a value matches a Regular Expression or not"),
	DataBaseSubtypeToDataBaseMap(23,
			"Rule to Validate whether a database subtype is supported for a database type"),
	/**
	 * As above, the second literal starts with a space, so the joined text reads "supported for a
	 * database type".
	 */
	DataBaseToDataTypeMap(24, "Rule to Validate whether a datatype is supported"
			+ " for a database type"),
	DataBaseTypeSet(25, "Rule to Validate whether the database type is supported"
			+ " or not"),
	DataTypeToMaskingTechniqueMap(27, "Rule to "),
	/**
	 * Each ValueValidation text names the accepted values of one setting separated by slashes, for
	 * example Major/Minor here or True/False further down.
	 */
	ConstraintBehaviorValueValidation(28,
			"Rule to validate that constraint behavior value is Major/Minor"),
	ConstraintTypeValueValidation(
			29,
			"Rule to validate that constraint type value is Foreign Key/Primary Key/Unique Key"),
	SourceCriteriaValueValidation(30,
			"Rule to validate that source criteria value is Percent/Expression"),
	UseOneTablePerWorkflowValueValidation(31,
			"Rule to validate that Use One Table Per Workflow value is True/False"),
	TruncateTrgtTablesValueValidation(32,
			"Rule to validate that Truncate Trgt Tables value is True/False"),
	UpdateStrategyValueValidation(33,
			"Rule to validate that Update strategy value is Update as Update/Update as Insert/Update else Insert"),
	SourceOverrideValueValidation(34,
			"Rule to validate that Source Override value is Replace/Reuse"),
	SourceOverrideReplaceValueValidation(35,
			"Rule to validate that Source Override Replace value is True/False"),
	TargetLoadTypeValueValidation(36,
			"Rule to validate that Target Load Type value is Bulk/Normal"),
	TargetLoadTypeNormalValueValidation(37,
			"Rule to validate that Target Load Type Normal value is True/False"),
	DisableConstraintValueValidation(38,
			"Rule to validate that Disable Constraint value is True/False"),
	ManualDisableConstraintValueValidation(
			39,
			"Rule to validate that Manual Disable Constraint value is True/False"),
	TracingLevelForErrorsValueValidation(
			40,
			"Rule to validate that Tracing Level For Errors value is Normal/Terse/Verbose Data/Verbose Initialization"),
	PushDownValueValidation(41,
			"Rule to validate that Push Down value is True/False"),
	/**
	 * The MandateFieldsValidation texts name a condition and the fields it makes required, such as
	 * the Referenced DBD, Source and Field when the constraint type is Foreign Key.
	 */
	ForeignKeyMandateFieldsValidation(42,
			"Rule to mandate Referenced DBD, Source and Field values if constraint type is Foreign Key"),
	TargetLoadTypeBulkValidation(
			43,
			"Rule to validate that if Target Load Type Bulk is true then, exactly one of Automatic Disable Constraint & Manual Disable Constraint should be true other false"),
	IfAThenOnlyMandateBRule(
			44,
			"Rule to Validate Fields are Mandatory only when a condition is true"),
	ValidateSourceNameRule(45,
			"Rule to Validate the name of a Source and SourceField"),
	ValidateStringLengthRule(46,
			"Rule to Validate the length of a string"),
	PartitionTypeValueValidation(47,
			"Rule to validate that Partition value is Keyrange/Database/Round Robin/Pass Through/Hash auto keys/Hash user keys"),
	/**
	 * From 48 on, the number and text stay on one line. The layout varies, but every constant
	 * still passes exactly one int and one String to the constructor.
	 */
	CacheAndValidateUniqueEntitySouceCriteriaNameRule(48, "Rule to Validate Unique Source Criteria Names across an entity"),
	ConstructConstraintGraphRule(49, "Rule to Construct a Graph from the foreign key constraints"),
	CyclicConstraintValidations(50, "Rule to Validate whether disable constraints, staging database and JDBC Connection are provided in case of cyclic references"),
	CacheEntitySoucesRule(51, "Rule to Cache entity sources with respect to entities"),
	ValidateNoDanglingEntitySourceRule(52, "Rule to Validate whether there is no entity source disconnected from other entity sources"),
	MaskingTypeValueValidation(53,
			"Rule to validate that Masking Type value is Inplace/Instream"),
	InstreamMaskingMandateFieldsValidation(54,
			"Rule to mandate Truncate Trgt Table, Update Strategy, Target Load Type if masking type is Instream"), 
	GenerateStagingDDLValueValidation(55,
			"Rule to validate that Generate Staging DDL value is True/False"),
	ValuesAsParameterValueValidation(56,
			"Rule to validate that Values as Parameter value is True/False"),
	ValueAsParameterMandateFieldsValidation(57,
			"Rule to mandate Parameter File Name if Value as Parameter is True"),
	CacheConnectionTypeRule(58, "Rule to Cache Connection Types defined in Control xml"),
	CacheAndValidateUniqueEntityParameterRule(59,
			"Rule to Validate Unique Entity Parameter Name and its name validation"),
	CacheDbdNamesRule(60, "Rule to Cache DBD Names"),
	UpdateDbdToConnectionMapRule(61, "Rule to validate existence of connections/attributes"
			+ " at different levels"),
	TeradataODBCMandateValidation( 62,
			"Rule to mandate Teradata ODBC Connection when target connection database type is Teradata"), 
    /**
     * These literals join without a space, so the text reads
     * Source/Target/Storage/Dictionary/Staging/Teradata ODBC/Lookup as one list.
     */
    ConnectionContextValueValidation(63, 
	"Rule to validate that Connection Context value is Source/Target/"
			+ "Storage/Dictionary/Staging/Teradata ODBC/Lookup"), 
    ConnectionTypeValueValidation(64, 
	"Rule to validate that Connection Type value is Name/Variable"), 
    ConstraintOriginValueValidation(65, 
    			"Rule to validate that constraint origin value is Physical/Logical"), 
    CacheAndValidateUniqueConstraintRule(66, 
    			"Rule to Validate Unique Constraint Names for a source"), 
    ValidateReferrencedDbdRule(67, 
			"Rule to Validate DBD Names in Control"),
	UpdatePlanCountRule(68,
			"Rule to validate existence of a plan"),
    RepeatableOutputMandateFieldsValidation(69,
			"Rule to mandate Dictionary Text if repeatable Output is true"), 
	ValidateMaskingParametersRule(70,
			"Rule to Validate All Masking Parameters"),
	RepeatableOutputValueValidation(71,
			"Rule to validate that repeatable Output value is True/False"),
	UseRangeValueValidation(72,
			"Rule to validate that use range value is True/False"),
	UseMaskFormatValueValidation(73,
			"Rule to validate that use mask format value is True/False"),
	UseRangeMandateFieldsValidation(74,
    "Rule to mandate min width and max width if use range is true"),
	ValidateAorBRule(75,
			"Rule to Validate OR of two Values"),
	FlatFileTypeValueValidation(76,
	"Rule to validate that Filetype value is Direct/Indirect"),
	FlatFileDelimitedValueValidation(77,
	"Rule to validate that flat file delimited value is Yes/No"), 
    DelimitedMandateFieldsValidation(78,
	"Rule to mandate delimiters only when delimited is yes"), 
    FlatFileConsecdelimitersasoneValueValidation(79,
	"Rule to validate that flat file Consecdelimitersasone value is Yes/No"),
	FlatFileMultidelimitersasandValueValidation(80,
	"Rule to validate that flat file Multidelimitersasand value is Yes/No"),
	FlatFileStriptrailingblanksValueValidation(81,
	"Rule to validate that flat file Striptrailingblanks value is Yes/No"),
	FlatFileLinesequentialValueValidation(82,
	"Rule to validate that flat file Linesequential value is Yes/No"), 
    FlatFileKeepescapecharValueValidation(83,
	"Rule to validate that flat file Keepescapechar value is Yes/No"),
	FlatFileShiftsensitivedataValueValidation(84,
	"Rule to validate that flat file Shiftsensitivedata value is Yes/No"), 
    FlatFileRepeatableValueValidation(85,
	"Rule to validate that flat file Repeatable value is Yes/No"),
	FlatFileQuotecharacterValueValidation(86,
	"Rule to validate that flat file Quotecharacter value is None/Single/Double"), 
    FlatFileNullchartypeValueValidation(87,
	"Rule to validate that flat file Nullchartype value is ASCII/Binary"),
	UseRowIDValueValidation(88,
	"Rule to validate that Use RowID value is True/False"),
	EnableHARecoveryValueValidation(89,
	"Rule to validate that Enable HA Recovery value is True/False"),
	MappletOverrideValueValidation(90,
	"Rule to validate that Mapplet Override value is Replace/Reuse"),
	CacheFlatFileExistenceRule(91,
	"Rule to Cache Existence of Flat File"),
	ValidateEntityCiteriaRule(92,
	"Rule to Validate Entity Criteria an entity"),
	IfAThenBRule(93,
	"Rule to Validate Value of fields based on a Condition"),
	InplaceMaskingMandateFieldsValueValidation(94,
	"Rule to mandate Truncate Trgt Table, Update Strategy, Target Load Type values when Inplace masking is used"),
	/**
	 * The last constant ends with a semicolon, which closes the constant list so the fields and
	 * constructor can follow; a constant added after it needs that semicolon moved.
	 */
	CacheSourceWithAdvAssignmentRule(95,
			"Rule to Cache Source Names in Advanced Assignment");



	/**
	 * Prefix for every code in this enum; each constant holds its own copy, assigned when the
	 * constant is created.
	 */
	private String codePrefix = new String("WF_RULE_");
	private int code;
	private String message;
	
	/**
	 * Called once per constant while the enum class initialises. Within this file, code and
	 * message are assigned only here, so both stay fixed for the life of the constant.
	 */
	private RuleMessageEnum(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String messageIndex() {
		// Example: %5d formats code 95 as three spaces followed by 95, the spaces become zeros,
		// and the result is WF_RULE_00095. A code with more than five digits would be printed
		// unpadded.
		return new StringBuilder().append(codePrefix)
				.append(String.format("%5d", code).replaceAll(" ", "0"))
				.toString();
	}

	@Override
	public String messageCode() {
		// Returns the English text exactly as declared, with any {0} placeholder left unfilled.
		return message;
	}

	/**
	 * No locale is passed here, so the language that comes back is decided inside
	 * MessageUtilities. MapgenLogger, by contrast, calls MessageUtilities with the default locale
	 * from MapgenGlobalConstants.
	 */
	public String getLocalizedMessage(Object... args) {
		return MessageUtilities.getLocalisedMessage(this, args);
	}
}
