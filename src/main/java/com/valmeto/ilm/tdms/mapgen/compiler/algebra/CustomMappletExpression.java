package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * A port of a custom masking mapplet: the mapplet port name, the upstream field mapped to it and
 * the port type ("INPUT" or "OUTPUT").
 */
public class CustomMappletExpression extends Expression {

    /**
     * Name of the mapplet port
     */
    private String name;

    /**
     * Name of the upstream field
     */
    private String mappedFieldName;

    /**
     * INPUT or OUTPUT
     */
    private String fieldType;

    /**
     * Constructor
     * 
     * @param name
     *            Mapplet port name
     * @param mappedFieldName
     *            Upstream field name
     * @param fieldType
     *            Port type name
     */
    public CustomMappletExpression(String name, String mappedFieldName, String fieldType) {
        this.name = name;
        this.mappedFieldName = mappedFieldName;
        this.fieldType = fieldType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.CUSTOM_MAPPLET;
    }

    public String getName() {
        return name;
    }

    public String getMappedFieldName() {
        return mappedFieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "MAPPLET[" + name + ":" + mappedFieldName + ":" + fieldType + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((mappedFieldName == null) ? 0 : mappedFieldName.hashCode());
        result = prime * result + ((fieldType == null) ? 0 : fieldType.hashCode());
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
        CustomMappletExpression other = (CustomMappletExpression) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (mappedFieldName == null) {
            if (other.mappedFieldName != null)
                return false;
        } else if (!mappedFieldName.equals(other.mappedFieldName))
            return false;
        if (fieldType == null) {
            if (other.fieldType != null)
                return false;
        } else if (!fieldType.equals(other.fieldType))
            return false;
        return true;
    }
}
