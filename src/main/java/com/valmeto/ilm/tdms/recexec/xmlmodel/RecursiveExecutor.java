/*
 * JAXB binding for the recursive-executor root element. Field access reads and writes the fields
 * directly. On output a tables element comes before an optional rules element, and version is
 * written as an attribute.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of a recursive executor XML: the fact and rule tables and the rules evaluated over them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tables", "rules" })
@XmlRootElement(name = "recursive-executor")
public class RecursiveExecutor {

    // Marked required for the schema; rules below carries no annotation, so it binds to an
    // optional element of the same name.
    @XmlElement(required = true)
    protected Tables tables;
    protected Rules rules;
    // BigDecimal keeps the scale as written, so "1.0" and "1" stay distinct values.
    @XmlAttribute(name = "version")
    protected BigDecimal version;

    public Tables getTables() {
        return tables;
    }

    public void setTables(Tables value) {
        this.tables = value;
    }

    public Rules getRules() {
        return rules;
    }

    public void setRules(Rules value) {
        this.rules = value;
    }

    public BigDecimal getVersion() {
        return version;
    }

    public void setVersion(BigDecimal value) {
        this.version = value;
    }
}
