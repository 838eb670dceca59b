/*
 * Holds one CONSTRAINT element: a list of CONSTRAINTCOLUMN children and string attributes naming
 * the constraint, its type, the DBD and source it sits on, and optionally a referenced DBD and
 * source with BEHAVIOR and ORIGIN. Nothing here checks that the referenced attributes are present
 * together or that the columns match them.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of the CONSTRAINT element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlConstraint", propOrder = {"constraintcolumn"})
public class XmlConstraint {

    // Columns keep their document order, which is the only link between a column here and its
    // position in the constraint.
    @XmlElement(name = "CONSTRAINTCOLUMN")
    protected List<XmlConstraintColumn> constraintcolumn;
    // NAME, TYPE, DBDNAME and SOURCE are required in the schema only. Missing ones read back as
    // null.
    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "TYPE", required = true)
    protected String type;
    @XmlAttribute(name = "DBDNAME", required = true)
    protected String dbdname;
    @XmlAttribute(name = "SOURCE", required = true)
    protected String source;
    // The optional reference attributes are independent strings. One can be set without the other.
    @XmlAttribute(name = "REFERENCEDDBD")
    protected String referenceddbd;
    @XmlAttribute(name = "REFERENCEDSOURCE")
    protected String referencedsource;
    @XmlAttribute(name = "BEHAVIOR")
    protected String behavior;
    @XmlAttribute(name = "ORIGIN")
    protected String origin;

    // Never null: an empty list is created on first call, and edits to it stay in this object.
    public List<XmlConstraintColumn> getCONSTRAINTCOLUMN() {
        if (constraintcolumn == null) {
            constraintcolumn = new ArrayList<XmlConstraintColumn>();
        }
        return constraintcolumn;
    }

    public String getNAME() {
        return name;
    }

    public String getTYPE() {
        return type;
    }

    public String getDBDNAME() {
        return dbdname;
    }

    public String getSOURCE() {
        return source;
    }

    public String getREFERENCEDDBD() {
        return referenceddbd;
    }

    public String getREFERENCEDSOURCE() {
        return referencedsource;
    }

    public String getBEHAVIOR() {
        return behavior;
    }

    public String getORIGIN() {
        return origin;
    }
}
