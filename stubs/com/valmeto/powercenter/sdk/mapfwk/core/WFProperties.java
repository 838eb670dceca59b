/*
 * Stand-in for the outside mapping SDK's WFProperties: a small working replacement,
 * written from the project's callers. Name/value attributes of a workflow.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.Properties;

public class WFProperties extends Properties {
	private static final long serialVersionUID = 1L;
}
