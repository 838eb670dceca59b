/*
 * Binds one SOURCE element. JAXB fills four child lists and the optional FLATFILE from nested
 * elements, and eight string fields from attributes, all by direct field access. The list getters
 * create an empty list on first call and return the live list, so callers never see null for
 * those, but they can for FLATFILE and for any attribute. propOrder fixes the order of these
 * children in the bound schema and when marshalled.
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
 * Content of the SOURCE element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSource", propOrder = {"sourcefield", "flatfile", "sourcegroup", "metadataextension", "tableattribute"})
public class XmlSource {

    @XmlElement(name = "SOURCEFIELD")
    protected List<XmlSourceField> sourcefield;
    // A single element, not a list, so getFLATFILE returns null when the SOURCE has no FLATFILE
    // child.
    @XmlElement(name = "FLATFILE")
    protected XmlSourceFlatFile flatfile;
    @XmlElement(name = "SOURCEGROUP")
    protected List<XmlSourceGroup> sourcegroup;
    @XmlElement(name = "METADATAEXTENSION")
    protected List<XmlSourceMetadataExtension> metadataextension;
    @XmlElement(name = "TABLEATTRIBUTE")
    protected List<XmlSourceTableAttribute> tableattribute;
    // DBDNAME, NAME and DATABASETYPE are marked required only in the schema; nothing here rejects
    // a missing one.
    @XmlAttribute(name = "DBDNAME", required = true)
    protected String dbdname;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "DATABASETYPE", required = true)
    protected String databasetype;
    @XmlAttribute(name = "OWNERNAME")
    protected String ownername;
    @XmlAttribute(name = "BUSINESSNAME")
    protected String businessname;
    @XmlAttribute(name = "DESCRIPTION")
    protected String description;
    @XmlAttribute(name = "EXPCRITERIA")
    protected String expcriteria;
    // SQLQUERY and EXPCRITERIA are stored as raw text, with no parsing or checking in this class.
    @XmlAttribute(name = "SQLQUERY")
    protected String sqlquery;

    // Follows the same lazy pattern as the other list getters: a SOURCE with no SOURCEFIELD
    // children yields an empty, modifiable list rather than null.
    public List<XmlSourceField> getSOURCEFIELD() {
        if (sourcefield == null) {
            sourcefield = new ArrayList<XmlSourceField>();
        }
        return sourcefield;
    }

    public XmlSourceFlatFile getFLATFILE() {
        return flatfile;
    }

    public List<XmlSourceGroup> getSOURCEGROUP() {
        if (sourcegroup == null) {
            sourcegroup = new ArrayList<XmlSourceGroup>();
        }
        return sourcegroup;
    }

    public List<XmlSourceMetadataExtension> getMETADATAEXTENSION() {
        if (metadataextension == null) {
            metadataextension = new ArrayList<XmlSourceMetadataExtension>();
        }
        return metadataextension;
    }

    public List<XmlSourceTableAttribute> getTABLEATTRIBUTE() {
        if (tableattribute == null) {
            tableattribute = new ArrayList<XmlSourceTableAttribute>();
        }
        return tableattribute;
    }

    public String getDBDNAME() {
        return dbdname;
    }

    public String getNAME() {
        return name;
    }

    public String getDATABASETYPE() {
        return databasetype;
    }

    public String getOWNERNAME() {
        return ownername;
    }

    public String getBUSINESSNAME() {
        return businessname;
    }

    public String getDESCRIPTION() {
        return description;
    }

    public String getEXPCRITERIA() {
        return expcriteria;
    }

    public String getSQLQUERY() {
        return sqlquery;
    }
}
