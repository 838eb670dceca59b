/*
 * Holds one NAME/VALUE pair from a FIELDATTRIBUTE element. Both fields have setters, so callers
 * can rename the attribute or replace its value after unmarshalling.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the SOURCE/SOURCEFIELD/FIELDATTRIBUTE element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceFieldAttribute", propOrder = {})
public class XmlSourceFieldAttribute {

    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    // A missing VALUE still leaves the field null, since only the schema carries the required
    // flag.
    @XmlAttribute(name = "VALUE", required = true)
    protected String value;

    public String getNAME() {
        return name;
    }

    public void setNAME(String value) {
        this.name = value;
    }

    public String getVALUE() {
        return value;
    }

    public void setVALUE(String value) {
        this.value = value;
    }
}
