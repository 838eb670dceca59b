/*
 * Builds the workflow tasks for an in-place batch update: rows are moved from the sources into
 * staging tables and then written back by SQL update scripts. The static entry creates a handler,
 * copies the helper's context into the inherited fields through instantiate, and runs
 * processBatchUpdate. That method loads the entity graph from the scope XML and the control file,
 * queues a create-staging script task and points every vertex at its staging connection. It then
 * queues the source-to-stage plan, calls processReverseBatchUpdate for the stage-to-source plan,
 * and last queues a drop-staging script task. The USE_ROWID property chooses the DDL and DML
 * generators.
 */
package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SQLOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.CommandTaskToWorkflowTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.WorkflowTasksTranslator;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.executor.PlanGraphMacros;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphToAlgebraTranslator;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDDLGenerator;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDDLGeneratorPK;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDDLGeneratorROWID;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGenerator;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGeneratorPK;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGeneratorROWID;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.UpdateEntityGraphFromControl;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;

import java.io.File;
import java.util.ArrayList;

public class InplaceBatchUpdateHandler extends MappingGeneratorDefaultHandler {
	
	/**
	 * instantiate must run before processBatchUpdate, because the instance method reads every
	 * inherited field it sets.
	 */
	public static void processBatchUpdate(final MappingGeneratorHelper helper) 
			throws Exception{
		final InplaceBatchUpdateHandler handler=new InplaceBatchUpdateHandler();
		handler.instantiate(helper);
		handler.processBatchUpdate();
	}

	private void processBatchUpdate() 
			throws Exception {
		
		ScopeXMLToEntityGraph scopeXMLToEntityGraph = new ScopeXMLToEntityGraph(
				planUnit);
		// The graph is read from <planCache>/<unit name>.xml; PMREP_CACHE_DIR from the plan's
		// global properties and the plan cache directory are passed along with it.
		scopeXMLToEntityGraph.createEntityGraphFromXML(planUnit.globalPropertiesMap.get(WorkflowAttributes.PMREP_CACHE_DIR),planCache,planCache + File.separatorChar
				+ unitXml.first + ".xml");
		
		final EntityGraph graph=scopeXMLToEntityGraph.getEntityGraph();
		
    planUnit.globalPropertiesMap.put(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION,
	    "True");
		
		final UpdateEntityGraphFromControl updateEGFromControl = new UpdateEntityGraphFromControl(
				planUnit.globalPropertiesMap);
		// The control file <xmlDir>/<controlName> is applied through the same globalPropertiesMap,
		// which by now already holds ALLOW_PUSH_DOWN_OPTIMIZATION=True.
		updateEGFromControl.updateFromControl(xmlDir +
				File.separatorChar + controlName, scopeXMLToEntityGraph);
		
		// These values are in place while the create DDL is generated below. MASKING_TYPE changes
		// to Inplace only just before translation, and TREAT_SOURCE_ROWS_AS becomes Update only in
		// the cloned plan unit of the reverse pass.
		planUnit.globalPropertiesMap.put(WorkflowAttributes.MASKING_TYPE, "Instream");
		planUnit.globalPropertiesMap.put(WorkflowAttributes.TREAT_SOURCE_ROWS_AS, "Insert");

		
		MaskingDDLGenerator ddlGenerator;
		MaskingDMLGenerator dmlGenerator;

		String propValue = null;

		// USE_ROWID counts as set only when it is present and equals True, ignoring case. A
		// missing value selects the PK DDL generator, and the dmlGenerator chosen here is only
		// read later, by convertSrcOpToViewOps, when USE_ROWID is True.
		if ((propValue = planUnit.globalPropertiesMap.get(WorkflowAttributes.USE_ROWID)) != null
				&& propValue.equalsIgnoreCase("True")) {
			ddlGenerator = new MaskingDDLGeneratorROWID();
			dmlGenerator = new MaskingDMLGeneratorROWID();
		} else {
			ddlGenerator = new MaskingDDLGeneratorPK();
			dmlGenerator = new MaskingDMLGeneratorROWID();
		}
		
		String sqlPath = null;
		
        // The create script is written under cacheDir and its path is handed to a ScriptExecutor
        // task. That task also receives the MAPGEN JDBC driver, URL, user name and password from
        // the global properties.
        sqlPath = ddlGenerator.generateAndGetCreateDDLPath(graph, cacheDir);
		
		CommandTaskOperator taskOperator = CommandTaskOperator.getCommandTaskOperator("CreateTableInplace", 
				"ScriptExecutor", planCache, sqlPath,
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_DRIVER), 
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_URL), 
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME),
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD));                                     
		CommandTaskToWorkflowTaskTranslator createTaskToWorkflowTaskTranslator = new CommandTaskToWorkflowTaskTranslator(
				taskOperator);
		queue.addTaskToQueue(createTaskToWorkflowTaskTranslator,
				TaskQueue.TASKLIST.CREATE_STAGING_FOR_INPLACE_BATCH);
		
		// Every vertex is pointed at its staging connection before translation, so the forward
		// plan's targets are the staging tables; the subtype is blanked rather than copied. These
		// changes stay on the shared graph that the reverse pass and the drop DDL step receive
		// later.
		for (final SourceVertex sv : graph.getVertices()) {
			
			sv.properties.put(WorkflowAttributes.TARGET_CONNECTION, sv.properties.get(WorkflowAttributes.STAGING_CONNECTION));
			sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_SUBTYPE, "");
			sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_TYPE, sv.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
			sv.properties.put(WorkflowAttributes.TARGET_CONNECTION_TYPE, sv.properties.get(WorkflowAttributes.STAGING_CONNECTION_TYPE));
		}
		
		planUnit.globalPropertiesMap.put(WorkflowAttributes.MASKING_TYPE, "Inplace");
	    // Translation takes the graph, its cECC member and the global map, which by now says
	    // Inplace.
	    PlanGraph pGraph=EntityGraphToAlgebraTranslator.translate(graph, graph.cECC,planUnit.globalPropertiesMap);
	    System.out.println("Original Plan Graph : "+pGraph.getGraphVizRepresentation(false));
	    
	    final PlanGraphMacros graphMacros = new PlanGraphMacros();
		// These macros are applied to pGraph in this order: staging prefixes on root targets,
		// source operators turned into view operators only in ROWID mode, then a sequence operator
		// on each root. Only after that is the plan queued.
		graphMacros.addStagingTablePrefixToRootTargets(pGraph);
		
        if (planUnit.globalPropertiesMap.get(WorkflowAttributes.USE_ROWID) != null
                && planUnit.globalPropertiesMap.get(WorkflowAttributes.USE_ROWID).equalsIgnoreCase("True")) {
            graphMacros.convertSrcOpToViewOps(pGraph, dmlGenerator);
        }
		
		graphMacros.addSequenceOperatorToAllRoots(pGraph);
		System.out.println("Modified Inplace Plan Graph (Step 1) :"+pGraph.getGraphVizRepresentation(false));
		queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(pGraph),
				TaskQueue.TASKLIST.PROCESS_INPLACE_BATCH_SOURCE_TO_STAGE);
		     
		        // Now process the reverse mapping
		    processReverseBatchUpdate(graph,queue, workflowTranslator);

				// The drop script comes from the same DDL generator and the same graph, which by
				// now carries the staging retargeting and the reverse pass's changes.
				sqlPath = ddlGenerator.generateAndGetDropDDLPath(graph, cacheDir);
				
				taskOperator = CommandTaskOperator.getCommandTaskOperator("DropTableInplace", 
						"ScriptExecutor", planCache, sqlPath,
						planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_DRIVER), 
						planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_URL), 
						planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME),
						planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD));
				CommandTaskToWorkflowTaskTranslator dropTaskToWorkflowTaskTranslator = new CommandTaskToWorkflowTaskTranslator(
						taskOperator);
				queue.addTaskToQueue(dropTaskToWorkflowTaskTranslator,
						TaskQueue.TASKLIST.DROP_STAGING_FOR_INPLACE_BATCH);
	}
	
	
	/**
	 * Builds a new plan graph with one branch for each vertex that has masked fields. In each
	 * branch a view reads from the staging connection through the generator's reverse source
	 * script. The view feeds an SQL operator that runs the generator's update script on staging,
	 * and a flat-file target with an SQLError field is added for the same vertex. The plan is
	 * translated with a cloned plan unit whose TREAT_SOURCE_ROWS_AS is Update.
	 */
	private void processReverseBatchUpdate( EntityGraph graph, 
			TaskQueue queue, WorkflowTasksTranslator workflowTranslator) throws Exception{


		PlanGraph planGraph = new PlanGraph();

		String propValue = null;

		final PlanUnit reversePlanUnit = planUnit.clone();
		
		reversePlanUnit.globalPropertiesMap.put(WorkflowAttributes.TREAT_SOURCE_ROWS_AS, "Update");
		
		MaskingDMLGenerator dmlGenerator;
	    
		// USE_ROWID is read from the cloned map: True, ignoring case, selects the ROWID DML
		// generator, and a missing or other value selects the PK generator.
		if ((propValue = reversePlanUnit.globalPropertiesMap.get(WorkflowAttributes.USE_ROWID)) != null
				&& propValue.equalsIgnoreCase("True")) {
			dmlGenerator = new MaskingDMLGeneratorROWID();
		} else {
			dmlGenerator = new MaskingDMLGeneratorPK();
		}

		
		for (final SourceVertex vertex : graph
				.getVertices()) {
			// Parsing the vertex supplies only a TableSource to reuse, and the cast fails if the
			// parsed source is another type. Its field list is then replaced, so the view exposes
			// just the two index columns.
			final TableSource tableSource = (TableSource) ViewOperator
					.fromXml(vertex, false).getSource();
			
				tableSource.setName(tableSource.getName());
				
				tableSource.setFields(new ArrayList<>());
				// A vertex with no field taking part in masking adds nothing to the plan; if every
				// vertex is skipped, the queued plan has no roots and no targets.
				if(vertex.getSourceFieldsParticipatingInMasking(false).size()==0)
				{
					continue;
				}
				// This assignment is never undone, so the vertex keeps the reverse map for the
				// rest of the run, including the drop DDL step.
				vertex.globalProperties = reversePlanUnit.globalPropertiesMap;
				String stagingDBType = vertex.properties.get(
						WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE);
				// The index columns use the staging database's native BIGINT type. Precision 19
				// fits the largest signed 64-bit value, 9223372036854775807, which has 19 digits.
				String datatype = PowerCenterUtils.getNativeType(
						DataSourceType.fromSourceTargetTypeString(stagingDBType),
						Type.BIGINT);
				tableSource.addField("startIndex", "startIndex", datatype, 19, 0,true, MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER, false);
				tableSource.addField("endIndex", "endIndex", datatype, 19, 0,true, MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER, false);
				final ViewOperator viewOperator = ViewOperator.fromTableSource(
						vertex,	tableSource);
				// The _REV suffix gives the reverse view a name that differs from the table's;
				// both its SQL and its connection point at staging, and pushdown is turned off for
				// it.
				viewOperator.getSource().setName(tableSource
						.getName() + "_REV");
				((ViewSource) viewOperator.getSource())
						.setSQL(dmlGenerator.generateReverseSourceScript(vertex));
				((ViewSource) viewOperator.getSource())
						.setConnectionName(vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION));
				viewOperator.setPushdown(false);
				
				final EquivalenceClass srcEquivalenceClass = TransformationUtils
						.ec(viewOperator);
				final EquivalenceClassReference srcEquivalenceClassReference = TransformationUtils
						.ecr(srcEquivalenceClass);

				// The SQL operator takes the view's equivalence class reference as its input, and
				// only the SQL operator's reference becomes a root of the plan.
				final SQLOperator sqlOperator = new SQLOperator(
						srcEquivalenceClassReference);
				sqlOperator.setSqlQuery(dmlGenerator.generateUpdateScript(vertex));
				
				sqlOperator
						.setDataSourceType(DataSourceType.fromSourceTargetTypeString(vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE)));

				sqlOperator.setConnectionName(vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION));
				final EquivalenceClass sqlEquivalenceClass = TransformationUtils.ec(sqlOperator);
				final EquivalenceClassReference sqlEquivalenceClassReference;
				sqlEquivalenceClassReference = TransformationUtils.ecr(sqlEquivalenceClass);
				

				planGraph.getRoots().add(sqlEquivalenceClassReference);

				// Each kept vertex gets a flat-file target named tgt_<source name> that carries
				// the vertex's load order and one 4096-character SQLError string field.
				final TableSource tgtTableSource = new TableSource();
				tgtTableSource.setName("tgt_"+vertex.getSourceName());
				tgtTableSource.setConnectionType(DataSourceType.Flat_File);
				tgtTableSource.setLoadOrderNumber(vertex.getLoadOrder());
				tgtTableSource.addField("SQLError", "SQLError","string", 4096, 0, false, MapgenGlobalConstants.HIGHEST_COLUMN_NUMBER, false);
				tgtTableSource.setConnectionProperties(getFlatFileConnectionInfo().getConnProps());
				planGraph.getRootTargets().add(tgtTableSource);
			
		}

		System.out.println("Reverse Mapping Plan Graph (Inplace Batch Update) :"+planGraph.getGraphVizRepresentation(false));

		queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(planGraph,reversePlanUnit),
				TaskQueue.TASKLIST.PROCESS_INPLACE_BATCH_STAGE_TO_SOURCE);
	}

	/**
	 * Flat-file settings for the reverse targets: skip one header row, semicolon delimiter,
	 * double-quote quoting and a fixed datetime format. A new ConnectionInfo is built on each
	 * call.
	 */
	protected ConnectionInfo getFlatFileConnectionInfo() {
		final ConnectionInfo infoProps = new ConnectionInfo(SourceTargetType.Flat_File);
		infoProps.getConnProps().setProperty("FLATFILE_SKIPROWS", "1");
		infoProps.getConnProps().setProperty("FLATFILE_DELIMTERS", ";");
		infoProps.getConnProps().setProperty("Datetime Format","A  19 mm/dd/yyyy hh24:mi:ss");
		infoProps.getConnProps().setProperty("FLATFILE_QUOTE_CHARACTER", "DOUBLE");

		return infoProps;
	}

}
