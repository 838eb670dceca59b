/*
 * One DICTIONARY entry: required NAME and TYPE, plus optional datasource, owner, credentials and
 * file encoding and locale. All are plain strings, with no child elements.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the GLOBALCONTROL/DICTIONARY element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlDictionary", propOrder = {})
public class XmlDictionary {

    // Required in the schema only. Without validation, a missing NAME or TYPE reads back as null.
    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "TYPE", required = true)
    protected String type;
    @XmlAttribute(name = "DATASOURCE")
    protected String datasource;
    @XmlAttribute(name = "OWNER")
    protected String owner;
    @XmlAttribute(name = "USER")
    protected String user;
    // Held as the raw attribute text, like every other value in this class.
    @XmlAttribute(name = "PASSWORD")
    protected String password;
    // FILEENCODING and FILELOCALE are stored as strings. Nothing here resolves them to a charset
    // or locale.
    @XmlAttribute(name = "FILEENCODING")
    protected String fileencoding;
    @XmlAttribute(name = "FILELOCALE")
    protected String filelocale;

    public String getNAME() {
        return name;
    }

    public String getTYPE() {
        return type;
    }

    public String getDATASOURCE() {
        return datasource;
    }

    public String getOWNER() {
        return owner;
    }

    public String getUSER() {
        return user;
    }

    public String getPASSWORD() {
        return password;
    }

    public String getFILEENCODING() {
        return fileencoding;
    }

    public String getFILELOCALE() {
        return filelocale;
    }
}
