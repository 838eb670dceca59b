/*
 * Base for workflow steps, either session or command, whose type is fixed at construction;
 * subclasses turn themselves into an SDK Task through translate, and the parallel flag starts
 * false.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.powercenter.sdk.mapfwk.core.Task;

public abstract class WorkflowTask {

	public static enum TYPE {
		SESSION, COMMAND
	}

	private final TYPE type;

	private boolean parallel = false;
	
	public WorkflowTask(TYPE type) {
		this.type = type;
	}

	public TYPE getType() {
		return type;
	}
	
	public abstract Task translate() throws Exception;
	
	public boolean isParallel() {
		return parallel;
	}
	
	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}
}
