/*
 * Maps each pairing of a masking technique and a data type to a type code string and to the
 * ordered list of MaskingParameter settings that apply to it. Constants are named
 * TECHNIQUE_DATATYPE so that getMaskingTechniqueParameter can build that name from a
 * MaskingTechniqueType and a DMODataType and resolve it with valueOf; a new technique or data type
 * needs a constant whose name follows that pattern exactly. The type code is not unique:
 * EXPRESSION, ENCRYPTION and NULLIFICATION share "12", and SUBSTITUTION and SHUFFLE share "14", so
 * a code cannot be turned back into one constant. Every constant lists the four null and error
 * handling parameters, and IS_TRIM_ENABLED appears in each _STRING constant and in no other.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

/**
 * Enumeration representing the mapping of different values to be considered
 * when a masking technique is applied on a data type
 * 
 * 
 */
public enum MaskingTechniqueParameter {
	// Data type: Binary
	EXPRESSION_BINARY("12", new MaskingParameter[] { 			
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.DICTIONARY_TEXT, 
			MaskingParameter.EXPRESSION_TEXT, MaskingParameter.NULL_HANDLE, 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE }),
	
	// Data type: Date
	EXPRESSION_DATE("12", new MaskingParameter[] { 			
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.DICTIONARY_TEXT, 
			MaskingParameter.EXPRESSION_TEXT, MaskingParameter.NULL_HANDLE, 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE }),
	
	// Data type: Numeric
	EXPRESSION_NUMERIC("12", new MaskingParameter[] { 			
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.DICTIONARY_TEXT, 
			MaskingParameter.EXPRESSION_TEXT, MaskingParameter.NULL_HANDLE, 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}),

	// Data type: String
	EXPRESSION_STRING("12", new MaskingParameter[] { 			
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.DICTIONARY_TEXT, 
			MaskingParameter.EXPRESSION_TEXT, MaskingParameter.NULL_HANDLE, 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE, 
			MaskingParameter.IS_TRIM_ENABLED }),
	
	// Data type: String
	RANDOM_STRING("2", new MaskingParameter[]{
			MaskingParameter.USE_RANGE, MaskingParameter.USE_MASK_FORMAT, 
			MaskingParameter.RANGE_MIN_WIDTH, MaskingParameter.RANGE_MAX_WIDTH, MaskingParameter.MASK_FORMAT, 
			MaskingParameter.USE_SRC_FILTER, MaskingParameter.SRC_FILTER_OPTION, MaskingParameter.SRC_FILTER_STR, MaskingParameter.USE_TARGET_FILTER, 
			MaskingParameter.TARGET_FILTER_OPTION, MaskingParameter.TARGET_FILTER_STR, MaskingParameter.NULL_HANDLE, 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: Numeric
	RANDOM_NUMERIC("1", new MaskingParameter[]{
			MaskingParameter.USE_RANGE, MaskingParameter.RANGE_MIN_WIDTH, MaskingParameter.RANGE_MAX_WIDTH,
			MaskingParameter.USE_BLURRING, MaskingParameter.BLURRING_OPTION, MaskingParameter.BLUR_LOW,
			MaskingParameter.BLUR_HIGH, MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}), 
	
	// Data type: Date 
	RANDOM_DATE("4", new MaskingParameter[]{
			MaskingParameter.USE_RANGE, MaskingParameter.RANGE_MIN_WIDTH, MaskingParameter.RANGE_MAX_WIDTH,
			MaskingParameter.USE_BLURRING, MaskingParameter.BLUR_UNIT, MaskingParameter.BLUR_LOW,
			MaskingParameter.BLUR_HIGH, MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}), 
	
	// Data type: String 
	KEY_STRING("3", new MaskingParameter[]{
			MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.MASK_FORMAT,
			MaskingParameter.USE_SRC_FILTER, MaskingParameter.SRC_FILTER_OPTION, MaskingParameter.SRC_FILTER_STR,
			MaskingParameter.USE_TARGET_FILTER, MaskingParameter.TARGET_FILTER_OPTION, MaskingParameter.TARGET_FILTER_STR,
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE,
			MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED }),

	// Data type: Numeric
	KEY_NUMERIC("5", new MaskingParameter[]{
			MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}), 

	// Data type: Date
	KEY_DATE("13", new MaskingParameter[]{
			MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}), 
	
	// Data type: String
	CREDIT_CARD_STRING("6", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED, 
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.KEEP_CARD_ISSUER, MaskingParameter.REPLACE_CARD_ISSUER, MaskingParameter.TARGET_ISSUER,
			MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE, 
			MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: String
	IP_ADDRESS_STRING("8", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: String
	PHONE_STRING("9", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE , MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: String
	SSN_STRING("10", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE,
			MaskingParameter.ERROR_CONSTANT_VALUE , MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: String
	URL_STRING("11", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE,
			MaskingParameter.ERROR_CONSTANT_VALUE , MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: String
	SIN_STRING("15", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.START_DIGIT, MaskingParameter.START_DIGIT_VALUE, MaskingParameter.NULL_HANDLE , 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE , MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: String
	SUBSTITUTION_STRING("14", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT,  MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_UNIQUE_OUTPUT, MaskingParameter.UNIQUE_KEY_COLUMN, 
			MaskingParameter.IS_RELATIONAL_TABLE,MaskingParameter.IS_FLAT_FILE, MaskingParameter.DICTIONARY_NAME,
			MaskingParameter.FILE_ENCODING, MaskingParameter.SERIAL_NO_COLUMN, MaskingParameter.OUTPUT_COLUMN, MaskingParameter.LOOKUP_INPUT_PORT,
			MaskingParameter.LOOKUP_DICTIONARY_COLUMN, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE , MaskingParameter.IS_TRIM_ENABLED}),
	
	// Data type: Numeric
	SUBSTITUTION_NUMERIC("14", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT,  MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_UNIQUE_OUTPUT, MaskingParameter.UNIQUE_KEY_COLUMN, 
			MaskingParameter.IS_RELATIONAL_TABLE,MaskingParameter.IS_FLAT_FILE, MaskingParameter.DICTIONARY_NAME,
			MaskingParameter.FILE_ENCODING, MaskingParameter.SERIAL_NO_COLUMN, MaskingParameter.OUTPUT_COLUMN, MaskingParameter.LOOKUP_INPUT_PORT,
			MaskingParameter.LOOKUP_DICTIONARY_COLUMN, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	// Data type: Date
	SUBSTITUTION_DATE("14", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT,  MaskingParameter.IS_SEEDED, MaskingParameter.SEED_VALUE, MaskingParameter.IS_MAPPED,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_UNIQUE_OUTPUT, MaskingParameter.UNIQUE_KEY_COLUMN, 
			MaskingParameter.IS_RELATIONAL_TABLE,MaskingParameter.IS_FLAT_FILE, MaskingParameter.DICTIONARY_NAME,
			MaskingParameter.FILE_ENCODING, MaskingParameter.SERIAL_NO_COLUMN, MaskingParameter.OUTPUT_COLUMN, MaskingParameter.LOOKUP_INPUT_PORT,
			MaskingParameter.LOOKUP_DICTIONARY_COLUMN, MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE,
			MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	// Data type: String Numeric Date
	DEPENDENT_STRING("16", new MaskingParameter[]{
			MaskingParameter.DEPENDENT_PORT_NAME, MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME ,
			MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, 
			MaskingParameter.ERROR_CONSTANT_VALUE , MaskingParameter.IS_TRIM_ENABLED}),

	
	/**
	 * Same parameters as DEPENDENT_STRING without IS_TRIM_ENABLED; all three DEPENDENT constants
	 * carry the type code "16" and differ only in that flag.
	 */
	DEPENDENT_NUMERIC("16", new MaskingParameter[]{
			MaskingParameter.DEPENDENT_PORT_NAME, MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME ,
			MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, 
			MaskingParameter.ERROR_CONSTANT_VALUE }),
	
	/**
	 * Identical list to DEPENDENT_NUMERIC; only the data type part of the name tells the two
	 * apart, and getMaskingTechniqueParameter selects by that name.
	 */
	DEPENDENT_DATE("16", new MaskingParameter[]{
			MaskingParameter.DEPENDENT_PORT_NAME, MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME ,
			MaskingParameter.NULL_HANDLE , MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, 
			MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	// Data type: String
	EMAIL_ADDRESS_STRING("7", new MaskingParameter[] { 
			MaskingParameter.REPEATABLE_OUTPUT, MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED, MaskingParameter.SEED_VALUE,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_RELATIONAL_TABLE, MaskingParameter.IS_FLAT_FILE,
			MaskingParameter.DICTIONARY_NAME, MaskingParameter.FILE_ENCODING,
			
			MaskingParameter.EXPRESSION_TEXT, MaskingParameter.IS_EMAIL_STANDARD, MaskingParameter.IS_EMAIL_ADVANCED, 
			MaskingParameter.FROM_MAPPING, MaskingParameter.FROM_DICTIONARY, MaskingParameter.FIRST_NAME_COLUMN, 
			MaskingParameter.LAST_NAME_COLUMN, MaskingParameter.IS_DOMAIN_NAME_CONSTANT, MaskingParameter.IS_DOMAIN_NAME_RANDOM, 
			MaskingParameter.DELIMITER, MaskingParameter.FIRST_NAME_LENGTH, MaskingParameter.LAST_NAME_LENGTH, 
			MaskingParameter.DOMAIN_CONSTANT_VALUE, MaskingParameter.IS_DOMAIN_RELATIONAL, MaskingParameter.IS_DOMAIN_FLAT_FILE,
			MaskingParameter.DOMAIN_DIC_NAME, MaskingParameter.DOMAIN_FILE_ENCODING, MaskingParameter.DOMAIN_NAME_COLUMN, MaskingParameter.NULL_HANDLE , 
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE , MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED}),

	
	/**
	 * Encryption is defined here only for numeric and string data, so looking up ENCRYPTION with a
	 * data type named DATE or BINARY finds no constant, and valueOf throws
	 * IllegalArgumentException.
	 */
	ENCRYPTION_NUMERIC("12", new MaskingParameter[]{
			MaskingParameter.ENCRYPTION_TECHNIQUE, MaskingParameter.ENCRYPTION_KEY, MaskingParameter.NULL_HANDLE,
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	/**
	 * Same as ENCRYPTION_NUMERIC plus IS_TRIM_ENABLED, which in this enum is added only to string
	 * constants.
	 */
	ENCRYPTION_STRING("12", new MaskingParameter[]{
			MaskingParameter.ENCRYPTION_TECHNIQUE, MaskingParameter.ENCRYPTION_KEY, MaskingParameter.NULL_HANDLE,
			MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED}),
	

	/**
	 * Nullification carries no technique-specific settings, only the null and error handling ones;
	 * EXPRESSION and NULLIFICATION are the only techniques with a BINARY constant.
	 */
	NULLIFICATION_BINARY("12", new MaskingParameter[]{
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE,
			MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	/**
	 * Only the four null and error handling parameters; NULLIFICATION_BINARY and
	 * NULLIFICATION_NUMERIC carry the same list.
	 */
	NULLIFICATION_DATE("12", new MaskingParameter[]{
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE,
			MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	NULLIFICATION_NUMERIC("12", new MaskingParameter[]{
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, 
			MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	/**
	 * The string variant adds IS_TRIM_ENABLED as its fifth entry, which is its only difference
	 * from the other nullification constants.
	 */
	NULLIFICATION_STRING("12", new MaskingParameter[]{
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, 
			MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED}),

	/**
	 * Shuffle shares type code "14" with SUBSTITUTION, so in the parameter list it is told apart
	 * by the IS_SHUFFLE_CONSTRAINED, IS_SHUFFLE_REPRESENTATIVE and IS_SHUFFLE_RANDOM entries and
	 * by having no dictionary settings.
	 */
	SHUFFLE_DATE("14", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT,  MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED, MaskingParameter.SEED_VALUE,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_SHUFFLE_CONSTRAINED, MaskingParameter.IS_SHUFFLE_REPRESENTATIVE, MaskingParameter.IS_SHUFFLE_RANDOM,
			MaskingParameter.LOOKUP_INPUT_PORT,
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	/**
	 * Same list as SHUFFLE_DATE; only SHUFFLE_STRING adds IS_TRIM_ENABLED.
	 */
	SHUFFLE_NUMERIC("14", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT,  MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED, MaskingParameter.SEED_VALUE,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_SHUFFLE_CONSTRAINED, MaskingParameter.IS_SHUFFLE_REPRESENTATIVE, MaskingParameter.IS_SHUFFLE_RANDOM,
			MaskingParameter.LOOKUP_INPUT_PORT,
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE}),
	
	/**
	 * The semicolon after this constant closes the constant list, so any new constant must be
	 * inserted before it.
	 */
	SHUFFLE_STRING("14", new MaskingParameter[]{
			MaskingParameter.REPEATABLE_OUTPUT,  MaskingParameter.IS_SEEDED, MaskingParameter.IS_MAPPED, MaskingParameter.SEED_VALUE,
			MaskingParameter.MAPPING_PARAMETER, MaskingParameter.IS_SHUFFLE_CONSTRAINED, MaskingParameter.IS_SHUFFLE_REPRESENTATIVE, MaskingParameter.IS_SHUFFLE_RANDOM,
			MaskingParameter.LOOKUP_INPUT_PORT, 
			MaskingParameter.NULL_HANDLE, MaskingParameter.NULL_CONSTANT_VALUE, MaskingParameter.ERROR_HANDLE, MaskingParameter.ERROR_CONSTANT_VALUE, MaskingParameter.IS_TRIM_ENABLED});	

	/**
	 * Type code for this technique and data type; several constants share it, so it works as a
	 * category, not as a key.
	 */
	private String dmoMaskingType;
	/**
	 * Parameter settings that apply to this pairing, kept in the order they are written in the
	 * constant.
	 */
	private MaskingParameter[] params;
	
	/**
	 * The varargs parameter receives the explicit arrays written above as they are, so each
	 * constant stores that same array instance without a copy.
	 */
	private MaskingTechniqueParameter(String dmoMaskingType, MaskingParameter... params) {
		this.dmoMaskingType = dmoMaskingType;
		this.params = params;
	}
		
	/**
	 * Returns the stored array itself, so writing an element through it changes the list that
	 * every later caller sees for this constant.
	 */
	public MaskingParameter[] getParams() {
		return params;
	}

	/**
	 * Codes repeat across constants; for example, SUBSTITUTION_DATE and SHUFFLE_DATE both return
	 * "14".
	 */
	public String getDmoMaskingType() {
		return dmoMaskingType;
	}
	
	/**
	 * Builds the constant name from the two enum names; for example, RANDOM with a data type named
	 * NUMERIC gives "RANDOM_NUMERIC", whose code is "1".
	 */
	public static MaskingTechniqueParameter getMaskingTechniqueParameter(MaskingTechniqueType technique, DMODataType dataType){
		// valueOf throws IllegalArgumentException when no constant has the built name, as for
		// NO_MASKING, or for CREDIT_CARD with any type but STRING; a null technique or dataType
		// throws NullPointerException at name().
		return valueOf(technique.name()+"_"+dataType.name());
	}
	
}
