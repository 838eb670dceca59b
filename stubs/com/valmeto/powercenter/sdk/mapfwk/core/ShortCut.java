/*
 * Stand-in for the outside mapping SDK's ShortCut: a small working replacement,
 * written from the project's callers. A shortcut to an object of another folder.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class ShortCut {
	private final String objectType;
	private final String dbName;

	public ShortCut(String objectType, String dbName) {
		this.objectType = objectType;
		this.dbName = dbName;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getDBName() {
		return dbName;
	}
}
