/*
 * Expression kinds reported by getExpcode and switched on by IdentityExpressionCopier.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public enum Expcode {
	FIELD_ACCESS, FUNCTION, CONSTANT, VARIABLE, OPAQUE, DATA_MASKING, CUSTOM_MAPPLET;
}
