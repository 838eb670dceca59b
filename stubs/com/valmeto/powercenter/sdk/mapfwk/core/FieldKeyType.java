/*
 * Stand-in for the outside mapping SDK's FieldKeyType: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public enum FieldKeyType {
	NOT_A_KEY, PRIMARY_KEY, FOREIGN_KEY, PRIMARY_FOREIGN_KEY
}
