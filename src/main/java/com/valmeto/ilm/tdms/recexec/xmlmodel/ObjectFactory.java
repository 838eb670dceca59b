/*
 * Each create method returns a fresh, empty instance of one model class through its no-argument
 * constructor. No state is shared between calls.
 */
package com.valmeto.ilm.tdms.recexec.xmlmodel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory for the classes of the recursive executor XML model; JAXB finds the package through
 * it.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The public no-argument constructor lets JAXB instantiate the registry itself when it builds
     * a context for the package.
     */
    public ObjectFactory() {
    }

    /**
     * This returns the root element class. A JAXBContext built from this factory reaches the
     * nested classes through the return types of the create methods listed here.
     */
    public RecursiveExecutor createRecursiveExecutor() {
        return new RecursiveExecutor();
    }

    public Tables createTables() {
        return new Tables();
    }

    public Table createTable() {
        return new Table();
    }

    public Primarykeys createPrimarykeys() {
        return new Primarykeys();
    }

    public Key createKey() {
        return new Key();
    }

    public Foreignkeys createForeignkeys() {
        return new Foreignkeys();
    }

    public Foreignkey createForeignkey() {
        return new Foreignkey();
    }

    public Fields createFields() {
        return new Fields();
    }

    public Field createField() {
        return new Field();
    }

    public Rules createRules() {
        return new Rules();
    }

    public Rule createRule() {
        return new Rule();
    }

    public Head createHead() {
        return new Head();
    }

    public Body createBody() {
        return new Body();
    }

    public Predicate createPredicate() {
        return new Predicate();
    }

    public Condition createCondition() {
        return new Condition();
    }

    public Var createVar() {
        return new Var();
    }
}
