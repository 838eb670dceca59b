/*
 * Represents the standard masking step as a unary operator over one child equivalence class,
 * reported under Opcode.DATAMASK. It carries the masking unit and code page alongside the list of
 * output bindings.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.graph.StandardDataMaskUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard masking operator with opcode DATAMASK over one child equivalence class. Masked ports
 * are bindings to DataMaskExpressions, pass-through ports bindings to field accesses.
 */
public class DataMaskOperator extends UnaryOperator
{

    private final List<FieldBinding> fields;
    private final StandardDataMaskUnit dataMaskUnit;
    private final String codePage;

    public DataMaskOperator(EquivalenceClassReference child, StandardDataMaskUnit dataMaskUnit,
            String codePage)
    {
        super(child);
        // Starts empty; getFields hands out this same list, so callers add the bindings through it
        // after construction.
        fields = new ArrayList<FieldBinding>();
        this.dataMaskUnit = dataMaskUnit;
        this.codePage = codePage;
    }

    @Override
    public Opcode getOpcode()
    {
        return Opcode.DATAMASK;
    }

    public final List<FieldBinding> getFields()
    {
        return fields;
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    public StandardDataMaskUnit getDataMaskUnit()
    {
        return dataMaskUnit;
    }

    public String getCodePage()
    {
        return codePage;
    }

    /**
     * Hash and equality use only the field list, as in the other masking operators.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fields == null) ? 0 : fields.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Operators with equal bindings are therefore interchangeable even when their units or
        // code pages differ, for instance as hash keys.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DataMaskOperator other = (DataMaskOperator) obj;
        if (fields == null)
        {
            if (other.fields != null) return false;
        }
        else if (!fields.equals(other.fields)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Prints only the bindings, matching what equality compares.
        return "DataMaskOperator [fields=" + fields + "]";
    }
}
