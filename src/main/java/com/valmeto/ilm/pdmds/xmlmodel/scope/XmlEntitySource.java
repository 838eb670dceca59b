/*
 * One ENTITYSOURCE: required DBDNAME and SOURCE strings naming where the entity's rows come from,
 * and a list of SOURCECRITERIA children.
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
 * Content of the ENTITY/ENTITYSOURCE element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlEntitySource", propOrder = {"sourcecriteria"})
public class XmlEntitySource {

    // Criteria keep document order in this list.
    @XmlElement(name = "SOURCECRITERIA")
    protected List<XmlEntitySourceCriteria> sourcecriteria;
    @XmlAttribute(name = "DBDNAME", required = true)
    protected String dbdname;
    @XmlAttribute(name = "SOURCE", required = true)
    protected String source;

    // Lazily creates the list, so a source with no criteria yields an empty list rather than null.
    public List<XmlEntitySourceCriteria> getSOURCECRITERIA() {
        if (sourcecriteria == null) {
            sourcecriteria = new ArrayList<XmlEntitySourceCriteria>();
        }
        return sourcecriteria;
    }

    public String getDBDNAME() {
        return dbdname;
    }

    public String getSOURCE() {
        return source;
    }
}
