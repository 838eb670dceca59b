package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * Class for representing an expression with some unknown part
 */
public class OpaqueExpression extends Expression {

    /**
     * the opaque string; may be null.
     */
    private String opaqueString;

    /**
     * specifiedType of opaque expression.
     */
    private QualifiedType specifiedType;

    /**
     * Constructor
     * 
     * @param opaqueString
     *            The opaque string
     * @param specifiedType
     *            The specified type
     */
    public OpaqueExpression(String opaqueString, QualifiedType specifiedType) {
        this.opaqueString = opaqueString;
        this.specifiedType = specifiedType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.OPAQUE;
    }

    /**
     * Get the opaque string
     * 
     * @return The opaque string
     */
    public String getOpaqueString() {
        return opaqueString;
    }

    /**
     * Set the opaque string
     * 
     * @param opaqueString
     *            The opaque string
     */
    public void setOpaqueString(String opaqueString) {
        this.opaqueString = opaqueString;
    }

    /**
     * Get the type specified for the expression
     * 
     * @return Specified type
     */
    public QualifiedType getSpecifiedType() {
        return specifiedType;
    }

    /**
     * Set the type specified for the expression
     * 
     * @param specifiedType
     *            The specified type
     */
    public void setSpecifiedType(QualifiedType specifiedType) {
        this.specifiedType = specifiedType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Null parts print as "null", e.g. "OPAQUE[x:null]".
        return "OPAQUE[" + opaqueString + ":" + specifiedType + "]";
    }

    /**
     * Combines both nullable fields and agrees with equals; with both null the hash is 31 * (31 *
     * 1 + 0) + 0 = 961. Both fields have setters, so changing one while the object sits in a
     * hash-based collection breaks lookups.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result =
            prime * result
                + ((opaqueString == null) ? 0 : opaqueString.hashCode());
        result =
            prime * result
                + ((specifiedType == null) ? 0 : specifiedType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an instance never equals a subclass instance.
        if (getClass() != obj.getClass())
            return false;
        OpaqueExpression other = (OpaqueExpression) obj;
        if (opaqueString == null) {
            if (other.opaqueString != null)
                return false;
        } else if (!opaqueString.equals(other.opaqueString))
            return false;
        if (specifiedType == null) {
            if (other.specifiedType != null)
                return false;
        } else if (!specifiedType.equals(other.specifiedType))
            return false;
        return true;
    }
}
