/*
 * Carries one mapping parameter that JAXB reads from the attributes of a MAPPINGPARAMETER element,
 * with every value kept as the raw attribute string. Only datatype, precision and scale have
 * setters, so those three are the only fields callers can rewrite after unmarshalling.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the ENTITY/MAPPINGPARAMETER element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlMappingParameter", propOrder = {})
public class XmlMappingParameter {

    // required = true marks these four attributes as mandatory in the bound schema, but this class
    // does no check of its own, so a missing one leaves its field null.
    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "DATATYPE", required = true)
    protected String datatype;
    @XmlAttribute(name = "PRECISION", required = true)
    protected String precision;
    @XmlAttribute(name = "SCALE", required = true)
    protected String scale;
    @XmlAttribute(name = "DEFAULTVALUE")
    protected String defaultvalue;
    @XmlAttribute(name = "DESCRIPTION")
    protected String description;

    public String getNAME() {
        return name;
    }

    public String getDATATYPE() {
        return datatype;
    }

    public void setDATATYPE(String value) {
        this.datatype = value;
    }

    public String getPRECISION() {
        return precision;
    }

    public void setPRECISION(String value) {
        this.precision = value;
    }

    public String getSCALE() {
        return scale;
    }

    public void setSCALE(String value) {
        this.scale = value;
    }

    public String getDEFAULTVALUE() {
        return defaultvalue;
    }

    public String getDESCRIPTION() {
        return description;
    }
}
