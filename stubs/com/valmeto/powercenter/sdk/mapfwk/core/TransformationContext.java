/*
 * Stand-in for the outside mapping SDK's transformation context (the type returned by
 * Transformation.getTransContext()): a small working replacement, written from the project's
 * callers. The input sets a transformation was built from.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class TransformationContext {
	private final List<InputSet> inputSets = new ArrayList<InputSet>();

	/** The live list of input sets. */
	public List<InputSet> getInputSets() {
		return inputSets;
	}
}
