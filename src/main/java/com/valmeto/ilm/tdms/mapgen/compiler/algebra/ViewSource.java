/*
 * Data source for an SQL view that holds a name, SQL text and connection name, and reports its
 * kind as SQL_VIEW; every field starts null until its setter is called.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public class ViewSource extends Datasource {

	private String name; 
	private String sql;
	private String connectionName;
	
	@Override
	public AbstractSource.SourceKind getSourceKind() {
		return AbstractSource.SourceKind.SQL_VIEW;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}
	
	public String getSQL() {
		return sql;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getConnectionName() {
		return connectionName;
	}

}
