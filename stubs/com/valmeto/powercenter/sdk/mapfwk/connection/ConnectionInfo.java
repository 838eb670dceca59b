/*
 * Stand-in for the outside mapping SDK's ConnectionInfo: a small working replacement,
 * written from the project's callers. The connection a source, target or transformation
 * instance uses in a session: its type, name or variable, and its properties.
 */
package com.valmeto.powercenter.sdk.mapfwk.connection;

public class ConnectionInfo {
	private SourceTargetType connType;
	private String connectionName;
	private String connectionVariable;
	private final ConnectionProperties connProps = new ConnectionProperties();

	public ConnectionInfo(SourceTargetType connType) {
		this.connType = connType;
	}

	/** The live properties of this connection. */
	public ConnectionProperties getConnProps() {
		return connProps;
	}

	public SourceTargetType getConnType() {
		return connType;
	}

	public void setConnType(SourceTargetType connType) {
		this.connType = connType;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getConnectionVariable() {
		return connectionVariable;
	}

	public void setConnectionVariable(String connectionVariable) {
		this.connectionVariable = connectionVariable;
	}
}
