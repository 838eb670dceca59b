/*
 * Binds a MULTIGROUP element: its NAME attribute and its METADATAEXTENSION children, which JAXB
 * collects into a list.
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
 * Content of the MULTIGROUP element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlMultiGroup", propOrder = {"metadataextension"})
public class XmlMultiGroup {

    @XmlElement(name = "METADATAEXTENSION")
    protected List<XmlSourceMetadataExtension> metadataextension;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;

    // Creates the list on first use, so it never returns null even when the element had no
    // METADATAEXTENSION children. The live list is returned, so changes made by callers stay in
    // this object.
    public List<XmlSourceMetadataExtension> getMETADATAEXTENSION() {
        if (metadataextension == null) {
            metadataextension = new ArrayList<XmlSourceMetadataExtension>();
        }
        return metadataextension;
    }

    public String getNAME() {
        return name;
    }
}
