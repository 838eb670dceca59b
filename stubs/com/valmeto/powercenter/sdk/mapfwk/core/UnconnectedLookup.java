/*
 * Stand-in for the outside mapping SDK's UnconnectedLookup: a small working replacement,
 * written from the project's callers. An unconnected lookup transformation.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class UnconnectedLookup extends Transformation {
	public UnconnectedLookup(String name, String businessName, String description) {
		super(name, businessName, description, LOOKUP);
	}
}
