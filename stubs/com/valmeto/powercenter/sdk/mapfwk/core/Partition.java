/*
 * Stand-in for the outside mapping SDK's Partition: a small working replacement,
 * written from the project's callers. One partition: number and description.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class Partition {
	private final int partitionNumber;
	private final String description;

	public Partition(int partitionNumber, String description) {
		this.partitionNumber = partitionNumber;
		this.description = description;
	}

	public int getPartitionNumber() {
		return partitionNumber;
	}

	public String getDescription() {
		return description;
	}
}
