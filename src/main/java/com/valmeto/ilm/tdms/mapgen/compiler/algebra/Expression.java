/*
 * Abstract base for algebra expressions, each reporting its kind through getExpcode and carrying
 * an optional type and a map of options. The copy overloads all end in an ExpressionCopier: the
 * shorter ones supply an empty substitution map and the shared identity copier.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.HashMap;
import java.util.Map;

public abstract class Expression {
	
	public static enum Option {
		CASE_INSESTITIVE, TRIM_RIGHT_WS, TREAT_NULLS_EQUAL;
	}
	
	public abstract Expcode getExpcode();
	
	public final Expression copy() {
		Map<String, Expression> subst = new HashMap<String, Expression>();
		return copy(subst);
	}
	
	public final Expression copy(Map<String, Expression> substitution) {
		return copy(substitution, IdentityExpressionCopier.INSTANCE);
	}
	
	public final Expression copy(Map<String, Expression> substitution, ExpressionCopier copier) {
		return copier.copy(substitution, this);
	}
	
	private QualifiedType type;
	/**
	 * An option never set reads as null from getOption; setting it again overwrites the previous
	 * value.
	 */
	private Map<Option,Object> options = new HashMap<Option,Object>();

	public final void setType(QualifiedType type) {
		this.type = type;
	}

	public final QualifiedType getType() {
		return type;
	}
	
	public void setOption(Option option, Object value) {
		options.put(option, value);
	}
	
	public Object getOption(Option option) {
		return options.get(option);
	}
}
