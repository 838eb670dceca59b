/*
 * Strategy that Expression.copy delegates to, given the substitution map and the expression to
 * copy.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.Map;

public interface ExpressionCopier {
	Expression copy(Map<String, Expression> substitution, Expression exp);
}
