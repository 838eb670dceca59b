/*
 * Stand-in for the outside mapping SDK's StoredProcTransformation: a small working replacement,
 * written from the project's callers. A stored procedure transformation.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class StoredProcTransformation extends Transformation {
	public StoredProcTransformation(String name, String businessName, String description) {
		super(name, businessName, description, STORED_PROCEDURE);
	}
}
