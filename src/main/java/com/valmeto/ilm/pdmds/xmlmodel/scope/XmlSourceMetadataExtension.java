/*
 * Binds one METADATAEXTENSION element; the SOURCE and MULTIGROUP bindings each hold a list of
 * these. JAXB writes all thirteen attributes straight into string fields, and the class has only
 * getters, so values reach callers unconverted and cannot be changed through this class.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the MULTIGROUP/METADATAEXTENSION, SOURCE/METADATAEXTENSION elements of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceMetadataExtension", propOrder = {})
public class XmlSourceMetadataExtension {

    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    // Only NAME is marked required. VALUE and every other attribute may be absent, in which case
    // its getter returns null.
    @XmlAttribute(name = "VALUE")
    protected String value;
    @XmlAttribute(name = "DATATYPE")
    protected String datatype;
    // MAXLENGTH is text, so a limit written as 255 arrives as "255", and nothing here compares it
    // with the length of VALUE.
    @XmlAttribute(name = "MAXLENGTH")
    protected String maxlength;
    @XmlAttribute(name = "ISREUSABLE")
    protected String isreusable;
    @XmlAttribute(name = "VENDORNAME")
    protected String vendorname;
    @XmlAttribute(name = "DOMAINNAME")
    protected String domainname;
    @XmlAttribute(name = "DESCRIPTION")
    protected String description;
    // The IS flags are kept as the raw attribute text rather than as booleans, so callers must
    // compare that text themselves.
    @XmlAttribute(name = "ISSHAREREAD")
    protected String isshareread;
    @XmlAttribute(name = "ISSHAREWRITE")
    protected String issharewrite;
    @XmlAttribute(name = "ISCLIENTVISIBLE")
    protected String isclientvisible;
    @XmlAttribute(name = "ISCLIENTEDITABLE")
    protected String isclienteditable;
    @XmlAttribute(name = "COMPONENTVERSION")
    protected String componentversion;

    public String getNAME() {
        return name;
    }

    public String getVALUE() {
        return value;
    }

    public String getDATATYPE() {
        return datatype;
    }

    public String getMAXLENGTH() {
        return maxlength;
    }

    public String getISREUSABLE() {
        return isreusable;
    }

    public String getVENDORNAME() {
        return vendorname;
    }

    public String getDOMAINNAME() {
        return domainname;
    }

    public String getDESCRIPTION() {
        return description;
    }

    public String getISSHAREREAD() {
        return isshareread;
    }

    public String getISSHAREWRITE() {
        return issharewrite;
    }

    public String getISCLIENTVISIBLE() {
        return isclientvisible;
    }

    public String getISCLIENTEDITABLE() {
        return isclienteditable;
    }

    public String getCOMPONENTVERSION() {
        return componentversion;
    }
}
