/*
 * Derives the ordered list of field bindings that a plan operator outputs. It recurses from the
 * operator into the equivalence classes of its children until it reaches a case that yields fields
 * directly. The two static entry points each create a fresh instance, so the visit set starts
 * empty, and they return the filled list or null when no route produced fields. The operator walk
 * and the equivalence-class walk call each other, and a class succeeds with its first member
 * operator that succeeds. The shared visit set holds only the operators on the current recursion
 * path, so a cycle through an equivalence class fails that route instead of looping forever.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.GroupbyOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupSourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Computes output fields given an operator.
 */
public class OutputFieldsComputer {
    
    /**
     * Operators on the current recursion path: an operator is added on entry and removed in the
     * finally block, so a sibling route may visit it again but its own subtree may not.
     */
    private final Set<Operator> visitSet = new HashSet<Operator>();

    /**
     * Private, so every computation goes through a static entry point and gets its own empty visit
     * set.
     */
    private OutputFieldsComputer() {
    }
    
    /**
     * Appends op's fields to result and returns true, or returns false when op is already on the
     * path or a needed child yields nothing; the recursing cases collect child output in a
     * temporary list first, so on false they leave result untouched.
     */
    private boolean computeOutputFields(Operator op, List<FieldBinding> result) 
    throws SystemException {
        // Returning false here rather than throwing lets the equivalence-class walk go on to the
        // class's next member operator.
        if (visitSet.contains(op))
            return false;
        visitSet.add(op);
        try {
            switch(op.getOpcode()) {
                // Each source field keeps its own name, reads that name from input 0, and gets a
                // type built from the source's connection type plus the field's data type,
                // precision and scale.
                case SOURCE: {
                    SourceOperator sOp = (SourceOperator) op;
                    for (SourceField f: sOp.getSource().getFields()) {
                        result.add(new FieldBinding(
                            f.getName(), 
                            new Expression[] { 
                                new FieldAccessExpression(0, f.getName()) 
                            },
                            PowerCenterUtils.createType(
                                sOp.getSource().getConnectionType(),
                                f.getDataType(), 
                                f.getPrecision(), 
                                f.getScale())));
                    }
                    return true;
                }
                case MULTIGROUPSOURCE: {
                    MultiGroupSourceOperator sOp = (MultiGroupSourceOperator) op;
                    for (SourceField f: sOp.getSource().getFields()) {
                        result.add(new FieldBinding(
                            f.getName(), 
                            new Expression[] { 
                                new FieldAccessExpression(0, f.getName()) 
                            },
                            PowerCenterUtils.createType(sOp.getSource().getConnectionType(),
                                    f.getDataType(), 
                                    f.getPrecision(), 
                                    f.getScale())));
                    }
                    return true;
                }
                // These operators pass on their single child's fields, copied into result through
                // Operator.addFields with input index 0.
                case FILTER:
                case LIMIT:
                case SORT: {
                    List<FieldBinding> temp = new ArrayList<FieldBinding>();
                    if (computeOutputFields(
                        op.getChildren().get(0).getEquivalenceClass(), 
                        temp)) {
                        Operator.addFields(result, temp, 0);
                        return true;
                    }
                    
                    return false;
                }
                case JOIN: {
                    JoinOperator jOp = (JoinOperator) op;
                    List<FieldBinding> temp = new ArrayList<FieldBinding>();
                    if (computeOutputFields(
                            jOp.getChildren().get(0).getEquivalenceClass(), 
                        temp)) {
                        // Semi and anti-semi joins output only the left input's fields, so the
                        // right input is never computed and nothing is renamed.
                        switch(jOp.getJoinType()) {
                            case SEMI:
                            case ANTI_SEMI:
                                Operator.addFields(result, temp, 0);
                                return true;    // no rename
                            default:
                                break;
                        }
                    } else {
                        return false;
                    }

                    // The left names are reserved first, so on a clash it is the right-side name
                    // that gets a suffix.
                    Set<String> usedNames = getUsedNames(temp);
                    List<FieldBinding> leftFields = temp;
                    temp = new ArrayList<FieldBinding>();
                    if (computeOutputFields(
                        jOp.getChildren().get(1).getEquivalenceClass(), 
                        temp)) {
                        // Left fields are added only after the right side succeeds, so a failed
                        // right side leaves result unchanged.
                        Operator.addFields(result, leftFields, 0);
                        for (FieldBinding fb: temp) {
                            String fbName = fb.getName();
                            int counter = 0;
                            // A clashing name gets _0, _1 and so on until it is unused; for
                            // example, left fields ID and ID_0 plus a right field ID give ID_1.
                            // The expression still reads the original name from input 1.
                            while (usedNames.contains(fbName)) {
                                fbName = fb.getName() + "_" + (counter++);
                            }
                            // Reserving the chosen name also keeps duplicates within the right
                            // side itself apart.
                            usedNames.add(fbName);
                            result.add(new FieldBinding(
                                fbName, 
                                new Expression[] { 
                                    new FieldAccessExpression(1, fb.getName()) 
                                },
                                fb.getType()));
                        }
                        return true;
                    }
                    return false;
                }
                // Project, group-by, distinct and data-mask operators carry their own output
                // bindings, so these cases do not recurse and cannot fail.
                case PROJECT: {
                    ProjectOperator pOp = (ProjectOperator) op;
                    result.addAll(pOp.getFields());
                    return true;
                }
                case GROUPBY: {
                    GroupbyOperator gOp = (GroupbyOperator) op;
                    result.addAll(gOp.getGroupbyColumns());
                    return true;
                }
                // A set operation takes its output fields from its left input alone.
                case SETOP: {
                    List<FieldBinding> temp = new ArrayList<FieldBinding>();
                    if (computeOutputFields(
                        op.getChildren().get(0).getEquivalenceClass(), 
                        temp)) {
                        Operator.addFields(result, temp, 0);
                        return true;
                    }
                    return false;
                }
                case DISTINCT: {
                    DistinctOperator dOp = (DistinctOperator) op;
                    result.addAll(dOp.getKeyFields());
                    return true;
                }
                case DATAMASK: {
                    DataMaskOperator dOp = (DataMaskOperator) op;
                    result.addAll(dOp.getFields());
                    return true;
                }
                
                default:
                    throw new IllegalStateException("Unknown opcode " + op.getOpcode());
            }
        } finally {
            // Removing op in finally keeps the set limited to the current path on every return and
            // when an exception propagates.
            visitSet.remove(op);
        }
    }
    
    /**
     * The returned set is mutable, and the join case adds each chosen right-side name to it.
     */
    private Set<String> getUsedNames(List<FieldBinding> fbList) {
        Set<String> names = new HashSet<String>();
        for (FieldBinding fb: fbList) {
            names.add(fb.getName());
        }
        return names;
    }

    /**
     * Tries the class's operators in order and stops at the first that yields fields; a failed
     * attempt adds nothing to result, so the next attempt starts from the same list.
     */
    private boolean computeOutputFields(EquivalenceClass ec,
            List<FieldBinding> result) throws SystemException {
        for (Operator op: ec.getOperators()) {
            if (computeOutputFields(op, result))
                return true;
        }
        return false;
    }
    
    /**
     * Computes the output fields for the given operator.
     * 
     * @param op Operator
     * @return fields in order of occurrence. 
     *    returns null if the fields could not be computed.
     *    
     * @throws SystemException 
     */
    public static List<FieldBinding> computeOutputFields(Operator op) throws SystemException {
        OutputFieldsComputer c = new OutputFieldsComputer();
        List<FieldBinding> result = new ArrayList<FieldBinding>();
        // Null, not an empty list, signals failure; a source with no fields still returns an empty
        // list.
        return c.computeOutputFields(op, result) ? result : null;
    }
    
    /**
     * Computes the output fields for the given equivalence class.
     * 
     * @param ec Equivalence class
     * @return fields in order of occurrence. 
     *    returns null if the fields could not be computed.
     *    
     * @throws SystemException 
     */
    public static List<FieldBinding> computeOutputFields(EquivalenceClass ec) throws SystemException {
        OutputFieldsComputer c = new OutputFieldsComputer();
        List<FieldBinding> result = new ArrayList<FieldBinding>();
        // The same null convention holds here: null only when no operator in the class could be
        // computed.
        return c.computeOutputFields(ec, result) ? result : null;
    }
    
}
