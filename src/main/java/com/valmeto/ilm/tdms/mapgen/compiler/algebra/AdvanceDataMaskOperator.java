/*
 * Algebra operator with opcode ADATAMASK that carries an AdvancedDataMaskUnit, a code page, an
 * optional DataMaskBucket and the field bindings to mask over one or two child equivalence
 * classes. The constructors register children and start with an empty field list. Callers fill
 * that list through getFields and may attach buckets later with setBuckets.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.graph.AdvancedDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskBucket;

import java.util.ArrayList;
import java.util.List;

public class AdvanceDataMaskOperator extends Operator
{

    /**
     * getFields returns this same list, so additions by callers change this operator and its
     * equality.
     */
    private List<FieldBinding> fields;
    /**
     * Stays null until setBuckets is called, since neither constructor sets it.
     */
    private DataMaskBucket     buckets;
    private AdvancedDataMaskUnit        dataMaskUnit;
    private String codePage;

    public AdvanceDataMaskOperator(AdvancedDataMaskUnit dataMaskUnit, EquivalenceClassReference child,
            String codePage)
    {
        getChildren().add(child);
        fields = new ArrayList<FieldBinding>();
        this.dataMaskUnit = dataMaskUnit;
        this.codePage =codePage;
    }

    public AdvanceDataMaskOperator(AdvancedDataMaskUnit dataMaskUnit, EquivalenceClassReference child1,
            EquivalenceClassReference child2, String codePage)
    {
        getChildren().add(child1);
        // A null second child is skipped, leaving an operator with one child.
        if (null != child2)
        {
            getChildren().add(child2);
        }

        fields = new ArrayList<FieldBinding>();
        this.dataMaskUnit = dataMaskUnit;
        this.codePage =codePage;
    }

    @Override
    public Opcode getOpcode()
    {
        return Opcode.ADATAMASK;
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
    
    public AdvancedDataMaskUnit getDataMaskUnit()
    {
        return dataMaskUnit;
    }

    /**
     * Equality and hash use only the field bindings. Two operators with the same fields therefore
     * match even with different units, code pages, buckets or children.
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
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AdvanceDataMaskOperator other = (AdvanceDataMaskOperator) obj;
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
        return "DataMaskOperator [fields=" + fields + "]";
    }

    public String getCodePage()
    {
        return codePage;
    }

    public DataMaskBucket getBuckets()
    {
        return buckets;
    }

    public void setBuckets(DataMaskBucket buckets)
    {
        this.buckets = buckets;
    }

}
