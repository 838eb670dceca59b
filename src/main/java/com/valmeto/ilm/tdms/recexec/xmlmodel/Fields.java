/*
 * Wrapper element holding the repeated field children in document order.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The fields list of a recursive executor XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "field" })
public class Fields {

    @XmlElement(name = "field")
    protected List<Field> field;

    // Creates the list lazily, so this never returns null. Callers add entries to the returned
    // live list, since there is no setter.
    public List<Field> getField() {
        if (field == null) {
            field = new ArrayList<Field>();
        }
        return this.field;
    }
}
