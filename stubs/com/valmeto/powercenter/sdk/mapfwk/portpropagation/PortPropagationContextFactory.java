/*
 * Stand-in for the outside mapping SDK's PortPropagationContextFactory: a small working
 * replacement, written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.portpropagation;

public class PortPropagationContextFactory {
	private PortPropagationContextFactory() {
	}

	public static PortPropagationContext getContextForAllIncludeCols() {
		return new PortPropagationContext(null);
	}

	public static PortPropagationContext getContextForIncludeCols(String[] names) {
		return new PortPropagationContext(names == null ? new String[0] : names);
	}
}
