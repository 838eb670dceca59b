/*
 * Rebuilds an expression node by node according to its Expcode, replacing any field access whose
 * field name is a key of the substitution map with a fresh copy of the mapped expression. Function
 * arguments are copied recursively through this same copier, so substitution reaches nested field
 * accesses. Constants, variables and opaque expressions are recreated from their value, name or
 * text and their specified type.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IdentityExpressionCopier implements ExpressionCopier {

	/**
	 * Shared instance used by Expression.copy; the constructor is protected so only subclasses can
	 * create others.
	 */
	public static final IdentityExpressionCopier INSTANCE = new IdentityExpressionCopier();

	protected IdentityExpressionCopier() {

	}

	public Expression copy(Map<String, Expression> substitution, Expression expr) {
		switch (expr.getExpcode()) {
		case FIELD_ACCESS: {
			FieldAccessExpression faE = (FieldAccessExpression) expr;
			String fieldName = faE.getFieldName();
		
			if (substitution.containsKey(fieldName)) {
				// The mapped expression is copied with an empty map, so it is not substituted
				// again: with {"A" -> access to B, "B" -> constant 1}, field A becomes an access
				// to B, not the constant.
				return substitution.get(fieldName).copy();	
			} else {
				// The match uses the field name only, whatever the child index, and a non-matching
				// access keeps both.
				return new FieldAccessExpression(
						faE.getChildIndex(), fieldName);
			}
			
		}
		case FUNCTION: {
			FunctionExpression fE = (FunctionExpression) expr;
			List<Expression> args = fE.getArguments();
			List<Expression> nArgs = new ArrayList<Expression>();
			for (Expression e : args) {
				nArgs.add(e.copy(substitution, this));
			}
			// Only the name and copied arguments are carried over; this copier never calls setType
			// or setOption on any new node.
			return new FunctionExpression(fE.getName(), nArgs);
		}
		case CONSTANT: {
			ConstantExpression cE = (ConstantExpression) expr;
			return new ConstantExpression(cE.getValue(), cE
					.getSpecifiedType());
		}
		case VARIABLE: {
			VariableExpression vE = (VariableExpression) expr;
			return new VariableExpression(vE.getName(),
					vE.getSpecifiedType());
		}
		case OPAQUE: {
			OpaqueExpression oE = (OpaqueExpression) expr;
			return new OpaqueExpression(oE.getOpaqueString(),
					oE.getSpecifiedType());
		}
		// DATA_MASKING and CUSTOM_MAPPLET have no case here and reach this IllegalStateException.
		default: {
			throw new IllegalStateException();
		}
		}
	}

}
