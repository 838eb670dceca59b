/*
 * Base for operators with one input, added as a child at construction.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public abstract class UnaryOperator extends Operator {

	public UnaryOperator(EquivalenceClassReference child) {
		getChildren().add(child);
	}
}
