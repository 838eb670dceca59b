package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The multi-group source operator.
 */
public class MultiGroupSourceOperator extends Operator {

    // Name of source
    private String dsName;

    // The corresponding datasource object
    private Datasource ds;

    private String connectionName;
    private String ownerName;

    private SourceVertex sourceVertex;

    // source parameters
    private Map<String, String> srcParameters = new HashMap<String, String>();

    /**
     * EquivalenceClasses with field equivalences for inputs
     */
    private List<EquivalenceClass> equivalenceClasses;

    /**
     * Starts with an empty, modifiable list so getEquivalenceClasses never returns null.
     */
    public MultiGroupSourceOperator() {
        equivalenceClasses = new ArrayList<EquivalenceClass>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Opcode getOpcode() {
        return Opcode.MULTIGROUPSOURCE;
    }

    /**
     * Set Datasource name
     * 
     * @param dsName
     *            Datasource name
     */
    public void setSourceName(String dsName) {
        this.dsName = dsName;
    }

    /**
     * Get datasource name
     * 
     * @return Datasource name
     */
    public String getSourceName() {
        return dsName;
    }

    /**
     * Set datasource
     * 
     * @param ds
     *            Datasource
     */
    public void setSource(Datasource ds) {
        this.ds = ds;
    }

    /**
     * Get datasource
     * 
     * @return Datasource
     */
    public Datasource getSource() {
        return ds;
    }

  
    /**
     * @return the connectionName
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * @param connectionName
     *            the connectionName to set
     */
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * @return the ownerName
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * @param ownerName
     *            the ownerName to set
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * @param key
     * @return the srcParameters
     */
    public String getSrcParameters(String key) {
        // Returns null for a key that was never set.
        return srcParameters.get(key);
    }

    /**
     * 
     * @param key
     * @param value
     *            set src Parameters
     */
    public void setSrcParameters(String key, String value) {
        // A repeated key replaces the earlier value.
        this.srcParameters.put(key, value);
    }

    
    public SourceVertex getSourceVertex() {
        return sourceVertex;
    }

    public void setSourceVertex(SourceVertex sourceVertex) {
        this.sourceVertex = sourceVertex;
    }

    @Override
    public String getDescription() {
        // Null until a source name is set.
        return getSourceName();
    }

    /**
     * Uses the connection type as the connection name, and reads the source name and owner from
     * the merged connection properties under DBDNAME and Owner Name; an absent key leaves that
     * value null. The operator gets no children, and the source vertex stays unset.
     */
    public static MultiGroupSourceOperator fromMultiGroupSource(
        MultiGroupSource source) throws MapgenException {
        MultiGroupSourceOperator sOp = new MultiGroupSourceOperator();
        sOp.ds = source;
        sOp.setConnectionName(source.getConnectionType().toString());
        sOp.setSourceName(source.getConnectionProperties().getProperty("DBDNAME"));
        sOp.setOwnerName((String) source.getConnectionProperties().get(
            "Owner Name"));

        return sOp;
    }

    /**
     * Returns the list itself; callers add classes to it directly.
     */
    public List<EquivalenceClass> getEquivalenceClasses() {
        return equivalenceClasses;
    }

  

}
