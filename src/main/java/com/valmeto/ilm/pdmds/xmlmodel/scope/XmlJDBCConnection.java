/*
 * Holds the connection settings of a JDBCCONNECTION element as JAXB reads them. With field access,
 * JAXB writes the five attribute fields directly and the getters only hand them back. There are no
 * setters, so callers cannot change the object after unmarshalling, and any attribute missing from
 * the XML stays null.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the ADVANCEDASSIGNMENT/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/ASSIGNMENTCONTROL/ASSIGNMENTPORTCONTROL/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/ASSIGNMENTCONTROL/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/DBDCONTROL/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL/CONNECTION/JDBCCONNECTION, GLOBALCONTROL/JDBCCONNECTION elements of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlJDBCConnection", propOrder = {})
public class XmlJDBCConnection {

    @XmlAttribute(name = "DRIVER")
    protected String driver;
    @XmlAttribute(name = "URL")
    protected String url;
    @XmlAttribute(name = "USERNAME")
    protected String username;
    @XmlAttribute(name = "PASSWORD")
    protected String password;
    // Kept as raw text, not a boolean. Nothing in this class reads it, so getPASSWORD returns the
    // value exactly as written in the file either way.
    @XmlAttribute(name = "ISPASSWORDENCRYPTED")
    protected String ispasswordencrypted;

    public String getDRIVER() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUSERNAME() {
        return username;
    }

    public String getPASSWORD() {
        return password;
    }

    public String getISPASSWORDENCRYPTED() {
        return ispasswordencrypted;
    }
}
