/*
 * One NAME/VALUE setting with an optional ISENCRYPTED flag. The same class is bound under
 * GLOBALCONTROL, DBDCONTROL and SOURCECONTROL.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the GLOBALCONTROL/ATTRIBUTE, GLOBALCONTROL/DBDCONTROL/ATTRIBUTE, GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/ATTRIBUTE elements of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlAttribute", propOrder = {})
public class XmlControlAttribute {

    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "VALUE", required = true)
    protected String value;
    // Kept as the raw attribute string. This class neither interprets the flag nor transforms
    // VALUE based on it.
    @XmlAttribute(name = "ISENCRYPTED")
    protected String isencrypted;

    public String getNAME() {
        return name;
    }

    // Returns the attribute text exactly as unmarshalled.
    public String getVALUE() {
        return value;
    }

    public String getISENCRYPTED() {
        return isencrypted;
    }
}
