/*
 * Lists the sixteen operators that ExpressionSplitter and ExpressionTranslator handle, each with a
 * name that starts equal to its constant name.
 */
package com.valmeto.ilm.tdms.mapgen.operator;

public enum OperatorType {
	
	NOT_BETWEEN("NOT_BETWEEN"),
	BETWEEN("BETWEEN"),
	NOT_LIKE("NOT_LIKE"),
	LIKE("LIKE"),
	IS_NOT_EMPTY("IS_NOT_EMPTY"),
	IS_EMPTY("IS_EMPTY"),
	IS_NOT_NULL("IS_NOT_NULL"),
	IS_NULL("IS_NULL"),
	NOT_IN("NOT_IN"),
	IN("IN"),
	GE("GE"),
	LE("LE"),
	NE("NE"),
	GT("GT"),
	LT("LT"),
	EQ("EQ");
	
	private String name;

    OperatorType(String name){
        this.name = name;

    }
    public String getName(){
        return this.name;
    }
    /**
     * The name is shared for the whole enum constant; changing it affects getEnumForName but not
     * the translator's bundle key, which uses toString.
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * Matches names ignoring case and returns null when none matches.
     */
    public static OperatorType getEnumForName(String name){
        for(OperatorType e: OperatorType.values()){
            if(e.getName().equalsIgnoreCase(name)){
                return e;
            }
        }
        return null;
    }

}
