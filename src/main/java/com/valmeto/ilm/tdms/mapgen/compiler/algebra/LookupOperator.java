package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The lookup operator.
 */
public class LookupOperator extends UnaryOperator {

    // List of conditions. Each entry is an equals condition between two
    // expressions
    private List<Expression[]> conditions = new ArrayList<Expression[]>();

    // The filter condition on the lookup
    private Expression filterCondition;

    private Datasource datasource;
    private String tableName;
    
    public LookupOperator(EquivalenceClassReference child) {
        super(child);
    }

    
    /**
     * Get list of conditions.
     * 
     * @return List of conditions
     */
    public List<Expression[]> getConditions() {
        return conditions;
    }

    /**
     * Set list of conditions
     * 
     * @param conditions
     *            List of conditions
     */
    public void setConditions(List<Expression[]> conditions) {
        // Keeps the caller's list itself, so later changes by the caller show up here.
        this.conditions = conditions;
    }

    
    public Datasource getDatasource() {
        return datasource;
    }

    public void setDatasource(Datasource datasource) {
        this.datasource = datasource;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    /**
     * Get filter condition on this lookup
     * 
     * @return Filter condition
     */
    public Expression getFilterCondition() {
        return filterCondition;
    }

    /**
     * Set Filter condition on this lookup
     * 
     * @param filterCondition
     *            Filter condition
     */
    public void setFilterCondition(Expression filterCondition) {
        this.filterCondition = filterCondition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Opcode getOpcode() {
        return Opcode.LOOKUP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getAllExpressions(Collection<Expression> expressions)
            throws SystemException {
        // Collects the inherited output-field expressions first, then both sides of every
        // condition, so callers get two entries per condition in list order.
        super.getAllExpressions(expressions);
        // Each entry must hold at least two expressions; index 0 and 1 are the compared sides and
        // further elements are not collected. A null list set through setConditions makes this
        // loop throw.
        for (Expression[] condition : conditions) {
            expressions.add(condition[0]);
            expressions.add(condition[1]);
        }
    }

    @Override
    public String getDescription() {
        return "";
    }
}
