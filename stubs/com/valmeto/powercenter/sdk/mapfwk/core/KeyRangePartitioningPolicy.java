/*
 * Stand-in for the outside mapping SDK's KeyRangePartitioningPolicy: a small working
 * replacement, written from the project's callers. Key range partitioning: per key field, the
 * start and end of each partition's range.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class KeyRangePartitioningPolicy extends PartitioningPolicy {
	public static class Key {
		private String key;
		private List<KeyRange> ranges = new ArrayList<KeyRange>();

		public Key() {
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public List<KeyRange> getRanges() {
			return ranges;
		}

		public void setRanges(List<KeyRange> ranges) {
			this.ranges = ranges;
		}
	}

	public static class KeyRange {
		private String startRange;
		private String endRange;

		public KeyRange() {
		}

		public String getStartRange() {
			return startRange;
		}

		public void setStartRange(String startRange) {
			this.startRange = startRange;
		}

		public String getEndRange() {
			return endRange;
		}

		public void setEndRange(String endRange) {
			this.endRange = endRange;
		}
	}

	private List<Key> keys = new ArrayList<Key>();

	public KeyRangePartitioningPolicy() {
	}

	public List<Key> getKeys() {
		return keys;
	}

	public void setKeys(List<Key> keys) {
		this.keys = keys;
	}

	@Override
	public PartitionType getPartitionType() {
		return PartitionType.KEY_RANGE;
	}
}
