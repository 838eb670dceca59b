/*
 * One PARTITIONINFO entry holding only an optional DESCRIPTION attribute.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION/PARTITIONINFO element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlPartitionInfo", propOrder = {})
public class XmlControlPartitionInfo {

    // Null when the attribute is absent. It is never required.
    @XmlAttribute(name = "DESCRIPTION")
    protected String description;

    public String getDESCRIPTION() {
        return description;
    }
}
