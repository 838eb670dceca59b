/*
 * Stand-in for the outside mapping SDK's PortType: a small working replacement,
 * written from the project's callers.
 * Direction of a transformation port.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public enum PortType {
	INPUT, OUTPUT, INPUT_OUTPUT, LOCAL_VARIABLE
}
