/*
 * JAXB-bound condition element. Its three attributes name the variable, the body predicate it
 * belongs to and the operator, and the condvalue child elements collect the compared values in
 * document order.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A condition "var operation condvalue" on a variable of the named body predicate, such as
 * var_CR_C0 = 1 or var_flip_col_T0_C0 IS NULL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "condvalue" })
public class Condition {

    // With field access and no annotation, each repeated condvalue child element is bound into
    // this list. It stays null until unmarshalling fills it or the getter creates it.
    protected List<String> condvalue;
    @XmlAttribute(name = "var", required = true)
    protected String var;
    // Optional, unlike var and operation, so this may be null.
    @XmlAttribute(name = "predicate")
    protected String predicate;
    @XmlAttribute(name = "operation", required = true)
    protected String operation;

    public List<String> getCondvalue() {
        if (condvalue == null) {
            condvalue = new ArrayList<String>();
        }
        return this.condvalue;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String value) {
        this.var = value;
    }

    public String getPredicate() {
        return predicate;
    }

    public void setPredicate(String value) {
        this.predicate = value;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String value) {
        this.operation = value;
    }
}
