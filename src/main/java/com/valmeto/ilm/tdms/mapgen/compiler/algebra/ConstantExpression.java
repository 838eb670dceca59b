package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * A constant. The value is emitted verbatim in SQL and PC form, so any quoting must already be
 * part of it.
 */
public class ConstantExpression extends Expression {

    /**
     * The constant as text
     */
    private String value;

    /**
     * specifiedType of the constant
     */
    private QualifiedType specifiedType;

    /**
     * Constructor
     * 
     * @param value
     *            The constant text
     * @param specifiedType
     *            The specified type
     */
    public ConstantExpression(String value, QualifiedType specifiedType) {
        this.value = value;
        this.specifiedType = specifiedType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.CONSTANT;
    }

    public String getValue() {
        return value;
    }

    public QualifiedType getSpecifiedType() {
        return specifiedType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((specifiedType == null) ? 0 : specifiedType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConstantExpression other = (ConstantExpression) obj;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        if (specifiedType == null) {
            if (other.specifiedType != null)
                return false;
        } else if (!specifiedType.equals(other.specifiedType))
            return false;
        return true;
    }
}
