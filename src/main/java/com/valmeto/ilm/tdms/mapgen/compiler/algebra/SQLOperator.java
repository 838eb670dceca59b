package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

/**
 * Operator with opcode SQLOP that runs a SQL query for each row of its only child, on the
 * given connection; the input ports pass through.
 */
public class SQLOperator extends UnaryOperator {

	private String sqlQuery;

	private DataSourceType dataSourceType;

	private String connectionName;

	public SQLOperator(EquivalenceClassReference child) {
		super(child);
	}

	@Override
	public Opcode getOpcode() {
		return Opcode.SQLOP;
	}

	@Override
	public String getDescription() {
		return "";
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public DataSourceType getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(DataSourceType dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
}
