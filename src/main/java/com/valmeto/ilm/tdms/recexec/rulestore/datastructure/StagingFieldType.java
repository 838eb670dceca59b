package com.valmeto.ilm.tdms.recexec.rulestore.datastructure;

/**
 * Kind of a staging table column: a copied source column, a criteria result column (CR_*) or a
 * flag column (flip_col_*) that the recursive executor sets.
 */
public enum StagingFieldType {
    SOURCE_FIELD, CRITERIA_FIELD, FLAG_FIELD
}
