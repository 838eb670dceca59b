/*
 * JAXB binding for one rule element: a required head followed by a required body, with a required
 * id attribute; field access binds the three fields directly and the accessors only get and set
 * them.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A rule "head :- body": the rows that satisfy the body are added to the head predicate's table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "head", "body" })
public class Rule {

    @XmlElement(required = true)
    protected Head head;
    @XmlElement(required = true)
    protected Body body;
    // The id is a plain string; nothing here checks that it is unique among the rules.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    public Head getHead() {
        return head;
    }

    public void setHead(Head value) {
        this.head = value;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body value) {
        this.body = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
