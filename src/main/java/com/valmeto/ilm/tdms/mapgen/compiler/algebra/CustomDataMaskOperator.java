/*
 * Algebra operator with opcode CDATAMASK that applies a CustomDataMaskUnit to field bindings over
 * one or two child equivalence classes. Fields start empty and are filled by callers through
 * getFields. toString reports the unit's mapplet path.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.graph.CustomDataMaskUnit;

import java.util.ArrayList;
import java.util.List;

public class CustomDataMaskOperator extends Operator
{

    private final List<FieldBinding>    fields;
    private final CustomDataMaskUnit    maskUnit;
    /**
     * Has no setter, so every instance reports "en_US", yet it still takes part in equals and
     * hashCode.
     */
    private String                      codePage = "en_US";

    public CustomDataMaskOperator(EquivalenceClassReference child, CustomDataMaskUnit maskUnit)
    {
        fields = new ArrayList<FieldBinding>();
        children.add(child);
        this.maskUnit = maskUnit;
    }

    public CustomDataMaskOperator(EquivalenceClassReference child1, EquivalenceClassReference child2,
            CustomDataMaskUnit maskUnit)
    {
        fields = new ArrayList<FieldBinding>();
        children.add(child1);
        // A null second child is left out, giving a one-child operator.
        if (null != child2)
        {
            children.add(child2);
        }

        this.maskUnit = maskUnit;
    }

    @Override
    public Opcode getOpcode()
    {
        return Opcode.CDATAMASK;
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

    public String getCodePage()
    {
        return codePage;
    }

    @Override
    public String toString()
    {
        return "CustomDataMaskOperator [fields=" + fields + ", mappletPath=" + maskUnit.getMappletPath()
                + ", codePage=" + codePage + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((codePage == null) ? 0 : codePage.hashCode());
        result = prime * result + ((fields == null) ? 0 : fields.hashCode());
        result = prime * result + ((maskUnit == null) ? 0 : maskUnit.hashCode());
        return result;
    }

    /**
     * Equality compares code page, field list and mask unit, with null matching only null.
     * Children are ignored, so operators over different inputs are equal when their unit and
     * fields match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CustomDataMaskOperator other = (CustomDataMaskOperator) obj;
        if (codePage == null)
        {
            if (other.codePage != null) return false;
        }
        else if (!codePage.equals(other.codePage)) return false;
        if (fields == null)
        {
            if (other.fields != null) return false;
        }
        else if (!fields.equals(other.fields)) return false;
        if (maskUnit == null)
        {
            if (other.maskUnit != null) return false;
        }
        else if (!maskUnit.equals(other.maskUnit)) return false;
        return true;
    }

    public CustomDataMaskUnit getMaskUnit()
    {
        return maskUnit;
    }
}
