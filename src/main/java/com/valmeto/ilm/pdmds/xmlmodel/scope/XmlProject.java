package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the PDMDS/PROJECT element of the scope and control files.
 * XmlService fills it by hand from the attributes of the start tag; it is not unmarshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlProject", propOrder = {})
public class XmlProject {

    @XmlAttribute(name = "NAME")
    protected String name;
    @XmlAttribute(name = "FOLDERNAME")
    protected String foldername;
    @XmlAttribute(name = "DESCRIPTION")
    protected String description;
    @XmlAttribute(name = "VERSION")
    protected String version;

    public String getNAME() {
        return name;
    }

    public void setNAME(String value) {
        this.name = value;
    }

    public String getFOLDERNAME() {
        return foldername;
    }

    public void setFOLDERNAME(String value) {
        this.foldername = value;
    }

    public String getDESCRIPTION() {
        return description;
    }

    public void setDESCRIPTION(String value) {
        this.description = value;
    }

    public String getVERSION() {
        return version;
    }

    public void setVERSION(String value) {
        this.version = value;
    }
}
