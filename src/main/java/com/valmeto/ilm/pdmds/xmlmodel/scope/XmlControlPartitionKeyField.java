/*
 * One partition key FIELD: a required NAME and a list of RANGE children giving that key's bounds.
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
 * Content of the GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION/FIELD element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlPartitionKeyField", propOrder = {"range"})
public class XmlControlPartitionKeyField {

    // Ranges keep document order. Nothing here sorts them or checks them for overlap.
    @XmlElement(name = "RANGE")
    protected List<XmlControlPartitionKeyRange> range;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;

    // Creates the list on first call, so a field without RANGE children yields an empty list
    // rather than null.
    public List<XmlControlPartitionKeyRange> getRANGE() {
        if (range == null) {
            range = new ArrayList<XmlControlPartitionKeyRange>();
        }
        return range;
    }

    public String getNAME() {
        return name;
    }
}
