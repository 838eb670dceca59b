package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLUtils {
	/**
	 * Each key equals its value. Lookups lower-case the name first, so COUNT and count both match.
	 */
	public static final Map<String, String> SQL_PREFIX_FUNCTIONS;

	static {
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("count", "count");
		temp.put("sum", "sum");
		temp.put("avg", "avg");
		temp.put("min", "min");
		temp.put("max", "max");
		temp.put("rtrim", "rtrim");
		temp.put("lower", "lower");
		SQL_PREFIX_FUNCTIONS = Collections.unmodifiableMap(temp);
	}

	/**
	 * Operators are matched case-sensitively, so "and" is found here but "AND" is not.
	 */
	public static final Map<String, String> SQL_INFIX_FUNCTIONS;

	static {
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("+", "+");
		temp.put("-", "-");
		temp.put("*", "*");
		temp.put("and", "and");
		temp.put("or", "or");
		temp.put("=", "=");
		temp.put("<>", "<>");
		temp.put("<", "<");
		temp.put("<=", "<=");
		temp.put(">", ">");
		temp.put(">=", ">=");
		SQL_INFIX_FUNCTIONS = Collections.unmodifiableMap(temp);
	}

	/**
	 * Applies a filter condition to the given relation. This method first checks if the given relation is a SELECT
	 * block. If true, then it checks if the filter condition is SQL compatible. If true, then the condition is added to
	 * the WHERE condition of the given SELECT block if no grouping has been applied to the block. If grouping has been
	 * applied then the filter condition becomes a HAVING clause predicate.
	 * 
	 * @param reln
	 * @param cond
	 * @return the updated block, or null if the filter cannot be applied
	 */
	public static SQLRelation applyFilterCondition(SQLRelation reln, Expression cond) {
		// Only a SELECT block has a WHERE or HAVING to add to. Any other kind gives null.
		if (reln.getKind() != SQLRelationKind.SELECT) {
			return null;
		}
		SelectBlock sb = (SelectBlock) reln;

		// Is the condition "sql-compatible"?
		if (!isSQLCompatible(cond, sb.getProjection().keySet())) {
			return null;
		}

		List<Expression> cList;
		List<Expression> gby = sb.getGroupby();
		// An empty group-by list counts as no grouping, so the condition goes to WHERE.
		if (gby == null || gby.isEmpty()) {
			cList = sb.getWhere();
			if (cList == null) {
				cList = new ArrayList<Expression>();
				sb.setWhere(cList);
			}
		} else {
			cList = sb.getHaving();
			if (cList == null) {
				cList = new ArrayList<Expression>();
				sb.setHaving(cList);
			}
		}

		// The given block is changed in place and returned. The condition is copied, with projected
		// names replaced by their expressions, before it is stored.
		cList.add(cond.copy(buildExprMap(sb.getProjection())));
		return sb;
	}

	/**
	 * Decides whether expr can be written as SQL over a block whose output names are goodColumns.
	 * Any expression code not listed here throws IllegalArgumentException.
	 */
	public static boolean isSQLCompatible(Expression expr, Set<String> goodColumns) {
		switch (expr.getExpcode()) {
			case CONSTANT:
				return true; // Constants are always valid

			// Only the field name is checked, not the child index.
			case FIELD_ACCESS:
				return goodColumns.contains(((FieldAccessExpression) expr).getFieldName()); // Only "good
																							// columns"
																							// are valid

			case VARIABLE:
				return false;

			case OPAQUE:
				return true;

			case FUNCTION:
				FunctionExpression fe = (FunctionExpression) expr;

				// -transform is accepted without checking its arguments.
				if ("-transform".equals(fe.getName())) {
					return true;
				}
				// Only support a few functions that are known to be supported in SQL
				// with the same syntax
				if (!SQL_PREFIX_FUNCTIONS.containsKey(fe.getName().toLowerCase())
						&& !SQL_INFIX_FUNCTIONS.containsKey(fe.getName())) {
					return false;
				}

				// All arguments of the function must be SQL compatible
				for (Expression e : fe.getArguments()) {
					if (!isSQLCompatible(e, goodColumns)) {
						return false;
					}
				}

				return true;

			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Wraps the given SQL relation in a select block.
	 * 
	 * @param reln
	 * @return
	 */
	static SQLRelation wrapInSelect(SQLRelation reln) {
		// The new block has no projection, so a caller must set one before reading its keys.
		SelectBlock sb = new SelectBlock();
		sb.setFrom(reln);
		return sb;
	}

	/**
	 * Applies a projection to the given relation. If the given relation is a SELECT block and all output expressions
	 * are SQL compatible, a new projection block is created over the given relation.
	 * 
	 * @param reln
	 * @param outputFields
	 * @return the new block, or null if the projection cannot be applied
	 */
	public static SQLRelation applyProjection(SQLRelation reln, List<FieldBinding> outputFields) {
		// Every output is checked before anything is built, so a rejected projection leaves reln
		// untouched. Only the first value of each binding is used.
		if (reln.getKind() != SQLRelationKind.SELECT) {
			return null;
		}
		SelectBlock inSB = (SelectBlock) reln;

		for (FieldBinding fb : outputFields) {
			if (!isSQLCompatible(fb.getValues()[0], inSB.getProjection().keySet())) {
				return null;
			}
		}

		// The input block becomes the FROM of a new block without being copied. If two outputs
		// share a name, the later expression is kept at the earlier position.
		SelectBlock sb = new SelectBlock();
		sb.setFrom(reln);
		Map<String, FieldBinding> newProj = new LinkedHashMap<String, FieldBinding>();
		for (FieldBinding fb : outputFields) {
			FieldBinding nfb = new FieldBinding(fb.getName(), new Expression[] { fb.getValues()[0].copy() },
					fb.getType());
			newProj.put(fb.getName(), nfb);
		}
		sb.setProjection(newProj);
		return sb;
	}

	/**
	 * Entries are keyed by each binding's own name, not by its map key. Each holds the first
	 * value, uncopied.
	 */
	private static Map<String, Expression> buildExprMap(Map<String, FieldBinding> proj) {
		Map<String, Expression> exprMap = new LinkedHashMap<String, Expression>();
		for (FieldBinding fb : proj.values()) {
			exprMap.put(fb.getName(), fb.getValues()[0]);
		}
		return exprMap;
	}

	/**
	 * Applies a grouping to the given relation. The group-by and output expressions are rewritten in terms of the
	 * projection of the select block they are applied to.
	 * 
	 * @param reln
	 *            The relations to which the grouping is applied to.
	 * @param groupbyColumns
	 * @param outputFields
	 * @return the grouped block, or null if the grouping cannot be applied
	 */
	public static SQLRelation applyGrouping(SQLRelation reln, List<FieldBinding> groupbyColumns,
			List<FieldBinding> outputFields) {

		if (reln.getKind() != SQLRelationKind.SELECT) {
			return null;
		}
		SelectBlock sb = (SelectBlock) reln;

		// Check whether the output expressions are supportable
		for (FieldBinding fb : outputFields) {
			// This is checked against the original projection. The outer block added below
			// re-exports the same names, so the check still holds for it.
			if (!isSQLCompatible(fb.getValues()[0], sb.getProjection().keySet())) {
				return null;
			}
		}

		// A grouping is already present. So add a new select block and push the grouping
		// onto that.
		if (sb.getGroupby() != null) {
			// Any non-null group-by, even an empty list, triggers this wrap. Each outer column
			// reads the inner column of the same name from child 0, with no type.
			SelectBlock outerBlock = (SelectBlock) wrapInSelect(sb);

			// Add a projection to the outer block
			Map<String, FieldBinding> outerProj = new LinkedHashMap<String, FieldBinding>();
			for (String s : sb.getProjection().keySet()) {
				outerProj.put(s, new FieldBinding(s, new Expression[] { new FieldAccessExpression(0, s) }, null));
			}
			outerBlock.setProjection(outerProj);
			sb = outerBlock;
		}

		Map<String, FieldBinding> projection = sb.getProjection();

		// Map projected names to their expressions so that the group-by and output
		// expressions can be rewritten over this block.
		Map<String, Expression> exprMap = buildExprMap(projection);

		// Group-by and output expressions are copied through exprMap, which maps each projected
		// name to its expression, for example A -> X+1.
		List<Expression> gBy = new ArrayList<Expression>();
		for (FieldBinding fb : groupbyColumns) {
			gBy.add(fb.getValues()[0].copy(exprMap));
		}
		sb.setGroupby(gBy);

		// Group-By succeeded. Now set the output
		Map<String, FieldBinding> newProjection = new LinkedHashMap<String, FieldBinding>();
		for (FieldBinding fb : outputFields) {
			FieldBinding nfb = new FieldBinding(fb.getName(), new Expression[] { fb.getValues()[0].copy(exprMap) },
					fb.getType());
			newProjection.put(fb.getName(), nfb);
		}
		// The old projection is replaced here, so only exprMap still holds its expressions. The
		// block changed is the given one, or the new outer block.
		sb.setProjection(newProjection);

		return sb;
	}

	/**
	 * Get the columns that are required from a given child of the given operator.
	 * 
	 * @param op
	 *            The operator
	 * @param childIndex
	 *            The index of the child of the operator for which the required columns must be computed.
	 * @param opSelector
	 *            The index of the selected operator within each equivalence class.
	 */
	public static Set<String> getRequiredColumns(Operator op, int childIndex,
			Map<EquivalenceClass, Integer> opSelector) throws SystemException {
		// Returns null if the helper reports false for any expression. Otherwise it returns an
		// unordered set of the names read from child childIndex.
		Set<Expression> expressions = new HashSet<Expression>();
		op.getAllExpressions(expressions);

		Set<String> rColumns = new HashSet<String>();
		for (Expression e : expressions) {
			if (!getRequiredColumns(op, rColumns, e, childIndex, opSelector)) {
				return null;
			}
		}
		return rColumns;
	}

	private static boolean getRequiredColumns(Operator op, Set<String> rColumns, Expression e, int childIndex,
			Map<EquivalenceClass, Integer> opSelector) throws SystemException {
		switch (e.getExpcode()) {
			case FIELD_ACCESS:
				FieldAccessExpression faE = (FieldAccessExpression) e;
				// Field accesses into other children are skipped, because they belong to a call
				// with another childIndex.
				if (faE.getChildIndex() == childIndex) {
					rColumns.add(faE.getFieldName());
				}
				return true;

			case CONSTANT:
				return true;

			case FUNCTION: {
				FunctionExpression fE = (FunctionExpression) e;
				for (Expression arg : fE.getArguments()) {
					if (!getRequiredColumns(op, rColumns, arg, childIndex, opSelector)) {
						return false;
					}
				}
				return true;
			}

			case OPAQUE: {
				OpaqueExpression fE = (OpaqueExpression) e;
				// The child at childIndex must be an EquivalenceClassReference, and opSelector
				// must hold its class. Otherwise a cast or unboxing exception is thrown.
				EquivalenceClass eqc = op.getChildren().get(childIndex)
						.getEquivalenceClass();
				Operator child = eqc.getOperators().get(opSelector.get(eqc));
				List<FieldBinding> children = OutputFieldsComputer.computeOutputFields(child);
				for (FieldBinding fb : children) {
					// Matching is by substring, so a field named ID is also counted when the text
					// mentions only USER_ID.
					if (fE.getOpaqueString().contains(fb.getName())) {
						rColumns.add(fb.getName());
					}
				}
				return true;
			}

			// Variables add no columns.
			case VARIABLE:
			default:
				return true;
		}
	}

	/**
	 * Wraps the given relation in a select block that projects the given key fields.
	 * 
	 * @param inputReln
	 * @param keyFields
	 * @return
	 */
	public static SQLRelation applyDistinct(SQLRelation inputReln, List<FieldBinding> keyFields) {

		// This accepts any relation kind and never returns null. Bindings are stored as given, not
		// copied, and a repeated name keeps the later binding.
		SelectBlock sBlock = new SelectBlock();
		sBlock.setFrom(inputReln);
		Map<String, FieldBinding> columns = new LinkedHashMap<String, FieldBinding>();
		for (FieldBinding fb : keyFields) {
			columns.put(fb.getName(), fb);
		}
		sBlock.setProjection(columns);

		return sBlock;
	}

	public static SQLRelation applySort(SQLRelation reln, List<Expression> fields) {
		// Changes the given block in place. Any earlier order-by is replaced by the list itself,
		// not a copy.
		if (reln.getKind() != SQLRelationKind.SELECT) {
			return null;
		}
		SelectBlock sb = (SelectBlock) reln;
		for (Expression field : fields) {
			if (!isSQLCompatible(field, sb.getProjection().keySet())) {
				return null;
			}
		}

		sb.setOrderby(fields);
		return sb;
	}
}
