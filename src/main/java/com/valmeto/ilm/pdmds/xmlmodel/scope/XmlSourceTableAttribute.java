/*
 * Holds one read-only NAME/VALUE pair from a TABLEATTRIBUTE element. JAXB sets both fields
 * directly and there are no setters, so the pair stays as read from the file.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the SOURCE/TABLEATTRIBUTE element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceTableAttribute", propOrder = {})
public class XmlSourceTableAttribute {

    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "VALUE", required = true)
    protected String value;

    public String getNAME() {
        return name;
    }

    public String getVALUE() {
        return value;
    }
}
