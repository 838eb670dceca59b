/*
 * Stand-in for the outside mapping SDK's TaskProperties: a small working replacement,
 * written from the project's callers. Name/value attributes of a session or task.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.Properties;

public class TaskProperties extends Properties {
	private static final long serialVersionUID = 1L;
}
