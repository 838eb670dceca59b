/*
 * JAXB-bound key element carrying one required name attribute. A key made of several columns
 * appears as several Key entries in the primarykeys list.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A primary key column of a table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Key {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
