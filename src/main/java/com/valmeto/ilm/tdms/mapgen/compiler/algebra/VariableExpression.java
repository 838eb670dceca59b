/*
 * Names a variable together with an optional declared type and reports the VARIABLE expcode. Two
 * instances are equal only when both the name and the specified type match, with null equal to
 * null, so the same name with two different types counts as two distinct variables.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * Reference to a named variable or parameter, such as a $$ mapping parameter.
 */
public class VariableExpression extends Expression {

    /**
     * Variable name
     */
    private String name;

    /**
     * specifiedType of the variable
     */
    private QualifiedType specifiedType;

    /**
     * Constructor
     * 
     * @param name
     *            Variable name
     * @param specifiedType
     *            The specified type
     */
    public VariableExpression(String name, QualifiedType specifiedType) {
        this.name = name;
        // The type may be null; toString, hashCode and equals all accept that.
        this.specifiedType = specifiedType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.VARIABLE;
    }

    public String getName() {
        return name;
    }

    public QualifiedType getSpecifiedType() {
        return specifiedType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // For example, the name X with a null type prints VARIABLE[X:null].
        return "VARIABLE[" + name + ":" + specifiedType + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        // The name's hash is multiplied by 31 before the type's hash is added, so both fields
        // affect the result; a null field adds 0.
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
        VariableExpression other = (VariableExpression) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (specifiedType == null) {
            if (other.specifiedType != null)
                return false;
        } else if (!specifiedType.equals(other.specifiedType))
            return false;
        return true;
    }
}
