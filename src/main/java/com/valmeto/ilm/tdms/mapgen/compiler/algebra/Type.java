package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public enum Type {

	BIGINT("bigint"),
	BINARY("binary"),
	DATETIME("date/time"), 
	DECIMAL("decimal"),
	DOUBLE("double"),
	INTEGER("integer"),
	NSTRING("nstring"), 
	NTEXT("ntext"),
	REAL("real"),
	SMALLINT("small integer"),
	STRING("string"), 
	TEXT("text");
	
	private String name;

	Type(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Returns the Type enum value, based on the XML representation of the type
	 * 
	 * @param value
	 *            The value in string format (always represents the Type.getName())
	 * @return The corresponding Type enum
	 */
	public static Type fromTypeString(String value) {
		// Names containing a space or slash do not upper-case into a constant name, so they are
		// matched here before valueOf.
		if("SMALL INTEGER".equalsIgnoreCase(value)) {
			return SMALLINT;
		}
		if("DATE/TIME".equalsIgnoreCase(value)) {
			return DATETIME;
		}
		// Other names equal the constant name in lower case, e.g. "bigint" gives BIGINT. Unknown
		// strings throw IllegalArgumentException, and null throws NullPointerException.
		return Type.valueOf(value.toUpperCase());
	}

	public static boolean isCharacterType(Type type) {
		switch(type) {
		case NSTRING:
		case NTEXT:
		case STRING:
		case TEXT:
			return true;
		default:
			return false;
		}
	}
	
	public static boolean isNumericType(Type baseType){
		switch(baseType){
		case BIGINT:
		case DECIMAL:
		case DOUBLE:
		case INTEGER:
		case REAL:
		case SMALLINT:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Checks whether the two input types are compatible with each other.
	 * @param firstType - Type 1
	 * @param secondType - Type 2
	 * @return true if the types are compatible
	 */	
	public static boolean isCompatibleTypes(final Type firstType, final Type secondType) {
		// Only DATETIME and BINARY are restricted; any other pair, such as STRING and INTEGER,
		// counts as compatible.
		final Type[] incompatibleTypes = {DATETIME, BINARY};
		
		boolean containsIncompatibleTypes = false;
		for(int i = 0; i < incompatibleTypes.length; i++) {
			if(incompatibleTypes[i] == firstType || incompatibleTypes[i] == secondType) {
				containsIncompatibleTypes = true;
				break;
			}
		}
		
		// datetime and binary are only compatible with the same type
		if(containsIncompatibleTypes && firstType != secondType) {
			return false;
		}
		
		return true;
	}
}
