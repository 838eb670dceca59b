/*
 * Stand-in for the outside mapping SDK's OutputSet: a small working replacement,
 * written from the project's callers. The output groups of a new instance, one RowSet each.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class OutputSet {
	private List<RowSet> rowSets = new ArrayList<RowSet>();

	public OutputSet() {
	}

	public OutputSet(List<RowSet> rowSets) {
		this.rowSets = rowSets;
	}

	/** The row set whose group name equals groupName, or null. */
	public RowSet getRowSet(String groupName) {
		for (RowSet rs : rowSets)
			if (rs.getGroupName() != null && rs.getGroupName().equals(groupName))
				return rs;
		return null;
	}

	/** The live list; element 0 is the default (or only) group. */
	public List<RowSet> getRowSets() {
		return rowSets;
	}

	public void setRowSets(List<RowSet> rowSets) {
		this.rowSets = rowSets;
	}
}
