/*
 * Holds the plan context a mapping handler works on, copied field by field from a
 * MappingGeneratorHelper by instantiate. Subclasses read these protected fields directly, so
 * instantiate must run before any of their instance methods, or each field is still null.
 */
package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.tdms.mapgen.compiler.translators.WorkflowTasksTranslator;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;

public class MappingGeneratorDefaultHandler {

	protected PlanUnit planUnit;
	protected Pair<String, String> unitXml;
	protected String xmlDir;
	protected String planCache;
	protected String controlName;
	protected String cacheDir;
	protected TaskQueue queue;
	protected WorkflowTasksTranslator workflowTranslator;

	public void instantiate(final MappingGeneratorHelper helper) {
		this.planUnit= helper.getPlanUnit();
		this.unitXml = helper.getUnitXml();
		this.xmlDir= helper.getXmlDir();
		this.planCache= helper.getPlanCache();
		this.controlName= helper.getControlName();
		this.cacheDir= helper.getCacheDir();
		this.queue= helper.getQueue();
		this.workflowTranslator= helper.getWorkflowTranslator();
	}
	
}
