package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.Arrays;

/**
 * An output field of an operator: its name, the expressions giving its value and its type.
 */
public class FieldBinding {

    /**
     * Name of the output field
     */
    private String name;

    /**
     * Value expressions; may be null (mapplet and rule ports). Callers use the first one.
     */
    private Expression[] values;

    /**
     * Type of the field; may be null.
     */
    private QualifiedType type;

    /**
     * True for a variable port.
     */
    private boolean variable;

    /**
     * Constructor
     * 
     * @param name
     *            Field name
     * @param values
     *            Value expressions
     * @param type
     *            Field type
     */
    public FieldBinding(String name, Expression[] values, QualifiedType type) {
        this.name = name;
        this.values = values;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Expression[] getValues() {
        return values;
    }

    public QualifiedType getType() {
        return type;
    }

    public void setType(QualifiedType type) {
        this.type = type;
    }

    public boolean isVariable() {
        return variable;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return name + "=" + Arrays.toString(values) + ":" + type;
    }

    /**
     * Covers name, values and type; the variable flag is left out because it is set after the
     * binding is placed in lists.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + Arrays.hashCode(values);
        result = prime * result + ((type == null) ? 0 : type.hashCode());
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
        FieldBinding other = (FieldBinding) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (!Arrays.equals(values, other.values))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        return true;
    }
}
