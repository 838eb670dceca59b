/*
 * JAXB wrapper holding the repeated table elements of the tables element, in document order.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The tables list of a recursive executor XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "table" })
public class Tables {

    @XmlElement(name = "table")
    protected List<Table> table;

    // Created on first call; the returned list is the one that is marshalled, so additions made
    // through it are kept.
    public List<Table> getTable() {
        if (table == null) {
            table = new ArrayList<Table>();
        }
        return this.table;
    }
}
