/*
 * Represents a source table as a leaf operator that carries its datasource, connection, owner,
 * flat-file details, filter clause and keyed source parameters. fromXml is the factory that reads
 * a source vertex: it builds the datasource, decides pushdown from the connection kind and a
 * workflow property, and fills in the name, owner, connection and, for flat files, the file name.
 * The flat-file directory, filter clause and parameters are not set there and are filled only
 * through their setters.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * References a source table.
 */
public class SourceOperator extends Operator {
	private String dsName;
	private Datasource ds;
	private String connectionName;
	private String ownerName;
	private String flatfileSourceName;
	private String flatfileSourceDir;
	private String dsqWhereClause;
	private SourceVertex sourceVertex;
	
	/**
	 * Setting the same key again replaces its value, and a key that was never set reads as null.
	 */
	private Map<String, String> srcParameters = new HashMap<String, String>();

	@Override
	public Opcode getOpcode() {
		return Opcode.SOURCE;
	}

	public void setSourceName(String dsName) {
		this.dsName = dsName;
	}

	public String getSourceName() {
		return dsName;
	}

	public void setSource(Datasource ds) {
		this.ds = ds;
	}

	public Datasource getSource() {
		return ds;
	}
	
	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public String getFlatfileSourceName() {
		return flatfileSourceName;
	}

	public void setFlatfileSourceName(String flatfileSourceName) {
		this.flatfileSourceName = flatfileSourceName;
	}
	
	public String getFlatfileSourceDir() {
		return flatfileSourceDir;
	}

	public void setFlatfileSourceDir(String flatfileSourceDir) {
		this.flatfileSourceDir = flatfileSourceDir;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	
	public void setDSQWhereClause(String dsqWhereClause) {
		this.dsqWhereClause = dsqWhereClause;
	}

	public String getDSQWhereClause() {
		return dsqWhereClause;
	}
	
	public String getSrcParameters(String key) {
		return srcParameters.get(key);
	}
	
	public void setSrcParameters(String key, String value) {
		srcParameters.put(key, value);
	}
	
	public SourceVertex getSourceVertex() {
		return sourceVertex;
	}

	public void setSourceVertex(SourceVertex sourceVertex) {
		this.sourceVertex = sourceVertex;
	}

	@Override
	public String getDescription() {
		return getSourceName();
	}

	/**
	 * Generates a source operator from a source vertex.
	 *
	 * @throws MapgenException
	 */
	public static SourceOperator fromXml(SourceVertex sv, boolean isTarget) throws MapgenException {
		XmlSource xmlSource = sv.xmlSource;
		SourceOperator sOp = new SourceOperator();
		sOp.sourceVertex = sv;
		// The casts further down require this to be a TableSource; any other Datasource would fail
		// there with ClassCastException.
		Datasource ds = TableSource.fromXmlSource(sv, isTarget);
		sOp.setSource(ds);

		// Set pushdown
		String connType = ds.getConnectionType().toString();
		// A non-blank connection subtype takes the place of the main connection type when deciding
		// whether the source is relational.
		if (ds.getConnectionSubType() != null
				&& !ds.getConnectionSubType().trim().isEmpty()) {
			connType = ds.getConnectionSubType();
		}
		// Pushdown needs both a relational connection type and the vertex's push-down property
		// reading as true.
		sOp.setPushdown(DataSourceType.isRelational(connType) && Boolean.valueOf(sv.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION)));
		sOp.setSourceName(xmlSource.getDBDNAME());
		// The owner is taken from the connection property keyed "Owner Name".
		sOp.setOwnerName((String)ds.getConnectionProperties().get("Owner Name"));
		
		String connection = ((TableSource)ds).getConnectionName();
		// Falls back to the connection variable when no connection name is set.
		if (connection == null) {
			connection = ((TableSource)ds).getConnectionVariable();
		}
		sOp.setConnectionName(connection);
		
		// Only flat-file sources get a file name; the database type text is compared with the
		// string form of the Flat_File constant.
		if (xmlSource.getDATABASETYPE().equals(DataSourceType.Flat_File.toString())) {
			sOp.setFlatfileSourceName(xmlSource.getFLATFILE().getFILENAME());
		}
		return sOp;
	}
}
