/*
 * Stand-in for the outside mapping SDK's GroupSet: a small working replacement,
 * written from the project's callers. An (input group, output group) pair of a transformation.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class GroupSet {
	private final InputSet inputSet;
	private final RowSet outputRowSet;

	public GroupSet(InputSet inputSet, RowSet outputRowSet) {
		this.inputSet = inputSet;
		this.outputRowSet = outputRowSet;
	}

	public InputSet getInputSet() {
		return inputSet;
	}

	public RowSet getOutputRowSet() {
		return outputRowSet;
	}
}
