/*
 * A start/end pair for one partition key range, both held as plain strings.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION/FIELD/RANGE element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlControlPartitionKeyRange", propOrder = {})
public class XmlControlPartitionKeyRange {

    // Both bounds are text. No comparison is made, so nothing here ensures STARTRANGE comes before
    // ENDRANGE.
    @XmlAttribute(name = "STARTRANGE", required = true)
    protected String startrange;
    @XmlAttribute(name = "ENDRANGE", required = true)
    protected String endrange;

    public String getSTARTRANGE() {
        return startrange;
    }

    public String getENDRANGE() {
        return endrange;
    }
}
