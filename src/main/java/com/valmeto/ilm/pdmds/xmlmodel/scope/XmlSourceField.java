/*
 * Binds one SOURCEFIELD element: an optional ASSIGNMENT child, a list of FIELDATTRIBUTE children
 * and thirteen string attributes, all written by JAXB straight into the fields. Setters exist for
 * name, business name, description, datatype, precision, scale, field number and field type, so
 * only those eight can be rewritten after unmarshalling. Length, hidden and the three cascade
 * references are read-only here.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the SOURCE/SOURCEFIELD element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceField", propOrder = {"assignment", "fieldattribute"})
public class XmlSourceField {

    // At most one ASSIGNMENT is bound. When the field has none, getASSIGNMENT returns null, and
    // callers must check for that before reading the masking type.
    @XmlElement(name = "ASSIGNMENT")
    protected XmlSourceFieldAssignment assignment;
    @XmlElement(name = "FIELDATTRIBUTE")
    protected List<XmlSourceFieldAttribute> fieldattribute;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "BUSINESSNAME")
    protected String businessname;
    @XmlAttribute(name = "DESCRIPTION")
    protected String description;
    // Datatype, precision and scale are kept as strings, so a precision of 10 arrives as the text
    // "10"; converting it is up to the caller.
    @XmlAttribute(name = "DATATYPE", required = true)
    protected String datatype;
    @XmlAttribute(name = "PRECISION", required = true)
    protected String precision;
    @XmlAttribute(name = "SCALE", required = true)
    protected String scale;
    @XmlAttribute(name = "LENGTH")
    protected String length;
    // FIELDNUMBER is also text, so sorting fields by it compares strings unless the caller parses
    // it first: "10" sorts before "9".
    @XmlAttribute(name = "FIELDNUMBER")
    protected String fieldnumber;
    @XmlAttribute(name = "FIELDTYPE")
    protected String fieldtype;
    @XmlAttribute(name = "HIDDEN")
    protected String hidden;
    // The three cascade attributes are stored independently; this class does not check that they
    // are given together.
    @XmlAttribute(name = "REFERENCEDCASCADEFIELD")
    protected String referencedcascadefield;
    @XmlAttribute(name = "REFCASCADEDBD")
    protected String refcascadedbd;
    @XmlAttribute(name = "REFCASCADETABLE")
    protected String refcascadetable;

    public XmlSourceFieldAssignment getASSIGNMENT() {
        return assignment;
    }

    // Created on first call when JAXB bound no FIELDATTRIBUTE children, so the result is never
    // null and edits to it are kept.
    public List<XmlSourceFieldAttribute> getFIELDATTRIBUTE() {
        if (fieldattribute == null) {
            fieldattribute = new ArrayList<XmlSourceFieldAttribute>();
        }
        return fieldattribute;
    }

    public String getNAME() {
        return name;
    }

    public void setNAME(String value) {
        this.name = value;
    }

    public String getBUSINESSNAME() {
        return businessname;
    }

    public void setBUSINESSNAME(String value) {
        this.businessname = value;
    }

    public String getDESCRIPTION() {
        return description;
    }

    public void setDESCRIPTION(String value) {
        this.description = value;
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

    public String getLENGTH() {
        return length;
    }

    public String getFIELDNUMBER() {
        return fieldnumber;
    }

    public void setFIELDNUMBER(String value) {
        this.fieldnumber = value;
    }

    public String getFIELDTYPE() {
        return fieldtype;
    }

    public void setFIELDTYPE(String value) {
        this.fieldtype = value;
    }

    public String getHIDDEN() {
        return hidden;
    }

    public String getREFERENCEDCASCADEFIELD() {
        return referencedcascadefield;
    }

    public String getREFCASCADEDBD() {
        return refcascadedbd;
    }

    public String getREFCASCADETABLE() {
        return refcascadetable;
    }
}
