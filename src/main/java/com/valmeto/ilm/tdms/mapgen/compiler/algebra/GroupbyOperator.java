/*
 * Unary GROUPBY operator holding a mutable list of group-by field bindings; getOutputFields
 * returns a new list with exactly those columns in the same order.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.ArrayList;
import java.util.List;

public class GroupbyOperator extends UnaryOperator {

	private List<FieldBinding> gByColumns = new ArrayList<FieldBinding>();

	public GroupbyOperator(EquivalenceClassReference child) {
		super(child);
	}

	@Override
	public Opcode getOpcode() {
		return Opcode.GROUPBY;
	}

	public List<FieldBinding> getGroupbyColumns() {
		return gByColumns;
	}

	public List<FieldBinding> getOutputFields() {
		// A new list on each call, so editing the result leaves the group-by columns unchanged,
		// though the bindings inside are the same objects.
		List<FieldBinding> result = new ArrayList<FieldBinding>();
		result.addAll(gByColumns);
		return result;
	}

	@Override
	public String getDescription() {
		return "";
	}
}
