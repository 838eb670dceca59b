/*
 * Stand-in for the outside mapping SDK's PowerConnectTargetFactory: a small working
 * replacement, written from the project's callers. Creates plug-in targets for the plug-in
 * types (names starting with "PWX" and "Salesforce"), each with one plug-in connection.
 */
package com.valmeto.powercenter.sdk.mapfwk.plugin;

import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTargetException;

public class PowerConnectTargetFactory {
	private static final PowerConnectTargetFactory INSTANCE = new PowerConnectTargetFactory();

	private PowerConnectTargetFactory() {
	}

	public static PowerConnectTargetFactory getInstance() {
		return INSTANCE;
	}

	public PowerConnectTarget getPowerConnectTargetInstance(String pluginType, String name, String businessName,
			String description, String instanceName) throws RepoOperationException, UnsupportedTargetException {
		return getPowerConnectTargetInstance(pluginType, name, businessName, description, instanceName, null);
	}

	public PowerConnectTarget getPowerConnectTargetInstance(String pluginType, String name, String businessName,
			String description, String instanceName, String writerName)
			throws RepoOperationException, UnsupportedTargetException {
		if (!PowerConnectSourceFactory.isPluginType(pluginType))
			throw new UnsupportedTargetException("Not a plug-in target type: " + pluginType);
		return new PowerConnectTarget(pluginType, name, businessName, description, instanceName, writerName);
	}
}
