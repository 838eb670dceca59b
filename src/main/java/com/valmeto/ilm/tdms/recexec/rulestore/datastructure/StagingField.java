/*
 * Immutable pair of a column name and its StagingFieldType. Both are set once in the constructor
 * and are only read afterwards.
 */
package com.valmeto.ilm.tdms.recexec.rulestore.datastructure;

/**
 * A column of a staging table.
 */
public class StagingField {

    private final String fieldName;
    private final StagingFieldType fieldType;

    public StagingField(String fieldName, StagingFieldType fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public StagingFieldType getFieldType() {
        return fieldType;
    }
}
