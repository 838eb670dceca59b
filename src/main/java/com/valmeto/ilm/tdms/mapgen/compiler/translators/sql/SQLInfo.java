/*
 * Groups a SQL relation with the datasource and source operator it belongs to; the constructor
 * fills the three public fields.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;

public class SQLInfo {
	public SQLRelation relation;

	public Datasource ds;

	public SourceOperator src;

	public SQLInfo(SQLRelation relation, Datasource ds, SourceOperator src) {
		this.relation = relation;
		this.ds = ds;
		this.src = src;
	}
}
