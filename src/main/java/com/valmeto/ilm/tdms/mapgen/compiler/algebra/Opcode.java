package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * Enum of opcodes
 */
public enum Opcode {

    /**
     * Source operator
     */
    SOURCE,

    /**
     * Join operator
     */
    JOIN,

    /**
     * Filter operator
     */
    FILTER,

    /**
     * Projection operator
     */
    PROJECT,

    /**
     * Groupby operator
     */
    GROUPBY,

    /**
     * Set operator
     */
    SETOP,

    /**
     * Lookup operator
     */
    LOOKUP,

    /**
     * Limit operator
     */
    LIMIT,

    /**
     * SORT operator
     */
    SORT,

    /**
     * DISTINCT operator
     */
    DISTINCT,

    /**
     * DATAMASK operator
     */
    DATAMASK,

    /**
     * CDATAMASK operator
     */
    CDATAMASK,

    /**
     * ADATAMASK operator
     */
    ADATAMASK,

    /**
     * CASCADE operator
     */
    CASCADE,

    
    /**
     * SEQUENCE operator
     */
    SEQUENCE,

    /**
     * SQL operator
     */
    SQLOP,

    /**
     * VIEW operator
     */
    VIEWOP,
    
    /**
     * MULTIGROUPSOURCE operator
     */
    MULTIGROUPSOURCE
}
