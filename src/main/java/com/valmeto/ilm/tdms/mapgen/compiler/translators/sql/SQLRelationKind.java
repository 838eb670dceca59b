/*
 * Tags each SQLRelation subclass, so callers can test the kind before casting.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

public enum SQLRelationKind {
	TABLE, JOIN, SELECT, SET
}
