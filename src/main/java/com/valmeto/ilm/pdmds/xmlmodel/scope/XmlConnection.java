/*
 * Describes one CONNECTION element, and the same class is bound wherever a CONNECTION child
 * appears in this package. It has a required CONTEXT, optional TYPE, VALUE and database type
 * strings, and at most one nested JDBCCONNECTION.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the ADVANCEDASSIGNMENT/CONNECTION, GLOBALCONTROL/ASSIGNMENTCONTROL/ASSIGNMENTPORTCONTROL/CONNECTION, GLOBALCONTROL/ASSIGNMENTCONTROL/CONNECTION, GLOBALCONTROL/CONNECTION, GLOBALCONTROL/DBDCONTROL/CONNECTION, GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION, GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL/CONNECTION elements of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlConnection", propOrder = {"jdbcconnection"})
public class XmlConnection {

    // Bound as a single value rather than a list. It stays null when the element has no
    // JDBCCONNECTION child, so callers must check before use.
    @XmlElement(name = "JDBCCONNECTION")
    protected XmlJDBCConnection jdbcconnection;
    // Only CONTEXT is marked required. Without schema validation it can still be null.
    @XmlAttribute(name = "CONTEXT", required = true)
    protected String context;
    @XmlAttribute(name = "TYPE")
    protected String type;
    @XmlAttribute(name = "VALUE")
    protected String value;
    @XmlAttribute(name = "DATABASETYPE")
    protected String databasetype;
    @XmlAttribute(name = "DATABASESUBTYPE")
    protected String databasesubtype;

    public XmlJDBCConnection getJDBCCONNECTION() {
        return jdbcconnection;
    }

    // Returns the attribute text as read. No lookup or normalisation happens here.
    public String getCONTEXT() {
        return context;
    }

    public String getTYPE() {
        return type;
    }

    public String getVALUE() {
        return value;
    }

    public String getDATABASETYPE() {
        return databasetype;
    }

    public String getDATABASESUBTYPE() {
        return databasesubtype;
    }
}
