/*
 * Stand-in for the outside mapping SDK's DataMaskField: a small working replacement,
 * written from the project's callers. An input port of a data masking transformation.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class DataMaskField extends TransformField {
	public DataMaskField(Field field) {
		super(field);
	}
}
