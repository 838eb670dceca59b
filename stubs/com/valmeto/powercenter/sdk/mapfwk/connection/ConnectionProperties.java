/*
 * Stand-in for the outside mapping SDK's ConnectionProperties: a small working replacement,
 * written from the project's callers. The attributes of one connection reference.
 */
package com.valmeto.powercenter.sdk.mapfwk.connection;

import java.util.Properties;

public class ConnectionProperties extends Properties {
	private static final long serialVersionUID = 1L;
}
