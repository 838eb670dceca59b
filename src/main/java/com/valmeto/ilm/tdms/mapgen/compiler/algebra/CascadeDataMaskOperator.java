/*
 * Algebra operator with opcode CASCADE that ties a provider field on one source vertex to a
 * consumer field on another, with a uniqueness flag. It takes exactly two child equivalence
 * classes, both added without a null check. All other values are stored once by the constructor
 * and only read back through getters.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;

public class CascadeDataMaskOperator extends Operator
{

    private SourceVertex providerSourceVertex;
    private SourceVertex consumerSourceVertex;
    private FieldBinding providerField;
    private FieldBinding consumerField;
    private boolean      isUnique;

    /**
     * child1 is added to the child list before child2.
     */
    public CascadeDataMaskOperator(EquivalenceClassReference child1, EquivalenceClassReference child2,
            SourceVertex providerSourceVertex, FieldBinding providerFb, SourceVertex consumerSourceVertex,
            FieldBinding consumerFb, boolean isUnique)
    {
        getChildren().add(child1);
        getChildren().add(child2);
        this.providerField = providerFb;
        this.consumerField = consumerFb;
        this.isUnique = isUnique;
        this.providerSourceVertex = providerSourceVertex;
        this.consumerSourceVertex = consumerSourceVertex;
    }

    @Override
    public Opcode getOpcode()
    {
        return Opcode.CASCADE;
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    public FieldBinding getProviderField()
    {
        return providerField;
    }
    
    public FieldBinding getConsumerField()
    {
        return consumerField;
    }
    
    public SourceVertex getProviderSourceVertex()
    {
        return providerSourceVertex;
    }
    
    public SourceVertex getConsumerSourceVertex()
    {
        return consumerSourceVertex;
    }
    
    
    public boolean isUnique()
    {
        return isUnique;
    }

    @Override
    public String toString()
    {
        return "CascadeDataMaskOperator [providerSourceVertex=" + providerSourceVertex + ", consumerSourceVertex="
                + consumerSourceVertex + ", providerField=" + providerField + ", consumerField=" + consumerField
                + ", isUnique=" + isUnique + "]";
    }

    /**
     * Hash mixes all five stored values with the prime 31, a null value adding 0. isUnique
     * contributes 1231 or 1237, the values Boolean.hashCode uses. Children are left out, matching
     * equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((consumerField == null) ? 0 : consumerField.hashCode());
        result = prime * result + ((consumerSourceVertex == null) ? 0 : consumerSourceVertex.hashCode());
        result = prime * result + (isUnique ? 1231 : 1237);
        result = prime * result + ((providerField == null) ? 0 : providerField.hashCode());
        result = prime * result + ((providerSourceVertex == null) ? 0 : providerSourceVertex.hashCode());
        return result;
    }

    /**
     * Two operators are equal when both fields, both vertices and the uniqueness flag match, with
     * null matching only null. The child references play no part.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CascadeDataMaskOperator other = (CascadeDataMaskOperator) obj;
        if (consumerField == null)
        {
            if (other.consumerField != null) return false;
        }
        else if (!consumerField.equals(other.consumerField)) return false;
        if (consumerSourceVertex == null)
        {
            if (other.consumerSourceVertex != null) return false;
        }
        else if (!consumerSourceVertex.equals(other.consumerSourceVertex)) return false;
        if (isUnique != other.isUnique) return false;
        if (providerField == null)
        {
            if (other.providerField != null) return false;
        }
        else if (!providerField.equals(other.providerField)) return false;
        if (providerSourceVertex == null)
        {
            if (other.providerSourceVertex != null) return false;
        }
        else if (!providerSourceVertex.equals(other.providerSourceVertex)) return false;
        return true;
    }

}
