/*
 * Holds one ASSIGNMENTCONTROL: a required NAME, connection overrides at this level, and per-port
 * controls that carry their own connections. When marshalled, propOrder writes the CONNECTION
 * children before the ASSIGNMENTPORTCONTROL children.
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
 * Content of the GLOBALCONTROL/ASSIGNMENTCONTROL element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlAdvancedAssignment", propOrder = {"connection", "assignmentportcontrol"})
public class XmlControlAdvancedAssignment {

    @XmlElement(name = "CONNECTION")
    protected List<XmlConnection> connection;
    @XmlElement(name = "ASSIGNMENTPORTCONTROL")
    protected List<XmlControlAssignmentPort> assignmentportcontrol;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;

    // Returns the live list, creating it empty on first call, so a missing CONNECTION child never
    // surfaces as null.
    public List<XmlConnection> getCONNECTION() {
        if (connection == null) {
            connection = new ArrayList<XmlConnection>();
        }
        return connection;
    }

    // Same lazy creation as the connection list. Callers may add ports directly to the returned
    // list.
    public List<XmlControlAssignmentPort> getASSIGNMENTPORTCONTROL() {
        if (assignmentportcontrol == null) {
            assignmentportcontrol = new ArrayList<XmlControlAssignmentPort>();
        }
        return assignmentportcontrol;
    }

    // Can be null if the attribute is missing, because required is not enforced without a schema.
    public String getNAME() {
        return name;
    }
}
