/*
 * Stand-in for the outside mapping SDK's SAPProgramFlowSource: a small working replacement,
 * written from the project's callers. The program flow step reading one source, with its
 * dynamic filter.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class SAPProgramFlowSource extends SAPProgramFlowObject {
	private final Source source;
	private String dynamicFilter;

	public SAPProgramFlowSource(Source source) {
		this.source = source;
	}

	public Source getSource() {
		return source;
	}

	public String getDynamicFilter() {
		return dynamicFilter;
	}

	public void setDynamicFilter(String dynamicFilter) {
		this.dynamicFilter = dynamicFilter;
	}
}
