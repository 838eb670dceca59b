/*
 * Holds one ADVANCEDASSIGNMENT element: repeated ASSIGNMENTFIELD and CONNECTION children plus four
 * string attributes. With field access, JAXB writes the fields directly while unmarshalling, so
 * the getters serve only callers. Only RULENAME can be changed afterwards.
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
 * Content of the ADVANCEDASSIGNMENT element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlAdvancedAssignment", propOrder = {"assignmentfield", "connection"})
public class XmlAdvancedAssignment {

    // Children are bound in propOrder: all ASSIGNMENTFIELD entries are written before any
    // CONNECTION entry when marshalled.
    @XmlElement(name = "ASSIGNMENTFIELD")
    protected List<XmlAdvancedAssignmentField> assignmentfield;
    @XmlElement(name = "CONNECTION")
    protected List<XmlConnection> connection;
    @XmlAttribute(name = "TYPE", required = true)
    protected String type;
    @XmlAttribute(name = "RULENAME")
    protected String rulename;
    @XmlAttribute(name = "XMLPATH")
    protected String xmlpath;
    @XmlAttribute(name = "JOINCONDITION")
    protected String joincondition;

    // Never returns null. A missing list becomes an empty one on the first call. The list returned
    // is the live field, so adding to it changes what a later marshal writes.
    public List<XmlAdvancedAssignmentField> getASSIGNMENTFIELD() {
        if (assignmentfield == null) {
            assignmentfield = new ArrayList<XmlAdvancedAssignmentField>();
        }
        return assignmentfield;
    }

    public List<XmlConnection> getCONNECTION() {
        if (connection == null) {
            connection = new ArrayList<XmlConnection>();
        }
        return connection;
    }

    // TYPE is required only in the schema sense. JAXB does not enforce it when unmarshalling
    // without a schema, so this can still be null.
    public String getTYPE() {
        return type;
    }

    public String getRULENAME() {
        return rulename;
    }

    public void setRULENAME(String value) {
        this.rulename = value;
    }

    public String getXMLPATH() {
        return xmlpath;
    }

    public String getJOINCONDITION() {
        return joincondition;
    }
}
