/*
 * Holds one DBDCONTROL: a required NAME with lists of ATTRIBUTE settings, CONNECTION entries and
 * SOURCECONTROL children. propOrder fixes that order when marshalled. JAXB fills the lists
 * directly through field access.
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
 * Content of the GLOBALCONTROL/DBDCONTROL element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlDBD", propOrder = {"attribute", "connection", "sourcecontrol"})
public class XmlControlDBD {

    // Each list field stays null until JAXB adds a child or a getter is called.
    @XmlElement(name = "ATTRIBUTE")
    protected List<XmlControlAttribute> attribute;
    @XmlElement(name = "CONNECTION")
    protected List<XmlConnection> connection;
    @XmlElement(name = "SOURCECONTROL")
    protected List<XmlControlSource> sourcecontrol;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;

    // Never null: an absent list becomes an empty ArrayList on first call, and that live list is
    // returned.
    public List<XmlControlAttribute> getATTRIBUTE() {
        if (attribute == null) {
            attribute = new ArrayList<XmlControlAttribute>();
        }
        return attribute;
    }

    public List<XmlConnection> getCONNECTION() {
        if (connection == null) {
            connection = new ArrayList<XmlConnection>();
        }
        return connection;
    }

    // Same lazy pattern. Each SOURCECONTROL entry carries its own attributes, connections and
    // optional partition.
    public List<XmlControlSource> getSOURCECONTROL() {
        if (sourcecontrol == null) {
            sourcecontrol = new ArrayList<XmlControlSource>();
        }
        return sourcecontrol;
    }

    public String getNAME() {
        return name;
    }
}
