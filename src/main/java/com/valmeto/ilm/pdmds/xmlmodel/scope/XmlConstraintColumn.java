/*
 * One constraint column: a required FIELD and an optional REFERENCEDFIELD, both plain strings with
 * no child elements.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the CONSTRAINT/CONSTRAINTCOLUMN element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlConstraintColumn", propOrder = {})
public class XmlConstraintColumn {

    @XmlAttribute(name = "FIELD", required = true)
    protected String field;
    // Null when the attribute is absent. Nothing here pairs it with the parent's referenced
    // source.
    @XmlAttribute(name = "REFERENCEDFIELD")
    protected String referencedfield;

    public String getFIELD() {
        return field;
    }

    public String getREFERENCEDFIELD() {
        return referencedfield;
    }
}
