/*
 * Stand-in for the outside mapping SDK's ConnectionObject: a small working replacement,
 * written from the project's callers. One connection defined in a repository, as listed by
 * Repository.getConnectionObjects().
 */
package com.valmeto.powercenter.sdk.mapfwk.connection;

import java.util.Properties;

public class ConnectionObject {
	private final String connName;
	private final String connType;
	private final Properties connectionObjectAttr;

	public ConnectionObject(String connName, String connType, Properties connectionObjectAttr) {
		this.connName = connName;
		this.connType = connType;
		this.connectionObjectAttr = connectionObjectAttr == null ? new Properties() : connectionObjectAttr;
	}

	public String getConnName() {
		return connName;
	}

	public String getConnType() {
		return connType;
	}

	public Properties getConnectionObjectAttr() {
		return connectionObjectAttr;
	}

	@Override
	public String toString() {
		return "ConnectionObject[" + connName + ", " + connType + "]";
	}
}
