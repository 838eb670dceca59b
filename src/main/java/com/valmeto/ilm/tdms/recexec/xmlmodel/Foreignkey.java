/*
 * JAXB-bound foreignkey element with three required attributes: the local column name and the
 * reftable and reffield pair it points to. It has no child elements, so its XmlType declares no
 * property order.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A foreign key column and the table and column it references.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Foreignkey {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Holds the referenced table name exactly as given in the XML text. No lookup against the
     * tables list happens here.
     */
    @XmlAttribute(name = "reftable", required = true)
    protected String reftable;
    @XmlAttribute(name = "reffield", required = true)
    protected String reffield;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getReftable() {
        return reftable;
    }

    public void setReftable(String value) {
        this.reftable = value;
    }

    public String getReffield() {
        return reffield;
    }

    public void setReffield(String value) {
        this.reffield = value;
    }
}
