/*
 * Maps a compiler algebra Type onto one of four data type constants, each carrying a display name
 * that getName returns.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;

public enum DMODataType {

    BINARY("Binary"), DATE("Date"), NUMERIC("Numeric"), STRING("String");
    private String name;

    private DMODataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The checks run in order, so the character test wins over the others. Any type matching no
     * branch yields null, which callers must handle.
     */
    public static DMODataType fromPCType(Type pcType) {
        if (Type.isCharacterType(pcType)) {
            return STRING;
        } else if (pcType == Type.BINARY) {
            return BINARY;
        } else if (Type.isNumericType(pcType)) {
            return NUMERIC;
        } else if (pcType == Type.DATETIME) {
            return DATE;
        } else {
            return null;
        }
    }
}
