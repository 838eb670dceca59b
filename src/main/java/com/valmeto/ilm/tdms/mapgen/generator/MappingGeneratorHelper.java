package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.tdms.mapgen.compiler.translators.WorkflowTasksTranslator;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;

/**
 * 
 * Helper class to generate mapping.
 * 
 *
 */
public class MappingGeneratorHelper {
    /**
     * Holds the inputs that mapping generation needs, so a handler can be built from one object.
     * Every field can be replaced through its setter. Values are stored as given, including null,
     * and are not checked.
     */
    private PlanUnit planUnit;
    /**
     * The shuffle handler passes the first element, together with planCache, to the staging DDL
     * generator.
     */
    private Pair<String, String> unitXml;
    private String xmlDir;
    private String planCache;
    private String controlName;
    private String cacheDir;
    /**
     * Handlers add their generated tasks to this queue under named task lists.
     */
    private TaskQueue queue;
    private WorkflowTasksTranslator workflowTranslator;

    /**
     * Constructor.
     * 
     * @param planUnit
     *            Plan unit.
     * @param unitXml
     *            Unit XML.
     * @param xmlDir
     *            XML directory.
     * @param planCache
     *            Plan cache directory.
     * @param controlName
     *            Control name.
     * @param cacheDir
     *            Cache directory.
     * @param queue
     *            Planning task queue.
     * @param workflowTranslator
     *            Workflow translator.
     */
    public MappingGeneratorHelper(PlanUnit planUnit, Pair<String, String> unitXml, String xmlDir, String planCache,
            String controlName, String cacheDir, TaskQueue queue, WorkflowTasksTranslator workflowTranslator) {
        super();
        this.planUnit = planUnit;
        this.unitXml = unitXml;
        this.xmlDir = xmlDir;
        this.planCache = planCache;
        this.controlName = controlName;
        this.cacheDir = cacheDir;
        this.queue = queue;
        this.workflowTranslator = workflowTranslator;
    }

    /**
     * @return the planUnit
     */
    public PlanUnit getPlanUnit() {
        return planUnit;
    }

    /**
     * @return the unitXml
     */
    public Pair<String, String> getUnitXml() {
        return unitXml;
    }

    /**
     * @return the xmlDir
     */
    public String getXmlDir() {
        return xmlDir;
    }

    /**
     * @return the planCache
     */
    public String getPlanCache() {
        return planCache;
    }

    /**
     * @return the controlName
     */
    public String getControlName() {
        return controlName;
    }

    /**
     * @return the cacheDir
     */
    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * @return the queue
     */
    public TaskQueue getQueue() {
        // This is the held queue itself, so tasks added through the returned reference go to the
        // same queue.
        return queue;
    }

    /**
     * @return the workflowTranslator
     */
    public WorkflowTasksTranslator getWorkflowTranslator() {
        return workflowTranslator;
    }

    /**
     * @param planUnit
     *            the planUnit to set
     */
    public void setPlanUnit(PlanUnit planUnit) {
        // Replaces the reference only. Handlers already built from this helper are not updated
        // here.
        this.planUnit = planUnit;
    }

    /**
     * @param unitXml
     *            the unitXml to set
     */
    public void setUnitXml(Pair<String, String> unitXml) {
        this.unitXml = unitXml;
    }

    /**
     * @param xmlDir
     *            the xmlDir to set
     */
    public void setXmlDir(String xmlDir) {
        this.xmlDir = xmlDir;
    }

    /**
     * @param planCache
     *            the planCache to set
     */
    public void setPlanCache(String planCache) {
        this.planCache = planCache;
    }

    /**
     * @param controlName
     *            the controlName to set
     */
    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    /**
     * @param cacheDir
     *            the cacheDir to set
     */
    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * @param queue
     *            the queue to set
     */
    public void setQueue(TaskQueue queue) {
        this.queue = queue;
    }

    /**
     * @param workflowTranslator
     *            the workflowTranslator to set
     */
    public void setWorkflowTranslator(WorkflowTasksTranslator workflowTranslator) {
        this.workflowTranslator = workflowTranslator;
    }

}
