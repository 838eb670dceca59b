/*
 * Stand-in for the outside mapping SDK's FieldType: a small working replacement,
 * written from the project's callers.
 * Kind of a field: a source column, a target column or a transformation port.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public enum FieldType {
	SOURCE, TARGET, TRANSFORM
}
