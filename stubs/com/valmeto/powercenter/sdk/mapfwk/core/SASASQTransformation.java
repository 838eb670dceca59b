/*
 * Stand-in for the outside mapping SDK's SASASQTransformation: a small working replacement,
 * written from the project's callers. Application source qualifier of a SAS source.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class SASASQTransformation extends Transformation {
	public SASASQTransformation(String name, String businessName, String description) {
		super(name, businessName, description, APP_SOURCE_QUALIFIER);
	}
}
