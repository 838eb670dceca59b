package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the PDMDS element of the scope and control files.
 * XmlService fills it by hand from the attributes of the start tag; it is not unmarshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlPdmds", propOrder = {})
public class XmlPdmds {

    @XmlAttribute(name = "CONTENTTYPE")
    protected String contenttype;
    @XmlAttribute(name = "CREATIONDATE")
    protected long creationdate;
    @XmlAttribute(name = "VERSION")
    protected String version;
    @XmlAttribute(name = "CHECKSUM")
    protected String checksum;

    public String getCONTENTTYPE() {
        return contenttype;
    }

    public void setCONTENTTYPE(String value) {
        this.contenttype = value;
    }

    public long getCREATIONDATE() {
        return creationdate;
    }

    public void setCREATIONDATE(long value) {
        this.creationdate = value;
    }

    public String getVERSION() {
        return version;
    }

    public void setVERSION(String value) {
        this.version = value;
    }

    public String getCHECKSUM() {
        return checksum;
    }

    public void setCHECKSUM(String value) {
        this.checksum = value;
    }
}
