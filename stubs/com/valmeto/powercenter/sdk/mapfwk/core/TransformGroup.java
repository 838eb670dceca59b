/*
 * Stand-in for the outside mapping SDK's TransformGroup: a small working replacement,
 * written from the project's callers. A router output group: name and filter condition.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class TransformGroup {
	private final String groupName;
	private final String condition;

	public TransformGroup(String groupName, String condition) {
		this.groupName = groupName;
		this.condition = condition;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCondition() {
		return condition;
	}
}
