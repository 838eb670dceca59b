/*
 * Stand-in for the outside mapping SDK's MapFwkOutputContext: a small working replacement,
 * written from the project's callers. Where Repository.save writes: the file name, and two
 * codes the callers always pass as 0 and 3 (kept, not interpreted).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class MapFwkOutputContext {
	private final int outputFormat;
	private final int outputType;
	private final String fileName;

	public MapFwkOutputContext(int outputFormat, int outputType, String fileName) {
		this.outputFormat = outputFormat;
		this.outputType = outputType;
		this.fileName = fileName;
	}

	public int getOutputFormat() {
		return outputFormat;
	}

	public int getOutputType() {
		return outputType;
	}

	public String getFileName() {
		return fileName;
	}
}
