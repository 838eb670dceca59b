/*
 * Tells JAXB how to map the seven top-level element names PLAN, MULTIGROUP, SOURCE, CONSTRAINT,
 * ENTITY, ADVANCEDASSIGNMENT and GLOBALCONTROL to their model classes, and gives it plain
 * factories for XmlPdmds and XmlProject. A JAXBContext built from this package finds the registry
 * through @XmlRegistry and reads each @XmlElementDecl. When it meets one of those names, it builds
 * the value and wraps it through the matching create method. Each create method pairs one static
 * QName with its declaration. If the two drift apart, marshalling writes an element name that
 * unmarshalling does not map back to the same class.
 */
package com.valmeto.ilm.pdmds.xmlmodel.scope;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the scope and control model. The seven context elements that XmlParser unmarshals
 * one by one are declared here, so they come back wrapped in a JAXBElement; none of the model
 * classes is a root element.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _PLAN_QNAME = new QName("", "PLAN");
    private static final QName _MULTIGROUP_QNAME = new QName("", "MULTIGROUP");
    private static final QName _SOURCE_QNAME = new QName("", "SOURCE");
    private static final QName _CONSTRAINT_QNAME = new QName("", "CONSTRAINT");
    private static final QName _ENTITY_QNAME = new QName("", "ENTITY");
    private static final QName _ADVANCEDASSIGNMENT_QNAME = new QName("", "ADVANCEDASSIGNMENT");
    private static final QName _GLOBALCONTROL_QNAME = new QName("", "GLOBALCONTROL");

    /**
     * JAXB creates the registry reflectively, so this public no-argument constructor has to
     * remain.
     */
    public ObjectFactory() {
    }

    /**
     * These plain factories hand JAXB fresh instances. They are not wrapped in a JAXBElement
     * because no element declaration is attached to them.
     */
    public XmlPdmds createXmlPdmds() {
        return new XmlPdmds();
    }

    public XmlProject createXmlProject() {
        return new XmlProject();
    }

    @XmlElementDecl(namespace = "", name = "PLAN")
    public JAXBElement<XmlPlan> createPLAN(XmlPlan value) {
        // A null scope makes the declaration global, so a PLAN element is matched wherever it
        // appears and not only inside one enclosing class. The other six create methods follow the
        // same pattern with their own QName and class.
        return new JAXBElement<XmlPlan>(_PLAN_QNAME, XmlPlan.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "MULTIGROUP")
    public JAXBElement<XmlMultiGroup> createMULTIGROUP(XmlMultiGroup value) {
        return new JAXBElement<XmlMultiGroup>(_MULTIGROUP_QNAME, XmlMultiGroup.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "SOURCE")
    public JAXBElement<XmlSource> createSOURCE(XmlSource value) {
        return new JAXBElement<XmlSource>(_SOURCE_QNAME, XmlSource.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "CONSTRAINT")
    public JAXBElement<XmlConstraint> createCONSTRAINT(XmlConstraint value) {
        return new JAXBElement<XmlConstraint>(_CONSTRAINT_QNAME, XmlConstraint.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "ENTITY")
    public JAXBElement<XmlEntity> createENTITY(XmlEntity value) {
        return new JAXBElement<XmlEntity>(_ENTITY_QNAME, XmlEntity.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "ADVANCEDASSIGNMENT")
    public JAXBElement<XmlAdvancedAssignment> createADVANCEDASSIGNMENT(XmlAdvancedAssignment value) {
        return new JAXBElement<XmlAdvancedAssignment>(_ADVANCEDASSIGNMENT_QNAME, XmlAdvancedAssignment.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "GLOBALCONTROL")
    public JAXBElement<XmlControlGlobal> createGLOBALCONTROL(XmlControlGlobal value) {
        return new JAXBElement<XmlControlGlobal>(_GLOBALCONTROL_QNAME, XmlControlGlobal.class, null, value);
    }
}
