/*
 * Lists the masking techniques, each with a display label that differs from its constant name, and
 * finds a technique by that label, with an optional case-insensitive match.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

/**
 * Enumeration representing the different masking techniques
 * 
 * 
 */
public enum MaskingTechniqueType {
    KEY("Key"), 
    RANDOM("Random"), 
    EXPRESSION("Expression"), 
    CREDIT_CARD("Credit card"), 
    EMAIL_ADDRESS("Email address"), 
    IP_ADDRESS("IP address"), 
    PHONE("Phone"), 
    SSN("SSN"), 
    URL("URL"), 
    SUBSTITUTION("Substitution"), 
    NULLIFICATION("Nullification"), 
    DEPENDENT("Dependent"), 
    SIN("SIN"), 
    SHUFFLE("Shuffle"),
    ENCRYPTION("Encryption"),
    /**
     * NO_MASKING has no MaskingTechniqueParameter constant, so getMaskingTechniqueParameter cannot
     * resolve it.
     */
    NO_MASKING("No Masking");

    private String name;

    MaskingTechniqueType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static MaskingTechniqueType getMaskingTechniqueType(String name) {
        return getMaskingTechniqueType(name, false);
    }

    public static MaskingTechniqueType getMaskingTechniqueType(String name, boolean ignoreCase) {
        for (MaskingTechniqueType val : values()) {
            if (val.getName().equals(name) || (ignoreCase && val.getName().equalsIgnoreCase(name))) {
                return val;
            }
        }
        // Reached when no label matches, including when name is null; "CREDIT_CARD" also misses,
        // even ignoring case, because the label is "Credit card".
        return null;
    }
}
