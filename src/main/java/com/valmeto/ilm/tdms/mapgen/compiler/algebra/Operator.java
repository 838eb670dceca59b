package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base class for operators in the algebra
 */
public abstract class Operator {

    // Equivalence class of this operator
    private EquivalenceClass eqClass;

    // Input children (equivalence classes)
    protected List<EquivalenceClassReference> children;

    // Input relation name of the operator
    private String inputRSName = null;

    // If operator is push down or not. Default: Yes
    private boolean pushdown = true;

    // Note to be shown in explain plan
    private String note;

    public Integer cost;
    
    private static int idGenerator = 1;
    public int id;
    
    Operator() {
        children = new ArrayList<EquivalenceClassReference>();
        // Ids run from 1 to 9998, then wrap to 0 and start over, so they stay within four digits
        // but repeat after 9999 operators. The counter is shared by all operators until refreshId
        // resets it.
        this.id = idGenerator++ % 9999;
    }

    /**
     * Get this operator's opcode.
     * 
     * @return Returns opcode corresponding to this operator
     */
    public abstract Opcode getOpcode();

    public String getInputRSName() {
        return inputRSName;
    }

    public void setInputRSName(String inputRSName) {
        this.inputRSName = inputRSName;
    }

    /**
     * Get equivalence class of the operator
     * 
     * @return The equivalence class
     */
    public EquivalenceClass getEquivalenceClass() {
        return eqClass;
    }

    /**
     * Set equivalence class of the operator
     * 
     * @param eqClass
     *            The equivalence class
     */
    public void setEquivalenceClass(EquivalenceClass eqClass) {
        this.eqClass = eqClass;
    }

    /**
     * Get all expressions in the operator
     * 
     * @param expressions
     * @throws SystemException
     */
    public void getAllExpressions(Collection<Expression> expressions)
            throws SystemException {
        // Adds only the first value expression of each output field; subclasses with further
        // expressions add them after calling this.
        for (FieldBinding fb : OutputFieldsComputer.computeOutputFields(this)) {
            expressions.add(fb.getValues()[0]);
        }
    }

    /**
     * Get the equivalence class children
     * 
     * @return Children
     */
    public List<EquivalenceClassReference> getChildren() {
        return children;
    }

    /**
     * Set if operator is push down or not
     * 
     * @param pushdown
     *            Set to true if operator can be pushed down
     */
    public void setPushdown(boolean pushdown) {
        this.pushdown = pushdown;
    }

    /**
     * Get if operator is push down or not
     * 
     * @return True if operator can be pushed down
     */
    public boolean getPushdown() {
        return pushdown;
    }

    /*
     * Add fields as fields of a child
     */
    public static void addFields(List<FieldBinding> result,
            List<FieldBinding> childFields, int childIndex) {
        // Each child field becomes a field access into the child at childIndex with the same name
        // and type; the child's own expressions are not carried over. Fields are appended to
        // result in order.
        for (FieldBinding fb : childFields) {
            result.add(new FieldBinding(fb.getName(),
                    new Expression[] { new FieldAccessExpression(childIndex,
                            fb.getName()) }, fb.getType()));
        }
    }

    public abstract String getDescription();

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note
     *            the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The next operator constructed gets id 1 again.
     */
    public static void refreshId() {
        idGenerator = 1;
    }
}
