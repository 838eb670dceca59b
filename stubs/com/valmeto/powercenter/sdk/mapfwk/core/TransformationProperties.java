/*
 * Stand-in for the outside mapping SDK's TransformationProperties: a small working replacement,
 * written from the project's callers. Name/value properties of a transformation.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.Properties;

public class TransformationProperties extends Properties {
	private static final long serialVersionUID = 1L;

	public TransformationProperties() {
	}
}
