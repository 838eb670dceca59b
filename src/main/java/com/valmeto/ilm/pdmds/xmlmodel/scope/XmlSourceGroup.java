package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the SOURCE/SOURCEGROUP element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlSourceGroup", propOrder = {})
public class XmlSourceGroup {

    @XmlAttribute(name = "NAME", required = true)
    protected String name;

    public String getNAME() {
        return name;
    }
}
