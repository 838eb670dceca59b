/*
 * Stand-in for the outside mapping SDK's DatabasePartitioningPolicy: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class DatabasePartitioningPolicy extends PartitioningPolicy {
	public DatabasePartitioningPolicy() {
	}

	@Override
	public PartitionType getPartitionType() {
		return PartitionType.DATABASE_PARTITIONING;
	}
}
