/*
 * Wrapper element holding the repeated key children that together form a table's primary key, in
 * document order.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The primarykeys list of a recursive executor XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "key" })
public class Primarykeys {

    @XmlElement(name = "key")
    protected List<Key> key;

    // This never returns null. An element without key children produces an empty list that callers
    // can add to directly.
    public List<Key> getKey() {
        if (key == null) {
            key = new ArrayList<Key>();
        }
        return this.key;
    }
}
