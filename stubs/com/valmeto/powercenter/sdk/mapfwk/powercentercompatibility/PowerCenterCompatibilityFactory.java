/*
 * Stand-in for the outside mapping SDK's PowerCenterCompatibilityFactory: a small working
 * replacement, written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.powercentercompatibility;

public class PowerCenterCompatibilityFactory {
	private static final PowerCenterCompatibilityFactory INSTANCE = new PowerCenterCompatibilityFactory();
	private final PowerCenterCompatibility compatibility = new PowerCenterCompatibility("29", "9");

	private PowerCenterCompatibilityFactory() {
	}

	public static PowerCenterCompatibilityFactory getInstance() {
		return INSTANCE;
	}

	public PowerCenterCompatibility getPowerCenterCompatibilityInstance() {
		return compatibility;
	}
}
