/*
 * A leaf of the relation tree that names a base datasource, with optional owner-name and
 * optimizer-hint strings. copy makes a new Table but shares the same Datasource reference, so
 * anything changed through that datasource shows in both copies. The kind is always TABLE.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;

public class Table extends SQLRelation {

	private Datasource table;
	
	private String ownerName;
	
	private String optimizerHint;

	public Datasource getTable() {
		return table;
	}

	
	public void setTable(Datasource table) {
		this.table = table;
	}
	
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOptimizerHint() {
		return optimizerHint;
	}


	public void setOptimizerHint(String optimizerHint) {
		this.optimizerHint = optimizerHint;
	}


	@Override
	public SQLRelation copy() {
		Table t = new Table();
		t.setTable(table);
		t.setOwnerName(ownerName);
		t.setOptimizerHint(optimizerHint);
		return t;
	}

	@Override
	public SQLRelationKind getKind() {
		return SQLRelationKind.TABLE;
	}

}
