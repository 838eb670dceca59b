/*
 * Stand-in for the outside mapping SDK's PartitionPointDetails: a small working replacement,
 * written from the project's callers. The partitioning of a partition point: policy and
 * partitions.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class PartitionPointDetails {
	private PartitioningPolicy policy;
	private List<Partition> partitions = new ArrayList<Partition>();

	public PartitionPointDetails() {
	}

	public PartitioningPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(PartitioningPolicy policy) {
		this.policy = policy;
	}

	public List<Partition> getPartitions() {
		return partitions;
	}

	public void setPartitions(List<Partition> partitions) {
		this.partitions = partitions;
	}
}
