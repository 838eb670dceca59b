/*
 * Base for transformations that only store the stage name given at construction and return it from
 * getStage.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework;

public abstract class AbstractPlanTransformation implements PlanTransformation {

	private String stage;

	public AbstractPlanTransformation(String stage) {
		super();
		this.stage = stage;
	}

	@Override
	public String getStage() {
		return stage;
	}

}
