/*
 * Names the masking rule settings, each constant holding the string key used for it (for example
 * useRange for USE_RANGE) and optionally a list of allowed values. getMaskingParameter scans the
 * constants in declaration order to turn a key string back into a constant, either exactly or also
 * ignoring case, and returns null when none matches. isValidValue checks a candidate value against
 * a constant's allowed list. A main method prints every key, one per line.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

public enum MaskingParameter {

    USE_RANGE("useRange"), 
    RANGE_MIN_WIDTH("minWidth"), 
    RANGE_MAX_WIDTH("maxWidth"), 
    USE_MASK_FORMAT("useMaskFormat"), 
    MASK_FORMAT("maskFormat"),
    USE_SRC_FILTER("useSrcFilter"), 
    SRC_FILTER_OPTION("srcFilterOption"),
    SRC_FILTER_STR("srcFilterStr"),
    USE_TARGET_FILTER("useTargetFilter"),
    TARGET_FILTER_OPTION("targetFilterOption"),
    TARGET_FILTER_STR("targetFilterStr"),
    RULE_QUALIFIER_TYPE("ruleQualifierType"),
    USE_BLURRING("useBlurring"),
    BLURRING_OPTION("blurringOption"),
    BLUR_LOW("blurLow"),
    BLUR_HIGH("blurHigh"),
    BLUR_UNIT("blurringUnit"),
    DICTIONARY_TEXT("dicText"),
    REPEATABLE_OUTPUT("repeatableOutput"),
    EXPRESSION_TEXT("expText"),
    IS_SEEDED("isSeeded"),
    IS_MAPPED("isMapped"),
    MAPPING_PARAMETER("mappedParameter"),
    IS_UNIQUE_OUTPUT("isUnique"),
    SEED_VALUE("seedValue"),
    UNIQUE_KEY_COLUMN("uniqueValue"),
    KEEP_CARD_ISSUER("keepCardIssuer"),
    REPLACE_CARD_ISSUER("replaceCardIssuer"),
    TARGET_ISSUER("targetIssuer"),
    START_DIGIT("startDigit"),
    START_DIGIT_VALUE("startDigitValue"),
    IS_RELATIONAL_TABLE("isRelationalSrc"),
    IS_FLAT_FILE("isFlatFileSrc"),
    DICTIONARY_NAME("dicName"),
    SERIAL_NO_COLUMN("serialNoPort"),
    OUTPUT_COLUMN("outputPort"),
    LOOKUP_INPUT_PORT("lookupInputPort"),
    LOOKUP_DICTIONARY_COLUMN("lookupOutputPort"),
    LOOKUP_DICTIONARY_ALL_PORTS("lookupOutputAllPorts"),
    OVERRIDE_ALLOWED("overrideAllowed"),
    RULE_EXPR ("ruleExpr"),
    RULE_INSTR ("ruleInstr"),
    SSN_DATA_SOURCE_NAME("dataSourceName"),
    SSN_FOLDER_NAME("folderName"),
    INPUT_PORT_DISPLAY("<INPUT_PORT>"),
    DEPENDENT_OUTPUT_PORT_NAME("dependentOutputPort"),
    OUTPUT_PORT_DISPLAY("<OUTPUT_PORT>"),
	COMPLEX_RULE_OBJ("complexRuleObj"),
	DEPENDENT_PORT_NAME("dependentPortName"),
    FILE_ENCODING("fileEncoding"),
    FILE_LOCALE("fileLocale"),
    IS_EMAIL_STANDARD("isEmailStandard"),
    IS_EMAIL_ADVANCED("isEmailAdvanced"),
    FROM_MAPPING("fromMapping"),
    FROM_DICTIONARY("fromDictionary"),
    FIRST_NAME_COLUMN("firstNameColumn"),
    LAST_NAME_COLUMN("lastNameColumn"),
    IS_DOMAIN_NAME_CONSTANT("isDomainNameConstant"),
    IS_DOMAIN_NAME_RANDOM("isDomainNameRandom"),
    DELIMITER("delimiter"),
    FIRST_NAME_LENGTH("firstNameLength"),
    LAST_NAME_LENGTH("lastNameLength"),
    DOMAIN_CONSTANT_VALUE("domainConstantValue"),
    IS_DOMAIN_RELATIONAL("isDomainRelational"),
    IS_DOMAIN_FLAT_FILE("isDomainFlatFile"),
    DOMAIN_DICTIONARY_DATASOURCE("domainDictionaryDatasource"),
    DOMAIN_DICTIONARY_OWNER("domainDictionaryOwner"),
    DOMAIN_DICTIONARY_USER("domainDictionaryUser"),
    DOMAIN_DICTIONARY_PASSWORD("domainDictionaryPassword"),
    DOMAIN_FILE_ENCODING("domainFileEncoding"),
    DOMAIN_FILE_LOCALE("domainFileLocale"),
    DOMAIN_DIC_NAME("domainDicName"),
    DOMAIN_NAME_COLUMN("domainNameColumn"),
    DICTIONARY_DATASOURCE("dictionaryDatasource"),
    DICTIONARY_OWNER("dictionaryOwner"),
    DICTIONARY_USER("dictionaryUser"),
    DICTIONARY_PASSWORD("dictionaryPassword"),
    ENCRYPTION_TECHNIQUE("encryptionTechnique"),
    ENCRYPTION_KEY("encryptionKey"),
    IS_SHUFFLE_REPRESENTATIVE("isShuffleRepresentative"),
    IS_SHUFFLE_RANDOM("isShuffleRandom"),
    IS_SHUFFLE_CONSTRAINED("isShuffleConstrained"),
    NULL_HANDLE("nullHandle"),
    NULL_CONSTANT_VALUE("nullConstantValue"),
    ERROR_HANDLE("errorHandle"),
    ERROR_CONSTANT_VALUE("errorConstantValue"),
    IS_TRIM_ENABLED("trim"),
    /**
     * The lone semicolon ends the constant list after the trailing comma, so fields and
     * constructors can follow.
     */
    ;
    
    private String name;
    /**
     * Only the two-argument constructor fills this. With the one-argument constructor it stays
     * null.
     */
    private String[] values;

    MaskingParameter(String name) {
        this.name = name;
    }

    MaskingParameter(String name, String[] allowedValues) {
        this.name = name;
        this.values = allowedValues;
    }

    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the stored array itself, so a caller that changes its elements changes them for
     * every later caller.
     */
    public String[] getValues() {
        return values;
    }
    
    /**
     * Exact, case-sensitive lookup: "useRange" gives USE_RANGE, but "UseRange" gives null.
     */
    public static MaskingParameter getMaskingParameter(String name) {
        return getMaskingParameter(name, false);
    }

    public static MaskingParameter getMaskingParameter(String name, boolean ignoreCase) {
        for (MaskingParameter val : values()) {
            // The exact match is tried first, and the case-insensitive comparison only counts when
            // ignoreCase is true. The first matching constant in declaration order wins. A null
            // name matches nothing, because equals and equalsIgnoreCase both return false for
            // null, so the method then returns null.
            if (val.getName().equals(name) || (ignoreCase && val.getName().equalsIgnoreCase(name))) {
                return val;
            }
        }

        return null;
    }
    
    public boolean isValidValue(String value, boolean ignoreCase) {
    	// Without an allowed-value list no value can be valid, so this returns false rather than
    	// failing on a null array.
    	if (getValues() == null) {
    		return false;
    	}
    	for(String v : getValues()) {
    		// A null value matches no entry and yields false.
    		if(v.equals(value)
    				||(ignoreCase && v.equalsIgnoreCase(value))) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
   
    /**
     * Prints the keys in declaration order, from useRange first to trim last.
     */
    public static void main(String[] args) {
        for(MaskingParameter parameter : values()) {
            System.out.println(parameter.getName());
        }
    }
}
