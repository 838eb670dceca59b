/*
 * JAXB wrapper holding the repeated rule elements of the rules element, in document order.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rules list of a recursive executor XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rule" })
public class Rules {

    @XmlElement(name = "rule")
    protected List<Rule> rule;

    // Creates the list on first call and returns the live list, so callers add rules through it;
    // there is no setter.
    public List<Rule> getRule() {
        if (rule == null) {
            rule = new ArrayList<Rule>();
        }
        return this.rule;
    }
}
