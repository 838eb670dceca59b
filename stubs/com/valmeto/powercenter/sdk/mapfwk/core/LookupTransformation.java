/*
 * Stand-in for the outside mapping SDK's LookupTransformation: a small working replacement,
 * written from the project's callers. A connected lookup transformation.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class LookupTransformation extends Transformation {
	public LookupTransformation(String name, String businessName, String description) {
		super(name, businessName, description, LOOKUP);
	}
}
