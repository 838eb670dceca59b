/*
 * Stand-in for the outside mapping SDK's PassThroughPartitioningPolicy: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class PassThroughPartitioningPolicy extends PartitioningPolicy {
	public PassThroughPartitioningPolicy() {
	}

	@Override
	public PartitionType getPartitionType() {
		return PartitionType.PASS_THROUGH;
	}
}
