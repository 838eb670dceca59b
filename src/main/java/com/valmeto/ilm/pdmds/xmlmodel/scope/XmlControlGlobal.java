/*
 * Root content of the control settings tree. It has no attributes of its own, only child lists for
 * attributes, connections, dictionaries, DBD controls and assignment controls, plus one optional
 * JDBCCONNECTION. All list getters create their list on first call and return it live. The single
 * JDBC connection is returned as is and may be null.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the GLOBALCONTROL element of the control file. XmlContentValidator walks the fields in
 * declaration order, so attribute stays before dbdcontrol: the DBD-level rules read the global
 * ATTRIBUTE values gathered first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlGlobal", propOrder = {"attribute", "connection", "jdbcconnection", "dictionary", "dbdcontrol", "assignmentcontrol"})
public class XmlControlGlobal {

    // propOrder governs the element order when marshalled and in a generated schema sequence.
    // Reordering it changes the output layout.
    @XmlElement(name = "ATTRIBUTE")
    protected List<XmlControlAttribute> attribute;
    @XmlElement(name = "CONNECTION")
    protected List<XmlConnection> connection;
    // A single optional element rather than a list. It remains null when absent.
    @XmlElement(name = "JDBCCONNECTION")
    protected XmlJDBCConnection jdbcconnection;
    @XmlElement(name = "DICTIONARY")
    protected List<XmlDictionary> dictionary;
    @XmlElement(name = "DBDCONTROL")
    protected List<XmlControlDBD> dbdcontrol;
    @XmlElement(name = "ASSIGNMENTCONTROL")
    protected List<XmlControlAdvancedAssignment> assignmentcontrol;

    // Returns the live list, empty rather than null when no ATTRIBUTE child was read.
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

    // May return null. Callers must check before reading connection details.
    public XmlJDBCConnection getJDBCCONNECTION() {
        return jdbcconnection;
    }

    public List<XmlDictionary> getDICTIONARY() {
        if (dictionary == null) {
            dictionary = new ArrayList<XmlDictionary>();
        }
        return dictionary;
    }

    // Lazily created. Each DBDCONTROL entry nests SOURCECONTROL and SOURCEFIELDCONTROL levels
    // beneath it.
    public List<XmlControlDBD> getDBDCONTROL() {
        if (dbdcontrol == null) {
            dbdcontrol = new ArrayList<XmlControlDBD>();
        }
        return dbdcontrol;
    }

    public List<XmlControlAdvancedAssignment> getASSIGNMENTCONTROL() {
        if (assignmentcontrol == null) {
            assignmentcontrol = new ArrayList<XmlControlAdvancedAssignment>();
        }
        return assignmentcontrol;
    }
}
