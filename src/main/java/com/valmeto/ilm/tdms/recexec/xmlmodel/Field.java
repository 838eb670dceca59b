/*
 * JAXB-bound field element whose four attributes map straight onto these fields through plain
 * getters and setters. Size and scale are optional, so callers must handle null for both.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A column of a table, with its native type and the optional size and scale.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Field {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "type", required = true)
    protected String type;
    /**
     * Null when no size attribute is given. As a BigInteger it holds any integer text without
     * overflow, so any narrowing to int happens at the caller.
     */
    @XmlAttribute(name = "size")
    protected BigInteger size;
    @XmlAttribute(name = "scale")
    protected BigInteger scale;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public BigInteger getSize() {
        return size;
    }

    public void setSize(BigInteger value) {
        this.size = value;
    }

    public BigInteger getScale() {
        return scale;
    }

    public void setScale(BigInteger value) {
        this.scale = value;
    }
}
