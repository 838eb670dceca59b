package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.ArrayList;
import java.util.List;

/**
 * The projection operator
 */
public class ProjectOperator extends UnaryOperator {

    /**
     * Fields of the project
     */
    private List<FieldBinding> fields;

    /**
     * Flag to denote whether the types of the input fields should be switched
     * with source primitive field types.
     */
    private boolean switchNumTypes;

    /**
     * Constructor
     * 
     * @param child
     *            The single child
     */
    public ProjectOperator(EquivalenceClassReference child) {
        super(child);

        // Starts empty; output fields are defined by adding to the list from getFields, which is
        // the operator's own list rather than a copy.
        fields = new ArrayList<FieldBinding>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Opcode getOpcode() {
        return Opcode.PROJECT;
    }

    /**
     * Flag whether the numeric types of the input expressions are to be
     * modified based on the source primitive field types.
     * 
     * @return True if the types are to be switched, false otherwise.
     */
    public boolean switchNumTypes() {
        // False unless set.
        return switchNumTypes;
    }

    /**
     * Set flag whether the numeric types of the input expressions are to be
     * modified based on the source primitive field types.
     * 
     * @param switchNumTypes True if the types are to be switched, false otherwise.
     */
    public void setSwitchNumTypes(boolean switchNumTypes) {
        this.switchNumTypes = switchNumTypes;
    }

    /**
     * Get the list of output fields of the operator
     * 
     * @return The list of fields
     */
    public final List<FieldBinding> getFields() {
        return fields;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        // Returns an empty description, whereas the multi-group source operator returns its source
        // name.
        return "";
    }
}
