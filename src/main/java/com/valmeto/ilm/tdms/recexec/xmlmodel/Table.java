/*
 * JAXB binding for one table element: optional primarykeys, foreignkeys and fields elements in
 * that order, plus required name and type attributes, read and written through the fields
 * directly.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A table of the recursive executor: type "fact" for a staging table, "rule" for a table that
 * collects the rows a rule derives.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "primarykeys", "foreignkeys", "fields" })
public class Table {

    // Each of these three is null when its element is absent from the XML.
    protected Primarykeys primarykeys;
    protected Foreignkeys foreignkeys;
    protected Fields fields;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Type holds the raw attribute text; no check here limits it to the two values the class
    // comment names.
    @XmlAttribute(name = "type", required = true)
    protected String type;

    public Primarykeys getPrimarykeys() {
        return primarykeys;
    }

    public void setPrimarykeys(Primarykeys value) {
        this.primarykeys = value;
    }

    public Foreignkeys getForeignkeys() {
        return foreignkeys;
    }

    public void setForeignkeys(Foreignkeys value) {
        this.foreignkeys = value;
    }

    public Fields getFields() {
        return fields;
    }

    public void setFields(Fields value) {
        this.fields = value;
    }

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
}
