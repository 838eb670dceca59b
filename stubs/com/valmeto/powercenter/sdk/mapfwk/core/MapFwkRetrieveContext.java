/*
 * Stand-in for the outside mapping SDK's MapFwkRetrieveContext: a small working replacement,
 * written from the project's callers. What Repository.retrieveRepo reads: the file name, and two
 * codes the callers always pass as 0 and 3 (kept, not interpreted).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class MapFwkRetrieveContext {
	private final int inputFormat;
	private final int inputType;
	private final String fileName;

	public MapFwkRetrieveContext(int inputFormat, int inputType, String fileName) {
		this.inputFormat = inputFormat;
		this.inputType = inputType;
		this.fileName = fileName;
	}

	public int getInputFormat() {
		return inputFormat;
	}

	public int getInputType() {
		return inputType;
	}

	public String getFileName() {
		return fileName;
	}
}
