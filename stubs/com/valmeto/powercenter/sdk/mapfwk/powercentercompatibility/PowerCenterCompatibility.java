/*
 * Stand-in for the outside mapping SDK's compatibility settings (the type returned by
 * PowerCenterCompatibilityFactory.getPowerCenterCompatibilityInstance()): a small working
 * replacement, written from the project's callers. Precision and scale of the date/time
 * transformation datatype (to the nanosecond: 29 digits, scale 9).
 */
package com.valmeto.powercenter.sdk.mapfwk.powercentercompatibility;

public class PowerCenterCompatibility {
	private final String transformationPrecision;
	private final String transformationScale;

	public PowerCenterCompatibility(String transformationPrecision, String transformationScale) {
		this.transformationPrecision = transformationPrecision;
		this.transformationScale = transformationScale;
	}

	public String getTransformationPrecision() {
		return transformationPrecision;
	}

	public String getTransformationScale() {
		return transformationScale;
	}
}
