/*
 * Stand-in for the outside mapping SDK's UTFString: a small working replacement,
 * written from the project's callers. A text checked to be encodable as UTF-8.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.io.UnsupportedEncodingException;

public class UTFString {
	private final String value;

	public UTFString(String value) throws UnsupportedEncodingException {
		this.value = new String(value.getBytes("UTF-8"), "UTF-8");
	}

	public String toUTFString() {
		return value;
	}
}
