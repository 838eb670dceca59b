/*
 * One SOURCECRITERIA: a required CRITERIANAME and optional EXPRESSION, PERCENT, EVERYNTHROW and
 * EXACTNROWS values, all stored as strings.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the ENTITY/ENTITYSOURCE/SOURCECRITERIA element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlEntitySourceCriteria", propOrder = {})
public class XmlEntitySourceCriteria {

    @XmlAttribute(name = "CRITERIANAME", required = true)
    protected String criterianame;
    // Nothing here checks which optional attributes are present. Any combination unmarshals,
    // including none.
    @XmlAttribute(name = "EXPRESSION")
    protected String expression;
    // PERCENT, EVERYNTHROW and EXACTNROWS stay text. Callers converting them to numbers must
    // handle null and non-numeric values.
    @XmlAttribute(name = "PERCENT")
    protected String percent;
    @XmlAttribute(name = "EVERYNTHROW")
    protected String everynthrow;
    @XmlAttribute(name = "EXACTNROWS")
    protected String exactnrows;

    public String getCRITERIANAME() {
        return criterianame;
    }

    public String getEXPRESSION() {
        return expression;
    }

    public String getPERCENT() {
        return percent;
    }

    public String getEVERYNTHROW() {
        return everynthrow;
    }

    public String getEXACTNROWS() {
        return exactnrows;
    }
}
