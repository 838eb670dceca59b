/*
 * JAXB binding for a var element whose two required attributes pair a variable name with a column
 * name of its predicate's table.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A variable of a predicate, bound to a column ("field") of the predicate's table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Var {

    /**
     * Both attributes are stored as given, with no check that the field names an existing column.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "field", required = true)
    protected String field;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getField() {
        return field;
    }

    public void setField(String value) {
        this.field = value;
    }
}
