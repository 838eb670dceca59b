/*
 * Stand-in for the outside mapping SDK's HashUserKeysPartitioningPolicy: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class HashUserKeysPartitioningPolicy extends PartitioningPolicy {
	public HashUserKeysPartitioningPolicy() {
	}

	@Override
	public PartitionType getPartitionType() {
		return PartitionType.HASH_USER_KEYS;
	}
}
