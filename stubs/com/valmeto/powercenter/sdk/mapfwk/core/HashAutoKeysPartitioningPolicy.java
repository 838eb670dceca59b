/*
 * Stand-in for the outside mapping SDK's HashAutoKeysPartitioningPolicy: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class HashAutoKeysPartitioningPolicy extends PartitioningPolicy {
	public HashAutoKeysPartitioningPolicy() {
	}

	@Override
	public PartitionType getPartitionType() {
		return PartitionType.HASH_AUTO_KEYS;
	}
}
