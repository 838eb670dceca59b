/*
 * Binds the ASSIGNMENT of a source field: its MASKINGTYPE and NAME attributes and any
 * ASSIGNMENTPARAMETERS children. NAME has no getter, so callers can read only the masking type and
 * the parameter list.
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
 * Content of the SOURCE/SOURCEFIELD/ASSIGNMENT element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceFieldAssignment", propOrder = {"assignmentparameters"})
public class XmlSourceFieldAssignment {

    @XmlElement(name = "ASSIGNMENTPARAMETERS")
    protected List<XmlAssignmentParameter> assignmentparameters;
    @XmlAttribute(name = "NAME")
    protected String name;
    @XmlAttribute(name = "MASKINGTYPE", required = true)
    protected String maskingtype;

    // Created lazily like the other list getters, so an assignment with no parameters returns an
    // empty list, not null.
    public List<XmlAssignmentParameter> getASSIGNMENTPARAMETERS() {
        if (assignmentparameters == null) {
            assignmentparameters = new ArrayList<XmlAssignmentParameter>();
        }
        return assignmentparameters;
    }

    public String getMASKINGTYPE() {
        return maskingtype;
    }
}
