/*
 * Base of the SQL relation tree; each subclass reports its kind and deep-copies itself.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

public abstract class SQLRelation {

	public abstract SQLRelationKind getKind();

	public abstract SQLRelation copy();
}
