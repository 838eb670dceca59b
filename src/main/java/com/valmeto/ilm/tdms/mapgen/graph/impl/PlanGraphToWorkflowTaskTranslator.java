/*
 * Session workflow task that turns a logical plan graph into a physical session. The constructor
 * only stores its inputs. translate pairs the graph's roots with their target datasources into a
 * Plan, builds a MappingGenerationContext whose tuning provider reads cache and buffer sizes from
 * external properties, and passes the plan, graph, SQL map, plan unit and result set to
 * PlanToTaskTranslator, whose Session it returns.
 */
package com.valmeto.ilm.tdms.mapgen.graph.impl;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.GroupbyOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LookupOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Plan;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.WorkflowTask;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClassOperatorSelector;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.PlanToTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLInfo;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.context.MappingGenerationContext;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.performance.MappingTuningParametersProvider;
import com.valmeto.ilm.tdms.mapgen.powercenter.RepositoryMetadata;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;

import java.util.Map;

/**
 * WorkflowTaskTranslator implementation for Translating logical plan graph to physical plans
 * 
 */
public class PlanGraphToWorkflowTaskTranslator extends WorkflowTask {
	
	private Folder folder;
	private String mappingName;
	private String sessionName;
	private RepositoryMetadata rmd;
	private PlanGraph pGraph;
	/**
	 * Operator-to-SQL information handed through unchanged to PlanToTaskTranslator.
	 */
	private Map<Operator, SQLInfo> srMap;
	private PlanUnit planUnit;
	private MapgenResultSet resultSet;
	
	
	public PlanGraphToWorkflowTaskTranslator(Folder folder, String mappingName, 
			String sessionName, RepositoryMetadata rmd, PlanGraph pg, 
			Map<Operator, SQLInfo> srMap, PlanUnit planUnit, MapgenResultSet resultSet) {
		
		// Fixes the task type as SESSION for every instance.
		super(WorkflowTask.TYPE.SESSION);
		
		this.folder = folder;
		this.pGraph = pg;
		this.mappingName = mappingName;
		this.sessionName = sessionName;
		this.rmd = rmd;
		this.srMap = srMap;
		this.planUnit = planUnit;
		this.resultSet = resultSet;
	}

	/* (non-Javadoc)
	 * @see com.valmeto.ilm.tdms.mapgen.compiler.algebra.WorkflowTask#translate()
	 */
	public Session translate() throws Exception {
		
		Plan plan = new Plan();
		
		// Roots and root targets are paired by position, so the target list needs an entry at each
		// root index.
		int nRoots = pGraph.getRoots().size();
		for(int j=0; j<nRoots; j++) {
			plan.getRoots().add(new Pair<Datasource, EquivalenceClassReference>(
					pGraph.getRootTargets().get(j), pGraph.getRoots().get(j)));
		}
		
		MappingGenerationContext mgCtx = new MappingGenerationContext();
		mgCtx.setTargetRepository(rmd);
		// Every method ignores its operator argument, so all operators of one kind get the same
		// value from a single external property key.
		mgCtx.setMappingTuningParametersProvider(new MappingTuningParametersProvider() {

			// Join and lookup overloads read the same LOOKUP_INDEX_CACHE and LOOKUP_DATA_CACHE
			// keys, so their sizes cannot be set apart.
			@Override
			public String getLookupIndexCacheSize(JoinOperator joinOp) {
				return MapgenGlobalConstants.extProps.getProperty("LOOKUP_INDEX_CACHE");
			}

			@Override
			public String getLookupDataCacheSize(JoinOperator joinOp) {
				return MapgenGlobalConstants.extProps.getProperty("LOOKUP_DATA_CACHE");
			}

			@Override
			public String getJoinerIndexCacheSize(JoinOperator joinOp) {
				return MapgenGlobalConstants.extProps.getProperty("JOINER_INDEX_CACHE");
			}

			@Override
			public String getJoinerDataCacheSize(JoinOperator joinOp) {
				return MapgenGlobalConstants.extProps.getProperty("JOINER_DATA_CACHE");
			}

			// Buffer sizes are global: one DTM_BUFFER_CONSTANT and one DEFAULT_BUFFER_BLOCK_SIZE
			// for the whole mapping.
			@Override
			public String getDTMBufferSize() {
				return MapgenGlobalConstants.extProps.getProperty("DTM_BUFFER_CONSTANT");
			}
			
			@Override
			public String getLookupIndexCacheSize(LookupOperator lkpOp) {
				return MapgenGlobalConstants.extProps.getProperty("LOOKUP_INDEX_CACHE");
			}

			@Override
			public String getLookupDataCacheSize(LookupOperator lkpOp) {
				return MapgenGlobalConstants.extProps.getProperty("LOOKUP_DATA_CACHE");
			}
			
			@Override
			public String getAggregateIndexCacheSize(GroupbyOperator gByOp) {
				return MapgenGlobalConstants.extProps.getProperty("AGGREGATE_INDEX_CACHE");
			}
			
			@Override
			public String getAggregateDataCacheSize(GroupbyOperator gByOp) {
				return MapgenGlobalConstants.extProps.getProperty("AGGREGATE_DATA_CACHE");
			}
			
			@Override
			public String getSorterCacheSize(SortOperator sOp) {
				return MapgenGlobalConstants.extProps.getProperty("SORTER_CACHE");
			}
			
			
			@Override
			public String getDistinctSorterCacheSize(DistinctOperator dOp) {
				return MapgenGlobalConstants.extProps.getProperty("DISTINCT_SORTER_CACHE");
			}
			
			@Override
			public String getDefaultBufferBlockSize() {
				return MapgenGlobalConstants.extProps.getProperty("DEFAULT_BUFFER_BLOCK_SIZE");
			}
		});
		PlanToTaskTranslator planToTask = new PlanToTaskTranslator(mgCtx, folder, sessionName, 
				mappingName, plan, new EquivalenceClassOperatorSelector() {
			// Returns 0 for every equivalence class, so the same selection index is used
			// throughout the plan.
			public int getSelection(EquivalenceClass ec) {
				return 0;
			}
		}, srMap, planUnit, pGraph, resultSet);
		
		
		// Each call builds a new Plan and context from the stored fields and returns the resulting
		// Session.
		return planToTask.translate();
	}
	
	/**
	 * Returns the stored graph object itself.
	 */
	public PlanGraph getPlanGraph() {
		return pGraph;
	}

}
