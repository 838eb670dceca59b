/*
 * Describes one masked port in the compiler's expression algebra, pairing the port name and
 * masking technique with the parameter and session-property maps that drive the masking, and
 * reports itself as Expcode.DATA_MASKING. Equality and hashing cover all four fields, so two
 * instances act as the same map or set key only when their names, techniques and map contents all
 * match.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.util.Map;

/**
 * Masking of one port with a masking technique, its parameters and session properties. The
 * type is set by the caller through setType.
 */
public class DataMaskExpression extends Expression {

    /**
     * Name of the masked port
     */
    private String name;

    private MaskingTechniqueType maskingType;

    /**
     * The data port's own parameter map (kept, not copied)
     */
    private Map<MaskingParameter, String> paramMap;

    /**
     * The data port's own session properties map (kept, not copied)
     */
    private Map<WorkflowAttributes, String> sessionPropertiesMap;

    /**
     * Constructor
     * 
     * @param name
     *            Port name
     * @param maskingType
     *            Masking technique
     * @param paramMap
     *            Masking parameters
     * @param sessionPropertiesMap
     *            Session properties
     */
    public DataMaskExpression(String name, MaskingTechniqueType maskingType,
            Map<MaskingParameter, String> paramMap,
            Map<WorkflowAttributes, String> sessionPropertiesMap) {
        // Both maps are held by reference, so later changes to the caller's maps show up here and
        // shift hashCode; finish changing them before the expression goes into a hash-based
        // collection.
        this.name = name;
        this.maskingType = maskingType;
        this.paramMap = paramMap;
        this.sessionPropertiesMap = sessionPropertiesMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expcode getExpcode() {
        return Expcode.DATA_MASKING;
    }

    public String getName() {
        return name;
    }

    public MaskingTechniqueType getMaskingType() {
        return maskingType;
    }

    public Map<MaskingParameter, String> getParamMap() {
        return paramMap;
    }

    public Map<WorkflowAttributes, String> getSessionPropertiesMap() {
        return sessionPropertiesMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The maps are left out of this text, so two expressions that differ only in parameters
        // print the same.
        return "DATAMASK[" + name + ":" + maskingType + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((maskingType == null) ? 0 : maskingType.hashCode());
        // A map's hash is the sum of its entry hashes, so this follows the current contents rather
        // than the map instance.
        result = prime * result + ((paramMap == null) ? 0 : paramMap.hashCode());
        result = prime * result
                + ((sessionPropertiesMap == null) ? 0 : sessionPropertiesMap.hashCode());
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
        DataMaskExpression other = (DataMaskExpression) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        // Enum constants are compared by identity, which also counts two null techniques as equal.
        if (maskingType != other.maskingType)
            return false;
        if (paramMap == null) {
            if (other.paramMap != null)
                return false;
        } else if (!paramMap.equals(other.paramMap))
            return false;
        if (sessionPropertiesMap == null) {
            if (other.sessionPropertiesMap != null)
                return false;
        } else if (!sessionPropertiesMap.equals(other.sessionPropertiesMap))
            return false;
        return true;
    }
}
