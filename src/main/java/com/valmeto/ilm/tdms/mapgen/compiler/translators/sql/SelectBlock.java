/*
 * A SELECT query block holds a projection map from output name to field binding, a distinct flag,
 * a FROM relation, where, group-by, having and order-by lists, and a limit. SQLUtils adds a filter
 * to where when there is no group-by and to having otherwise. When grouping is already set,
 * SQLUtils wraps the block in a new outer select. copy builds a deep copy that can change on its
 * own, sending the projection through the private helpers so that its entry order is kept.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ExpressionUtils;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectBlock extends SQLRelation {

	private Map<String, FieldBinding> projection;

	private boolean distinct;

	private SQLRelation from;

	private List<Expression> where;

	/**
	 * Null and non-null mean different things here. When this is null, SQLUtils.applyGrouping sets
	 * the grouping on this block. When it is non-null, even if empty, applyGrouping wraps the
	 * block in an outer select instead. applyFilterCondition treats null and empty alike and sends
	 * the filter to where.
	 */
	private List<Expression> groupby;

	private List<Expression> having;

	private List<Expression> orderby;

	private Expression limit;

	public Map<String, FieldBinding> getProjection() {
		return projection;
	}

	public void setProjection(Map<String, FieldBinding> projection) {
		this.projection = projection;
	}

	public boolean getDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public SQLRelation getFrom() {
		return from;
	}

	public void setFrom(SQLRelation from) {
		this.from = from;
	}

	public List<Expression> getWhere() {
		return where;
	}

	public void setWhere(List<Expression> where) {
		this.where = where;
	}

	public List<Expression> getGroupby() {
		return groupby;
	}

	public void setGroupby(List<Expression> groupby) {
		this.groupby = groupby;
	}

	public List<Expression> getHaving() {
		return having;
	}

	public void setHaving(List<Expression> having) {
		this.having = having;
	}

	public List<Expression> getOrderby() {
		return orderby;
	}

	public void setOrderby(List<Expression> orderby) {
		this.orderby = orderby;
	}

	public Expression getLimit() {
		return limit;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	@Override
	public SQLRelation copy() {
		SelectBlock sb = new SelectBlock();
		sb.setDistinct(distinct);
		sb.setProjection(copyProjection());
		sb.setFrom((from == null) ? null : from.copy());
		sb.setWhere(ExpressionUtils.copy(where));
		sb.setGroupby(ExpressionUtils.copy(groupby));
		sb.setHaving(ExpressionUtils.copy(having));
		sb.setOrderby(ExpressionUtils.copy(orderby));
		sb.setLimit((limit == null) ? null : limit.copy());
		return sb;
	}

	/**
	 * Returns null for a null projection. Otherwise returns a LinkedHashMap with the same keys in
	 * the same iteration order, each binding copied through copyFieldBinding.
	 */
	private Map<String, FieldBinding> copyProjection() {
		if (projection == null) {
			return null;
		}

		Map<String, FieldBinding> p = new LinkedHashMap<String, FieldBinding>();
		for (Map.Entry<String, FieldBinding> e : projection.entrySet()) {
			p.put(e.getKey(), copyFieldBinding(e.getValue()));
		}

		return p;
	}

	/**
	 * Keeps the name and type and copies every value expression, not just the first, so that
	 * multi-valued bindings survive too.
	 */
	private FieldBinding copyFieldBinding(FieldBinding fb) {
		Expression[] values = fb.getValues();
		Expression[] nValues = new Expression[values.length];
		for (int i = 0; i < values.length; i++) {
			nValues[i] = values[i].copy();
		}

		return new FieldBinding(fb.getName(), nValues, fb.getType());
	}

	@Override
	public SQLRelationKind getKind() {
		return SQLRelationKind.SELECT;
	}
}
