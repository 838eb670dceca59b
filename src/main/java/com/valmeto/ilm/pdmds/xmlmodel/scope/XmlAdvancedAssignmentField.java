/*
 * Carries one ASSIGNMENTFIELD: a list of name/value parameters plus eleven string attributes that
 * name the target field and optional source, data type, expression, masking and condition details.
 * JAXB fills the fields directly. EXPRESSION is the only value a caller can replace afterwards.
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
 * Content of the ADVANCEDASSIGNMENT/ASSIGNMENTFIELD element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlAdvancedAssignmentField", propOrder = {"assignmentparameters"})
public class XmlAdvancedAssignmentField {

    // Each ASSIGNMENTPARAMETERS child becomes one list entry, kept in document order.
    @XmlElement(name = "ASSIGNMENTPARAMETERS")
    protected List<XmlAssignmentParameter> assignmentparameters;
    @XmlAttribute(name = "TYPE", required = true)
    protected String type;
    @XmlAttribute(name = "DBDNAME")
    protected String dbdname;
    @XmlAttribute(name = "SOURCE")
    protected String source;
    // TYPE and FIELD are marked required, but without schema validation a missing attribute still
    // unmarshals and reads back as null.
    @XmlAttribute(name = "FIELD", required = true)
    protected String field;
    @XmlAttribute(name = "SOURCEFIELD")
    protected String sourcefield;
    @XmlAttribute(name = "DATATYPE")
    protected String datatype;
    @XmlAttribute(name = "PRECISION")
    protected String precision;
    @XmlAttribute(name = "SCALE")
    protected String scale;
    @XmlAttribute(name = "EXPRESSION")
    protected String expression;
    @XmlAttribute(name = "MASKINGTECHNIQUE")
    protected String maskingtechnique;
    @XmlAttribute(name = "MAPPEDFIELD")
    protected String mappedfield;
    @XmlAttribute(name = "CONDITION")
    protected String condition;

    // Lazily creates an empty list, so callers can iterate without a null check. Changes to the
    // returned list stay in this object.
    public List<XmlAssignmentParameter> getASSIGNMENTPARAMETERS() {
        if (assignmentparameters == null) {
            assignmentparameters = new ArrayList<XmlAssignmentParameter>();
        }
        return assignmentparameters;
    }

    public String getTYPE() {
        return type;
    }

    public String getDBDNAME() {
        return dbdname;
    }

    public String getSOURCE() {
        return source;
    }

    public String getFIELD() {
        return field;
    }

    public String getSOURCEFIELD() {
        return sourcefield;
    }

    public String getDATATYPE() {
        return datatype;
    }

    // PRECISION and SCALE are raw strings. Nothing here parses or range-checks them, so a caller
    // converting to numbers must handle null and non-numeric text.
    public String getPRECISION() {
        return precision;
    }

    public String getSCALE() {
        return scale;
    }

    public String getEXPRESSION() {
        return expression;
    }

    // The value set here replaces whatever was read from the EXPRESSION attribute and is what a
    // later marshal writes out.
    public void setEXPRESSION(String value) {
        this.expression = value;
    }

    public String getMASKINGTECHNIQUE() {
        return maskingtechnique;
    }

    public String getMAPPEDFIELD() {
        return mappedfield;
    }

    public String getCONDITION() {
        return condition;
    }
}
