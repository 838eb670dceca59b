/*
 * Wrapper element collecting the repeated foreignkey children in the order they appear in the XML.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The foreignkeys list of a recursive executor XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "foreignkey" })
public class Foreignkeys {

    @XmlElement(name = "foreignkey")
    protected List<Foreignkey> foreignkey;

    // An element with no foreignkey children yields an empty list, never null. Additions go
    // straight into the bound list.
    public List<Foreignkey> getForeignkey() {
        if (foreignkey == null) {
            foreignkey = new ArrayList<Foreignkey>();
        }
        return this.foreignkey;
    }
}
