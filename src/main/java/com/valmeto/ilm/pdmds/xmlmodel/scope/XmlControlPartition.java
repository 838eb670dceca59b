/*
 * Describes one PARTITION: repeated key FIELD children, each with its ranges, optional
 * PARTITIONINFO descriptions, and required TYPE and PARTITIONINGPOINTS strings. propOrder writes
 * the key fields before the info entries.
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
 * Content of the GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlPartition", propOrder = {"field", "partitioninfo"})
public class XmlControlPartition {

    // Key fields keep document order. Each holds its own list of ranges.
    @XmlElement(name = "FIELD")
    protected List<XmlControlPartitionKeyField> field;
    @XmlElement(name = "PARTITIONINFO")
    protected List<XmlControlPartitionInfo> partitioninfo;
    @XmlAttribute(name = "TYPE", required = true)
    protected String type;
    // Stored as text. Nothing here parses it as a number or checks it against the count of fields
    // or ranges.
    @XmlAttribute(name = "PARTITIONINGPOINTS", required = true)
    protected String partitioningpoints;

    // Never null: an empty list is created on first call and returned live.
    public List<XmlControlPartitionKeyField> getFIELD() {
        if (field == null) {
            field = new ArrayList<XmlControlPartitionKeyField>();
        }
        return field;
    }

    public List<XmlControlPartitionInfo> getPARTITIONINFO() {
        if (partitioninfo == null) {
            partitioninfo = new ArrayList<XmlControlPartitionInfo>();
        }
        return partitioninfo;
    }

    public String getTYPE() {
        return type;
    }

    public String getPARTITIONINGPOINTS() {
        return partitioningpoints;
    }
}
