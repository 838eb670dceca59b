/*
 * Stand-in for the outside mapping SDK's TargetGroup: a small working replacement,
 * written from the project's callers. A group of a multi-group definition: name and order.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class TargetGroup {
	private final String name;
	private final String order;

	public TargetGroup(String name, String order) {
		this.name = name;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public String getOrder() {
		return order;
	}
}
