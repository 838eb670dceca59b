/*
 * Stand-in for the outside mapping SDK's PowerConnectSourceFactory: a small working
 * replacement, written from the project's callers. Creates plug-in sources for the plug-in
 * types (names starting with "PWX" and "Salesforce"), each with one plug-in connection. The
 * stand-in knows no plug-in metadata extension templates: the list starts empty.
 */
package com.valmeto.powercenter.sdk.mapfwk.plugin;

import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedSourceException;

public class PowerConnectSourceFactory {
	private static final PowerConnectSourceFactory INSTANCE = new PowerConnectSourceFactory();

	private PowerConnectSourceFactory() {
	}

	public static PowerConnectSourceFactory getInstance() {
		return INSTANCE;
	}

	public PowerConnectSource getPowerConnectSourceInstance(String pluginType, String name, String businessName,
			String description, String instanceName) throws RepoOperationException, UnsupportedSourceException {
		if (!isPluginType(pluginType))
			throw new UnsupportedSourceException("Not a plug-in source type: " + pluginType);
		return new PowerConnectSource(pluginType, name, businessName, description, instanceName);
	}

	static boolean isPluginType(String type) {
		return type != null && (type.startsWith("PWX") || type.equals("Salesforce"));
	}
}
