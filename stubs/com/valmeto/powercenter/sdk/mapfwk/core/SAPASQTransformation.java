/*
 * Stand-in for the outside mapping SDK's SAPASQTransformation: a small working replacement,
 * written from the project's callers. Application source qualifier of an SAP R/3 source,
 * with its program flow objects (dynamic filters).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class SAPASQTransformation extends Transformation {
	private List<SAPProgramFlowObject> programFlowObjects = new ArrayList<SAPProgramFlowObject>();

	public SAPASQTransformation(String name, String businessName, String description) {
		super(name, businessName, description, APP_SOURCE_QUALIFIER);
	}

	public List<SAPProgramFlowObject> getProgramFlowObjects() {
		return programFlowObjects;
	}

	public void setProgramFlowObjects(List<SAPProgramFlowObject> programFlowObjects) {
		this.programFlowObjects = programFlowObjects;
	}
}
