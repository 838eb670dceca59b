/*
 * Stand-in for the outside mapping SDK's partitioning policy base type: a small working
 * replacement, written from the project's callers. How rows are spread over partitions.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public abstract class PartitioningPolicy {
	/** The partition type this policy stands for. */
	public abstract PartitionType getPartitionType();
}
