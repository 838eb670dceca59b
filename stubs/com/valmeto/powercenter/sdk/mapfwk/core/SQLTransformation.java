/*
 * Stand-in for the outside mapping SDK's SQLTransformation: a small working replacement,
 * written from the project's callers. A SQL transformation: input ports from the input sets,
 * output ports from the transform fields (a port in both is an input/output port), its
 * database type, query and the "DB_Type" metadata extension.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.List;

import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;

public class SQLTransformation extends Transformation {
	private SourceTargetType dbType;
	private String sqlQuery;
	private boolean queryMode;
	private boolean staticConnection;
	private boolean passThrough;

	/** An empty SQL transformation (used when a model is rebuilt). */
	public SQLTransformation(String name, String businessName, String description) {
		super(name, businessName, description, SQL);
	}

	public SQLTransformation(String name, String businessName, String description, String instanceName,
			Mapping mapping, List<InputSet> inputSets, List<TransformField> transformFields, boolean queryMode,
			SourceTargetType dbType, boolean staticConnection, boolean passThrough,
			TransformationProperties props) {
		super(instanceName, businessName, description, SQL);
		this.dbType = dbType;
		this.queryMode = queryMode;
		this.staticConnection = staticConnection;
		this.passThrough = passThrough;
		if (props != null)
			getTransformationProperties().putAll(props);
		for (InputSet is : inputSets)
			addInputSet(is, null, PortType.INPUT);
		RowSet out = addOutputGroup(null);
		List<Field> inPorts = getInputGroups().isEmpty() ? null : getInputGroups().get(0).getFields();
		for (TransformField tf : transformFields) {
			Field f = tf.getField();
			if (inPorts != null && inPorts.contains(f))
				f.setPortType(PortType.INPUT_OUTPUT);
			else if (f.getPortType() == null)
				f.setPortType(PortType.OUTPUT);
			out.addField(f);
		}
		MetaExtension dbTypeExtension = new MetaExtension("DB_Type", "NUMBER", "10", "", false);
		dbTypeExtension.setDomainName("SQL_Transform");
		getMetaExtensions().add(dbTypeExtension);
	}

	public SourceTargetType getDBType() {
		return dbType;
	}

	public void setDBType(SourceTargetType dbType) {
		this.dbType = dbType;
	}

	public String getSQLQuery() {
		return sqlQuery;
	}

	public void setSQLQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public boolean isQueryMode() {
		return queryMode;
	}

	public boolean isStaticConnection() {
		return staticConnection;
	}

	public boolean isPassThrough() {
		return passThrough;
	}
}
