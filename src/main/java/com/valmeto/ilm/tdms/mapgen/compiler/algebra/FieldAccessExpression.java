package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * Reference to field fieldName of input child number childIndex of the enclosing operator (0 is
 * the left input of a join, 1 the right one).
 */
public class FieldAccessExpression extends Expression {

    /**
     * Index of the operator's child the field comes from
     */
    private int childIndex;

    /**
     * Name of the field
     */
    private String fieldName;

    /**
     * Constructor
     * 
     * @param childIndex
     *            Index of the child
     * @param fieldName
     *            Name of the field
     */
    public FieldAccessExpression(int childIndex, String fieldName) {
        this.childIndex = childIndex;
        this.fieldName = fieldName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.FIELD_ACCESS;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "FIELD[" + childIndex + "." + fieldName + "]";
    }

    /**
     * Covers child index and field name; the type is not part of the identity.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + childIndex;
        result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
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
        FieldAccessExpression other = (FieldAccessExpression) obj;
        if (childIndex != other.childIndex)
            return false;
        if (fieldName == null) {
            if (other.fieldName != null)
                return false;
        } else if (!fieldName.equals(other.fieldName))
            return false;
        return true;
    }
}
