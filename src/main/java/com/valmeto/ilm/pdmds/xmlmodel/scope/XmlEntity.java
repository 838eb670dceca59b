/*
 * Holds one ENTITY: a required NAME, an optional ENTITYCRITERIA string, a list of ENTITYSOURCE
 * children each with their own criteria, and a list of MAPPINGPARAMETER children. JAXB fills the
 * fields directly. ENTITYCRITERIA is the only value a caller can change afterwards.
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
 * Content of the ENTITY element of the scope and control files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlEntity", propOrder = {"entitysource", "mappingparameter"})
public class XmlEntity {

    // propOrder writes all ENTITYSOURCE entries before any MAPPINGPARAMETER entry when marshalled.
    @XmlElement(name = "ENTITYSOURCE")
    protected List<XmlEntitySource> entitysource;
    @XmlElement(name = "MAPPINGPARAMETER")
    protected List<XmlMappingParameter> mappingparameter;
    @XmlAttribute(name = "NAME", required = true)
    protected String name;
    @XmlAttribute(name = "ENTITYCRITERIA")
    protected String entitycriteria;

    // Never null: an empty list is created on first call, and edits to it stay in this entity.
    public List<XmlEntitySource> getENTITYSOURCE() {
        if (entitysource == null) {
            entitysource = new ArrayList<XmlEntitySource>();
        }
        return entitysource;
    }

    public List<XmlMappingParameter> getMAPPINGPARAMETER() {
        if (mappingparameter == null) {
            mappingparameter = new ArrayList<XmlMappingParameter>();
        }
        return mappingparameter;
    }

    public String getNAME() {
        return name;
    }

    public String getENTITYCRITERIA() {
        return entitycriteria;
    }

    // Replaces the unmarshalled ENTITYCRITERIA. A later marshal writes the new value.
    public void setENTITYCRITERIA(String value) {
        this.entitycriteria = value;
    }
}
