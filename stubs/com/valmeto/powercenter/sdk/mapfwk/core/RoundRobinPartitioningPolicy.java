/*
 * Stand-in for the outside mapping SDK's RoundRobinPartitioningPolicy: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class RoundRobinPartitioningPolicy extends PartitioningPolicy {
	public RoundRobinPartitioningPolicy() {
	}

	@Override
	public PartitionType getPartitionType() {
		return PartitionType.ROUND_ROBIN;
	}
}
