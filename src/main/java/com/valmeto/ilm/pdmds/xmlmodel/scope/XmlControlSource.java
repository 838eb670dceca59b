/*
 * Holds one SOURCECONTROL: a required NAME with lists of settings, connections and per-field
 * controls, and at most one PARTITION. propOrder writes those children in that order when
 * marshalled. List getters create their list lazily; the partition is returned as is.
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
 * Content of the GLOBALCONTROL/DBDCONTROL/SOURCECONTROL element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlSource", propOrder = {"attribute", "connection", "partition", "sourcefieldcontrol"})
public class XmlControlSource {

    @XmlElement(name = "ATTRIBUTE")
    protected List<XmlControlAttribute> attribute;
    @XmlElement(name = "CONNECTION")
    protected List<XmlConnection> connection;
    // Bound as a single element, so it is null when the source has no PARTITION child.
    @XmlElement(name = "PARTITION")
    protected XmlControlPartition partition;
    @XmlElement(name = "SOURCEFIELDCONTROL")
    protected List<XmlControlSourceField> sourcefieldcontrol;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;

    // Returns the live list, created empty on first call.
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

    // May return null. Callers must check before reading fields or ranges.
    public XmlControlPartition getPARTITION() {
        return partition;
    }

    // Lazily created. Each entry names one source field and carries its own connections.
    public List<XmlControlSourceField> getSOURCEFIELDCONTROL() {
        if (sourcefieldcontrol == null) {
            sourcefieldcontrol = new ArrayList<XmlControlSourceField>();
        }
        return sourcefieldcontrol;
    }

    public String getNAME() {
        return name;
    }
}
