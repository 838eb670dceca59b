/*
 * Unary DISTINCT operator over one child equivalence class, carrying a list of key field bindings
 * that callers fill through getKeyFields; its description is the opcode name "DISTINCT".
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.ArrayList;
import java.util.List;

public class DistinctOperator extends UnaryOperator {

	/**
	 * Final and starts empty; callers add keys by mutating the returned list.
	 */
	private final List<FieldBinding> keyFields = new ArrayList<FieldBinding>();

	public DistinctOperator(EquivalenceClassReference child) {
		super(child);
	}

	@Override
	public Opcode getOpcode() {
		return Opcode.DISTINCT;
	}

	public List<FieldBinding> getKeyFields() {
		return keyFields;
	}

	@Override
	public String getDescription() {
		return Opcode.DISTINCT.name();
	}

}
