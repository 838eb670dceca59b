package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * The body of a rule: predicates, joined through their shared variables, and conditions on those
 * variables, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "predicateOrCondition" })
public class Body {

    @XmlElements({
        @XmlElement(name = "predicate", type = Predicate.class),
        @XmlElement(name = "condition", type = Condition.class)
    })
    protected List<Object> predicateOrCondition;

    /**
     * Live list of {@link Predicate} and {@link Condition} objects.
     */
    public List<Object> getPredicateOrCondition() {
        if (predicateOrCondition == null) {
            predicateOrCondition = new ArrayList<Object>();
        }
        return this.predicateOrCondition;
    }
}
