/*
 * Stand-in for the outside mapping SDK's PortLinkContextFactory: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.portpropagation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valmeto.powercenter.sdk.mapfwk.core.Field;

public class PortLinkContextFactory {
	private PortLinkContextFactory() {
	}

	public static PortLinkContext getPortLinkContextByName() {
		return new PortLinkContext(PortLinkContext.Kind.BY_NAME, null, null);
	}

	public static PortLinkContext getPortLinkContextByPosition(List<Field> targetFields) {
		return new PortLinkContext(PortLinkContext.Kind.BY_POSITION, new ArrayList<Field>(targetFields), null);
	}

	public static PortLinkContext getPortLinkContextByMap(Map<Field, Object> map) {
		return new PortLinkContext(PortLinkContext.Kind.BY_MAP, null, new LinkedHashMap<Field, Object>(map));
	}
}
