/*
 * Stand-in for the outside mapping SDK's PartitionType: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public enum PartitionType {
	PASS_THROUGH, ROUND_ROBIN, DATABASE_PARTITIONING, HASH_AUTO_KEYS, KEY_RANGE, HASH_USER_KEYS
}
