/*
 * Stand-in for the outside mapping SDK's PowerConnectConInfo: a small working replacement,
 * written from the project's callers. The connection of a plug-in (PowerConnect) source or
 * target: its plug-in database type and custom session extension attributes.
 */
package com.valmeto.powercenter.sdk.mapfwk.plugin;

import java.util.Properties;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;

public class PowerConnectConInfo extends ConnectionInfo {
	private final String databaseType;
	private final Properties custSessionExtAttr = new Properties();

	public PowerConnectConInfo(String databaseType) {
		super(SourceTargetType.Unknown);
		this.databaseType = databaseType;
	}

	/** The plug-in type name, e.g. "PWX_VSAM". */
	public String getDatabaseType() {
		return databaseType;
	}

	public Properties getCustSessionExtAttr() {
		return custSessionExtAttr;
	}

	public void setCustSessionExtAttr(Properties attributes) {
		custSessionExtAttr.clear();
		if (attributes != null)
			custSessionExtAttr.putAll(attributes);
	}
}
