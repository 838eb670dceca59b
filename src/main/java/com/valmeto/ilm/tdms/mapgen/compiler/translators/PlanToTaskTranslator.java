/*
 * Builds one mapping and its session from a compiled plan, then writes every plan root to a
 * target. The constructor creates the Mapping, adds it to the folder and binds it to a new
 * Session. translate() then resolves each root's equivalence class through lookupOS, which selects
 * one operator of the class, translates that operator's children first and caches the resulting
 * OutputSet, so a subplan that feeds several consumers is built only once. The per-opcode switch
 * turns operators into transformations through the TransformHelper, and masking results are
 * recorded so that later cascade operators can join against them. Transformation names come from
 * one static counter shared by all instances.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.AbstractSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.AdvanceDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CascadeDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CustomDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CustomMappletExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ExpressionCopier;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.GroupbyOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LimitOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LookupOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MappingParameter;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupSourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupTarget;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Plan;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SQLOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SequenceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClassOperatorSelector;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.ConnectionsUtil;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.DataMaskTransformationCompiler;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLGenerator;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLInfo;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SelectBlock;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.context.MappingGenerationContext;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskPortNode;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterVersion;
import com.valmeto.ilm.tdms.mapgen.transfdecorators.SQLTransformationDecorator;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.core.ABAPProgram;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.EMail;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.InputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkRetrieveContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.MappingVariable;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapplet;
import com.valmeto.powercenter.sdk.mapfwk.core.OutputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.PortType;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.SQLTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.SessionComponent;
import com.valmeto.powercenter.sdk.mapfwk.core.Source;
import com.valmeto.powercenter.sdk.mapfwk.core.Target;
import com.valmeto.powercenter.sdk.mapfwk.core.Task;
import com.valmeto.powercenter.sdk.mapfwk.core.TaskProperties;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformField;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformHelper;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformationProperties;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidTransformationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkReaderException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedSourceException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTargetException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTransformationException;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContextFactory;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortPropagationContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortPropagationContextFactory;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State belongs to the instance. imsSrcOpsToOSMap, candidateCascadeProviderMap and srcOper are
 * filled while translate() runs and are never cleared, so a second translate() call on the same
 * instance sees the entries left by the first.
 */
public class PlanToTaskTranslator {
	private final MappingGenerationContext ctx;
	private final Plan plan;
	private final EquivalenceClassOperatorSelector opSelector;
	private Folder folder;
	/**
	 * Any operator that has an SQLInfo here is replaced by one generated SQL view source, and its
	 * children are never looked up. The map may be null, and every lookup in this class checks for
	 * null first.
	 */
	private final Map<Operator, SQLInfo> srMap;
	private final Mapping mapping;
	private TransformHelper helper;
	/**
	 * This counter is static, so every instance and the SourceQualifierFactory, which receives it,
	 * draw numbers from one sequence. createTempName takes the next value, and so do the lookup
	 * source instance names, for example NAME_0, NAME_1, CUSTOMER_2. refreshAtomicCounter restarts
	 * the sequence for all instances at once.
	 */
	private static AtomicInteger counter = new AtomicInteger(0);
	private final String folderName;
	private final String mappingName;
	/**
	 * Holds each SourceOperator translated by the SOURCE case, in translation order;
	 * installABAPProgram reads this list. Sources built from srMap views or from VIEWOP and
	 * MULTIGROUPSOURCE operators are never added, and the list stays empty until translate() has
	 * run.
	 */
	private List<SourceOperator> srcOper;
	/*
	 * Map of IMS Source Operator with their corresponding output sets
	 */
	private Map<MultiGroupSourceOperator, OutputSet> imsSrcOpsToOSMap = new HashMap<MultiGroupSourceOperator, OutputSet>();
	/**
	 * Created in the constructor with the mapping, the shared counter and the session. It builds
	 * every source qualifier, and hasSAPSource reports through it.
	 */
	private SourceQualifierFactory SQF;
	private final Session session;
	private PlanUnit planUnit;
	private PlanGraph planGraph;
	private MapgenResultSet resultSet;
	/**
	 * The key is the provider vertex's qualified name + ".FN::" + the field name that follows
	 * TDM__. The Boolean starts false and becomes true after the first cascade consumer has used
	 * the provider. For this reason a non-unique provider gets its aggregator only once, and that
	 * aggregator's OutputSet replaces the stored one for later consumers.
	 */
	private Map<String, Pair<Boolean, OutputSet>> candidateCascadeProviderMap = new HashMap<String, Pair<Boolean, OutputSet>>();
	
	
	private static final MapgenLogger logger = MapgenLogger
			.get(PlanToTaskTranslator.class);

	/**
	 * The mapping name is used as the mapping's name, business name and description. The mapping
	 * is added to the folder and bound to the new session before any transformation exists. No
	 * transformation is built until translate() runs.
	 */
	public PlanToTaskTranslator(MappingGenerationContext ctx, Folder folder,
			String sessionName, String mappingName, Plan plan,
			EquivalenceClassOperatorSelector opSelector,
			Map<Operator, SQLInfo> srMap, PlanUnit planUnit, PlanGraph pGraph, MapgenResultSet resultSet) {
		this.ctx = ctx;
		this.plan = plan;
		this.opSelector = opSelector;
		this.folder = folder;
		this.srMap = srMap;
		// Create Mapping
		folderName = folder.getName();
		this.mappingName = mappingName;
		this.mapping = new Mapping(mappingName, mappingName, mappingName);
		folder.addMapping(mapping);
		this.helper = new TransformHelper(mapping);
		this.srcOper = new ArrayList<SourceOperator>();
		// Create Session
		session = new Session(sessionName, "Session_for_" + mappingName, "");
		session.setMapping(mapping);
		SQF = new SourceQualifierFactory(ctx, mapping, counter, session);
		this.planUnit = planUnit;
		this.planGraph = pGraph;
		this.resultSet = resultSet;
		
	}

	/**
	 * Writes one target per plan root. Upstream transformations are built on demand through
	 * lookupOS, using one cache shared by all roots, so an equivalence class feeding several
	 * targets becomes a single OutputSet. Session properties and mapping parameters are set only
	 * after every target has been written. The returned session already holds the mapping.
	 */
	public Session translate() throws Exception {
		Map<EquivalenceClass, OutputSet> cache = new HashMap<EquivalenceClass, OutputSet>();
		for (Pair<Datasource, EquivalenceClassReference> pr : plan.getRoots()) {
			Datasource tDS = pr.first;
			List<SourceField> dsFields = tDS.getFields();
			// Target column names, in the datasource's field order; later steps narrow this list
			// to the ports the target actually receives.
			String[] dsCols = new String[dsFields.size()];
			for (int i = 0; i < dsCols.length; i++)
				dsCols[i] = dsFields.get(i).getName();

			EquivalenceClassReference eqRef = pr.second;
			// create Target
			TargetDefinitionFactory TDF = new TargetDefinitionFactory(session,
					resultSet);
			// Each target gets a fresh generated name, and its load order is copied from the
			// datasource.
			Target target = TDF.createTargetDefinition(tDS, createTempName());
			target.setTargetLoadOrder(tDS.getLoadOrderNumber());

			RowSet rs = null;
			// In a multi-group target, source group i takes its rows from the i-th equivalence
			// class reference. Both lists are read with the same index, so the source group list
			// must be at least as long as the reference list, or get(i) fails.
			if (tDS.getSourceKind() == AbstractSource.SourceKind.MULTI_GROUP_TARGET) {
				// Target is IMS
				MultiGroupTarget imsTgt = (MultiGroupTarget) tDS;
				List<InputSet> inSets = new ArrayList<InputSet>();
				for (int i = 0; i < imsTgt.getEquivalenceClassRef().size(); i++) {
					EquivalenceClassReference ecr = imsTgt
							.getEquivalenceClassRef().get(i);
					String source = imsTgt.getSourceGroups().get(i).getName();
					OutputSet rootOS = lookupOS(cache, ecr.getEquivalenceClass());
					rs = rootOS.getRowSet(source); // use the named group if present,
													// else the first row set

					if (rs == null) {
						rs = rootOS.getRowSets().get(0);
					}

					// No propagation context is given, so each group's input set carries the whole
					// chosen row set.
					inSets.add(new InputSet(rs));

				}
				mapping.writeTarget(inSets, target);

			} else {
				OutputSet rootOS = lookupOS(cache, eqRef.getEquivalenceClass());
				// A name of the form a:b selects row set b of the root output; for example
				// "ORDERS:HDR" looks up group HDR. If that finds nothing and the datasource has
				// source groups, its full name is tried next. The last fallback is the first row
				// set.
				String[] grpName = tDS.getName().split(":");
				if (grpName.length > 1) {
					rs = rootOS.getRowSet(tDS.getName().split(":")[1]);
				}
				if (rs == null && !tDS.getSourceGroups().isEmpty()) {
					rs = rootOS.getRowSet(tDS.getName());
				}
				if (rs == null) {
					rs = rootOS.getRowSets().get(0);
				}

				// Only when the MASKING_TYPE workflow property equals "Inplace", in any case, are
				// the ports that support masking dropped from the target column list. Any other
				// value, or no value, keeps them.
				if("Inplace".equalsIgnoreCase(planUnit.globalPropertiesMap.get(WorkflowAttributes.MASKING_TYPE)))
				{
					dsCols = removeSupportivePortsInplace(eqRef, dsCols);
				}
				
				// Hidden fields are removed for every single-group target, whatever the masking
				// type.
				dsCols = removeHiddenFields(tDS,dsCols);
				// Only the columns left in dsCols are propagated into the target.
				InputSet is = new InputSet(rs,
						PortPropagationContextFactory
								.getContextForIncludeCols(dsCols));
				mapping.writeTarget(is, target);
			}
		}

		// Both flags are set on the session's task instance, so a session that does not run or
		// that fails makes its parent fail.
		session.setTaskInstanceProperty("FAILPARENTIFINSTANCEDIDNOTRUN", "YES");
		session.setTaskInstanceProperty("FAILPARENTIFINSTANCEFAILS", "YES");

		TaskProperties sessionProps = session.getProperties();
		// Both buffer sizes come from the tuning provider; nothing in this method checks them.
		sessionProps.setProperty("Default buffer block size",
				ctx.getMappingTuningParametersProvider().getDefaultBufferBlockSize());
		String dtmBufferSize  = ctx.getMappingTuningParametersProvider().getDTMBufferSize();
		sessionProps.setProperty("DTM buffer size",dtmBufferSize );
		

		// High precision defaults to YES unless a source of type SourceTargetType.SAS is found.
		// The check reads the mapping's sources as they stand after all targets have been written.
		boolean containsSASSource = mappingContainsSASSource();
		if (containsSASSource == false) {
			sessionProps.setProperty("Enable high precision", "YES");
		}

		// disable optimized ODBC reads for the session
		sessionProps.setProperty("Custom Properties", "OptimizeODBCRead=No;");

		// set the session level properties from the workflow properties

		String propValue = "";

		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.COMMIT_TYPE)) != null) {
			sessionProps.setProperty("Commit Type", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.COMMIT_INTERVAL)) != null) {
			sessionProps.setProperty("Commit Interval", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.DATETIME_FORMAT_STRING)) != null) {
			sessionProps.setProperty("DateTime Format String", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.STOP_ON_ERRORS)) != null) {
			sessionProps.setProperty("Stop on errors", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.TREAT_SOURCE_ROWS_AS)) != null) {
			sessionProps.setProperty("Treat source rows as", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.RECOVERY_STRATEGY)) != null) {
			sessionProps.setProperty("Recovery Strategy", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.PARAMETER_FILE_NAME)) != null) {
			sessionProps.setProperty("Parameter Filename", propValue);
		}
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.ROLLBACK_TRANSACTIONS_ON_ERRORS)) != null) {
			// Boolean.valueOf maps only "true", in any case, to YES; any other text, such as "yes"
			// or "1", becomes NO.
			sessionProps.setProperty("Rollback Transactions on Errors",
					Boolean.valueOf(propValue).booleanValue() ? "YES" : "NO");
		}
		// an explicit workflow setting overrides the default high precision value
		if ((propValue = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.ENABLE_HIGH_PRECISION)) != null) {
			// Because this runs after the SAS check, an explicit value replaces the default even
			// when a SAS source was found.
			sessionProps.setProperty("Enable high precision", Boolean
					.valueOf(propValue).booleanValue() ? "YES" : "NO");
		}
		// End of workflow properties setting
		String emailUserName = null;
		String emailSubject = null;
		String emailText = null;

		// The success email is added only when the username, subject and text are all set. Because
		// && short-circuits, the later keys are not even read once one is missing. The subject is
		// sent with the prefix "SUCCESS : ".
		if (((emailUserName = planUnit.globalPropertiesMap
				.get(WorkflowAttributes.EMAIL_USERNAME)) != null)
				&& ((emailSubject = planUnit.globalPropertiesMap
						.get(WorkflowAttributes.EMAIL_SUBJECT)) != null)
				&& ((emailText = planUnit.globalPropertiesMap
						.get(WorkflowAttributes.EMAIL_TEXT)) != null)) {

			SessionComponent successEmailSessionComponent = new SessionComponent(
					"on_success_mail", false,
					SessionComponent.Type.Success_Email);
			Task emailtask = new EMail("on_success_mail", "", "", emailUserName,
					"SUCCESS : " + emailSubject, emailText);
			successEmailSessionComponent.addTask(emailtask);
			session.addSessionComponent(successEmailSessionComponent);
		}


		// Map the mapping parameters
		addMappingParameters(mapping,planGraph.getMappingParameters());
		// Binds the mapping, now complete with transformations and variables, to the session
		// again; the constructor bound the same object.
		session.setMapping(mapping);
		return session;
	}

	/**
	 * Returns targetPorts without the names of the datasource's hidden fields, keeping the
	 * original order. List.remove(Object) drops only the first match, so a name listed twice keeps
	 * its second copy; for example [A, B, A] with A hidden gives [B, A].
	 */
	private String[] removeHiddenFields(Datasource tDs, String[] targetPorts)
	{
		List<String> temp = new ArrayList<String>();
		//remove these fields from the target columns list..
		temp.addAll(Arrays.asList(targetPorts));

			for (SourceField field : tDs.getFields())
			{
				if (field.isHidden())	{
					if (temp.contains(field.getName())){
						temp.remove(field.getName());
					}
				}
			}

		String[] ret = new String[temp.size()];

		return temp.toArray(ret);


	}
	/**
	 * Looks only at the first operator of the root's equivalence class. An empty class, or any
	 * opcode other than ADATAMASK, returns the array as given. For ADATAMASK, the ports removed
	 * are those in the true set of getSourceFieldsParticipatingInMasking but not in its false set.
	 * For example, a true set {A, B, C} and a false set {A} remove B and C from the target list.
	 */
	private String[] removeSupportivePortsInplace(
			EquivalenceClassReference eqRef, String[] targetPorts) {
		
		if(eqRef.getEquivalenceClass().getOperators().size()<1)
		{
			return targetPorts;
		}
		Operator operator = eqRef.getEquivalenceClass().getOperators().get(0);
		if(operator.getOpcode()==Opcode.ADATAMASK)
		{
			AdvanceDataMaskOperator advOperator = ((AdvanceDataMaskOperator) operator);
			Set<String> allSourceFieldsParticipatingInMasking = advOperator.getDataMaskUnit().getOutputSourceVertex().getSourceFieldsParticipatingInMasking(true);
			Set<String> nonSupportiveSourceFieldsParticipatingInMasking = advOperator.getDataMaskUnit().getOutputSourceVertex().getSourceFieldsParticipatingInMasking(false);
			allSourceFieldsParticipatingInMasking.removeAll(nonSupportiveSourceFieldsParticipatingInMasking);
			
			Set<String> supportivePorts = allSourceFieldsParticipatingInMasking;
						
			List<String> temp = new ArrayList<String>();
			//remove these ports from the target columns list..
			temp.addAll(Arrays.asList(targetPorts));
			
			for(String port:supportivePorts)
			{
				if(temp.contains(port))
				{
					temp.remove(port);
				}
			}
			
			
			String[] ret = new String[temp.size()];
			
			return temp.toArray(ret);
		}else
		{
			return targetPorts;	
		}
		
		
		
	}



	/**
	 * Creates one MappingVariable per parameter, in list order, from its datatype, default value,
	 * description, name, precision and scale; an empty list adds none.
	 */
	private void addMappingParameters(Mapping mapping,
			List<MappingParameter> mappingParameters) {

		for (MappingParameter mappingParameter : mappingParameters) {
			MappingVariable mappingVar = new MappingVariable(mappingParameter.getDatatype(),mappingParameter.getDefaultvalue(), mappingParameter.getDescription(), true, mappingParameter.getName(), mappingParameter.getPrecision(), mappingParameter.getScale(),true);
			mapping.addMappingVariable(mappingVar);			
		}
	}

	/**
	 * Stops at the first source whose database type is SAS; a mapping with no sources returns
	 * false.
	 */
	private boolean mappingContainsSASSource() {

		boolean containsSASSource = false;

		List<? extends Source> sources = mapping.getSources();

		for (Source src : sources) {
			if (src.getDatabaseType() == SourceTargetType.SAS) {
				containsSASSource = true;
				break;
			}
		}
		return containsSASSource;
	}

	/**
	 * Convenience overload that unwraps the reference and shares the same cache.
	 */
	private OutputSet lookupOS(Map<EquivalenceClass, OutputSet> cache,
			EquivalenceClassReference ecr) throws Exception {
		return lookupOS(cache, ecr.getEquivalenceClass());
	}

	/**
	 * A cached class is reused unless MapgenGlobalConstants.cMaskContext is true and the class's
	 * first operator is SORT or SOURCE. In that case the operator is translated again, a new
	 * sorter or source qualifier is built, and the cache entry is overwritten. When the class is
	 * not cached, the selector picks one of its operators, translate builds it after its inputs,
	 * and the result is stored. The recursion ends at operators that look up no children, such as
	 * sources and srMap views.
	 */
	private OutputSet lookupOS(Map<EquivalenceClass, OutputSet> cache,
			EquivalenceClass eqClass) throws Exception {
		if (cache.containsKey(eqClass)
				&& (MapgenGlobalConstants.cMaskContext == false || (eqClass
						.getOperators().get(0).getOpcode() != Opcode.SORT && eqClass
						.getOperators().get(0).getOpcode() != Opcode.SOURCE))) {
			return cache.get(eqClass);
		}
		Operator op = eqClass.getOperators().get(
				opSelector.getSelection(eqClass));
		OutputSet os = translate(cache, op);
		cache.put(eqClass, os);
		return os;
	}

	/**
	 * Builds the transformations for one operator and returns their output. Operators present in
	 * srMap are handled before the opcode switch: their SQL is generated and wrapped as a view
	 * source, so their children are never translated. Every other case first obtains its inputs
	 * through lookupOS, which makes the build depth-first, with producers created before their
	 * consumers.
	 */
	private OutputSet translate(Map<EquivalenceClass, OutputSet> cache,
			Operator op) throws Exception {
		if (srMap != null && srMap.containsKey(op)) {
			SQLInfo si = srMap.get(op);
			SQLGenerator gen = new SQLGenerator();
			SelectBlock sb = (SelectBlock) si.relation;
			// The SQL selects the projection keys of the select block; the SQL_JOIN_TYPE workflow
			// property is passed as given, and it is null when that property is absent.
			String sql = gen.generateSQL(si.relation, sb
					.getProjection().keySet(), planUnit.globalPropertiesMap
					.get(WorkflowAttributes.SQL_JOIN_TYPE));
			logger.debug(sql);

			// The view is named after the original table, including its prefix, and runs the
			// generated SQL in place of reading the table.
			ViewSource view = new ViewSource();
			view
					.setName(((TableSource) si.src.getSource())
							.getNameWithPrefix());

			// Set the connection name... (it may be a connection variable or an
			// actual connection string..)
			TableSource ts = (TableSource) si.src.getSource();
			String connectionName = null;
			// An explicit connection name wins over a connection variable; when both are null, the
			// view's connection name stays null.
			if (ts.getConnectionName() != null) {
				connectionName = ts.getConnectionName();
			} else if (ts.getConnectionVariable() != null) {
				connectionName = ts.getConnectionVariable();
			}
			view.setConnectionName(connectionName);
			view.setSQL(sql);
			List<SourceField> fields = new ArrayList<SourceField>();
			for (SourceField sf : ts
					.getFields()) {
				// Each view field copies the name, type, precision, scale and hidden flag of the
				// table field, with an empty table name, the name reused as business name, and no
				// key.
				SourceField srcField = new SourceField();
				srcField.setTableName("");
				srcField.setName(sf.getName());
				srcField.setBusinessName(sf.getName());
				srcField.setDataType(sf.getDataType());
				srcField.setPrecision(sf.getPrecision());
				srcField.setScale(sf.getScale());
				srcField.setBadFieldMessage(null);
				srcField.setKey(false);
				srcField.setHidden(sf.isHidden());
				fields.add(srcField);
			}
			view.setFields(fields);
			view.setConnectionType(si.ds.getConnectionType());
			view.setConnectionProperties(si.ds.getConnectionProperties());

			// A new SourceOperator carries the original source name, connection name and vertex,
			// but with the view as its source; it is not added to srcOper.
			SourceOperator srcOp = new SourceOperator();
			srcOp.setSourceName(si.src.getSourceName());
			srcOp.setConnectionName(((TableSource) si.src.getSource())
					.getConnectionName());
			srcOp.setSourceVertex(si.src.getSourceVertex());
			srcOp.setSource(view);

			return SQF.createSourceQualifier(view, srcOp);
		}
		switch (op.getOpcode()) {
		case SOURCE:
			SourceOperator srcOp = (SourceOperator) op;
			srcOper.add(srcOp);

			Datasource sBase = srcOp.getSource();
			return SQF.createSourceQualifier(sBase, srcOp);

		case JOIN:
			// special treatment of the lookup join
			JoinOperator joinOp = (JoinOperator) op;
			// The LOOKUP_RIGHT join becomes a lookup transformation rather than a joiner. The
			// input row set is limited to the fields computed for child 0's selected operator.
			if (joinOp.getJoinType() == JoinType.LOOKUP_RIGHT) {
				OutputSet in = lookupOS(cache, joinOp.getChildren().get(0));
				RowSet inRS = in.getRowSets().get(0);
				Vector<InputSet> inputs = new Vector<InputSet>();
				inputs
						.add(new InputSet(
								inRS,
								PortPropagationContextFactory
										.getContextForIncludeCols(getFieldNamesAsArray(OutputFieldsComputer
												.computeOutputFields(getOperator(joinOp
														.getChildren().get(0)))))));

				// The operator selected for child 0 must be a SourceOperator, or the cast fails;
				// its datasource and its connection, owner and file settings define the lookup
				// source.
				SourceOperator lOp = (SourceOperator) getOperator(joinOp
						.getChildren().get(0));
				Datasource ds = lOp.getSource();
				ConnectionInfo cInfo = PowerCenterUtils.createConnectionInfo(lOp.getSourceName(),
						ds);
				// The instance name is the datasource name + "_" + the next counter value, for
				// example CUSTOMER_12, so repeated lookups on one table get distinct names.
				Source src = new Source(ds.getName(), ds.getBusinessName(), ds
						.getDescription(), ds.getName() + "_"
						+ counter.getAndIncrement(), cInfo);

				TransformationProperties props = new TransformationProperties();

				// These blocks run in order and later ones override earlier ones. An owner name
				// turns "Lookup table name" into owner.table. A flat-file name sets "Source Type"
				// to "Flat File", even after a connection has set it to "Database".
				if (lOp.getConnectionName() != null
						&& !("".equals(lOp.getConnectionName()))) {
					cInfo.getConnProps().setProperty("CONNECTIONNAME",
							lOp.getConnectionName());
					props.setProperty("Connection Information",
							lOp.getConnectionName());
					props.setProperty("Lookup table name", src
							.getName());
					props
							.setProperty("Source Type", "Database");
				}
				if (lOp.getOwnerName() != null
						&& !(lOp.getOwnerName().trim().length() <= 0)) {
					props.setProperty("Lookup table name", lOp
							.getOwnerName()
							+ "." + src.getName());
					src.setSessionTransformInstanceProperty(
							"Owner Name", lOp.getOwnerName());
					cInfo.getConnProps().setProperty("OWNERNAME",
							lOp.getOwnerName());
				}
				if (lOp.getFlatfileSourceDir() != null
						&& !("".equals(lOp.getFlatfileSourceDir()))) {
					cInfo.getConnProps().setProperty(
							"Source file directory",
							lOp.getFlatfileSourceDir());
					props.setProperty("Lookup source file directory", lOp
							.getFlatfileSourceDir());
				}
				if (lOp.getFlatfileSourceName() != null
						&& !("".equals(lOp.getFlatfileSourceName()))) {
					cInfo.getConnProps().setProperty("Source filename",
							lOp.getFlatfileSourceName());
					props.setProperty("Lookup source filename", lOp
							.getFlatfileSourceName());
					props.setProperty("Source Type", "Flat File");
				}

				// Fields marked bad are left out of the lookup source.
				for (SourceField f : ds.getFields()) {
					if (f.isBadField())
						continue;
					Field field = PowerCenterUtils.createPCSourceField(
							ds.getConnectionType(), f);
					src.addField(field);
				}

				// The cache directory is set to empty text, and both cache sizes come from the
				// tuning provider for this join operator.
				props.setProperty("Lookup Cache Directory Name", "");
				props
						.setProperty(
								"Lookup Index Cache Size",
								ctx.getMappingTuningParametersProvider().getLookupIndexCacheSize(
										joinOp));
				props
						.setProperty(
								"Lookup Data Cache Size",
								ctx.getMappingTuningParametersProvider().getLookupDataCacheSize(
										joinOp));
				return helper.lookup(inputs, src, PowerCenterUtils
						.createLookupCondition(joinOp), props, createTempName());

			} else {
				// A normal join builds both children. The joiner is declared with "Sorted Input"
				// YES, so each side then gets a sorter on its join keys unless it is already
				// sorted on them.
				OutputSet in1 = lookupOS(cache, joinOp.getChildren().get(0));
				OutputSet in2 = lookupOS(cache, joinOp.getChildren().get(1));

				List<OutputSet> osets = introduceSorterForJoiner(joinOp, in1, in2,
						null);
				in1 = osets.get(0);
				in2 = osets.get(1);

				List<FieldBinding> outFields = OutputFieldsComputer
						.computeOutputFields(joinOp);
				// Before the port lists are built, both sides of every join key are widened in
				// place to their maximal common type, so the compared master and detail ports
				// share one type.
				updateDataTypeForJoinColumns(joinOp, outFields);

				// An output bound to a field access on child 0 becomes a master port, and one
				// bound to child 1 becomes a detail port. An output bound to any other kind of
				// expression is in neither list.
				List<Field> masterFields = getFieldList(outFields, 0);
				List<Field> detailFields = getFieldList(outFields, 1);

				// Child 1 is the detail input and child 0 the master. Each side propagates only
				// its child's computed output fields and links them by position to the port lists
				// above.
				Vector<InputSet> detail = new Vector<InputSet>();
				detail
						.add(new InputSet(
								in2.getRowSets().get(0),
								PortPropagationContextFactory
										.getContextForIncludeCols(getFieldNamesAsArray(OutputFieldsComputer
												.computeOutputFields(getOperator(joinOp
														.getChildren().get(1))))),
								PortLinkContextFactory
										.getPortLinkContextByPosition(detailFields)));

				InputSet masterInputSet = new InputSet(
						in1.getRowSets().get(0),
						PortPropagationContextFactory
								.getContextForIncludeCols(getFieldNamesAsArray(OutputFieldsComputer
										.computeOutputFields(getOperator(joinOp
												.getChildren().get(0))))),
						PortLinkContextFactory
								.getPortLinkContextByPosition(masterFields));

				TransformationProperties props = new TransformationProperties();
				props.setProperty("Sorted Input", "YES");
				props.setProperty("Join Type", PowerCenterUtils
						.getJoinTypeStr(joinOp.getJoinType()));
				props
						.setProperty(
								"Joiner Index Cache Size",
								ctx.getMappingTuningParametersProvider().getJoinerIndexCacheSize(
										joinOp));

				props
						.setProperty(
								"Joiner Data Cache Size",
								ctx.getMappingTuningParametersProvider().getJoinerDataCacheSize(
										joinOp));
				return helper.join(detail, masterInputSet, PowerCenterUtils
						.createJoinCondition(joinOp, outFields), props,
						createTempName());
			}
		// Building the transform fields fills pCols with the input columns referenced by the
		// filter's outputs. createExpression then adds the columns used by the condition, so only
		// referenced columns flow into the filter.
		case FILTER:
			FilterOperator fOp = (FilterOperator) op;
			OutputSet in = lookupOS(cache, fOp.getChildren().get(0));
			RowSet inRS = in.getRowSets().get(0);
			Vector<TransformField> fields = new Vector<TransformField>();
			Set<String> pCols = new HashSet<String>();

			// The expression is validated against the fields of the incoming
			// row set.
			createTransformFields(OutputFieldsComputer.computeOutputFields(fOp),
					inRS.getFields(), fields, pCols, true);
			String condStr = PowerCenterUtils.createExpression(fOp
					.getCondition(), inRS.getFields(), pCols);

			in = introduceSorterIfRequired(in, new HashSet<String>(pCols), op
					.getChildren().get(0));
			inRS = in.getRowSets().get(0);
			Vector<InputSet> inputs = new Vector<InputSet>();
			inputs
					.add(new InputSet(
							inRS,
							PortPropagationContextFactory
									.getContextForIncludeCols(pCols
											.toArray(new String[pCols.size()]))));

			return helper.filter(inputs, condStr, createTempName());

		// The projection reads the row set the operator names, when it names one and that row set
		// exists, and otherwise the first row set. Whether numeric types are switched is decided
		// by the operator.
		case PROJECT:
			ProjectOperator projOp = (ProjectOperator) op;
			in = lookupOS(cache, projOp.getChildren().get(0));
			inRS = null;
			if (projOp.getInputRSName() != null) {
				inRS = in.getRowSet(projOp.getInputRSName());
			}
			if (inRS == null) {
				inRS = in.getRowSets().get(0);
			}
			fields = new Vector<TransformField>();
			pCols = new HashSet<String>();

			createTransformFields(projOp.getFields(), inRS.getFields(), fields,
					pCols, projOp.switchNumTypes());

			in = introduceSorterIfRequired(in, new HashSet<String>(pCols), op
					.getChildren().get(0));
			inputs = new Vector<InputSet>();
			inputs
					.add(new InputSet(
							inRS,
							PortPropagationContextFactory
									.getContextForIncludeCols(pCols
											.toArray(new String[pCols.size()]))));
			return helper.expression(inputs, fields, createTempName());

		// The output fields and the group-by keys both add their referenced input columns to the
		// same pCols. gByCols holds the key bindings' names, and these are passed as the
		// aggregator's group-by ports.
		case GROUPBY:
			GroupbyOperator gByOp = (GroupbyOperator) op;
			in = lookupOS(cache, gByOp.getChildren().get(0));
			inRS = in.getRowSets().get(0);
			fields = new Vector<TransformField>();
			pCols = new HashSet<String>();
			createTransformFields(gByOp.getOutputFields(), inRS.getFields(),
					fields, pCols, true);

			// Group By Fields
			Vector<TransformField> gByFields = new Vector<TransformField>();
			createTransformFields(gByOp.getGroupbyColumns(), inRS.getFields(),
					gByFields, pCols, true);

			Set<String> gByCols = new HashSet<String>();
			for (FieldBinding b : gByOp.getGroupbyColumns()) {
				gByCols.add(b.getName());
			}
			// The group by columns refer to the values of the key
			// expressions. If all key expressions are constants, pCols
			// may be empty; then the first input column is added so that
			// the aggregator has at least one connected port.
			if (pCols.isEmpty())
				pCols.add(inRS.getFields().get(0).getName());

			in = introduceSorterIfRequired(in, new HashSet<String>(pCols), op
					.getChildren().get(0));
			inRS = in.getRowSets().get(0);
			inputs = new Vector<InputSet>();
			inputs
					.add(new InputSet(
							inRS,
							PortPropagationContextFactory
									.getContextForIncludeCols(pCols
											.toArray(new String[pCols.size()]))));
			TransformationProperties props = new TransformationProperties();
			// The aggregator is declared unsorted; its cache sizes come from the tuning provider
			// for this operator.
			props.setProperty("Sorted Input", "NO");
			props
					.setProperty(
							"Aggregator Index Cache Size",
							ctx.getMappingTuningParametersProvider().getAggregateIndexCacheSize(
									gByOp));
			props
					.setProperty(
							"Aggregator Data Cache Size",
							ctx.getMappingTuningParametersProvider().getAggregateDataCacheSize(
									gByOp));

			return helper.aggregate(inputs, fields, gByCols
					.toArray(new String[gByCols.size()]), props, createTempName());

		// Only BAG_UNION is supported; any other set operation throws IllegalStateException before
		// anything is built.
		case SETOP:
			SetOperator uOp = (SetOperator) op;
			if (uOp.getSetOperation() != SetOperator.SetOperation.BAG_UNION)
				throw new IllegalStateException("Unsupported set operation"
						+ uOp.getSetOperation());
			RowSet rs = new RowSet();
			Map<String, QualifiedType> fNameToQTypeMap = new HashMap<String, QualifiedType>();

			// The union's output row set has one transform field per computed output field.
			// fNameToQTypeMap records each field's type so that the child groups can be retyped to
			// match it.
			for (FieldBinding fb : OutputFieldsComputer
					.computeOutputFields(uOp)) {
				QualifiedType qType = fb.getType();
				rs
						.addField(new Field(fb.getName(), fb.getName(), fb
								.getName(), PowerCenterUtils.getTypeStr(qType
								.getBaseType()), PowerCenterUtils
								.getPrecisionStr(qType), String.valueOf(qType
								.getScale()), FieldKeyType.NOT_A_KEY,
								FieldType.TRANSFORM, false));
				fNameToQTypeMap.put(fb.getName(), qType);
			}
			inputs = new Vector<InputSet>();
			for (EquivalenceClassReference c : uOp.getChildren()) {
				OutputSet os = lookupOS(cache, c);
				RowSet childRS = os.getRowSets().get(0);
				// For each child, the row set is cloned and its field list rebuilt. Only fields
				// whose names appear in the union output are kept, with the output's type and in
				// the child's field order; for example, a child field absent from the output is
				// dropped.
				RowSet grouprs = (RowSet) childRS.clone();
				grouprs.getFields().clear();
				for (Field f : childRS.getFields()) {
					if (fNameToQTypeMap.containsKey(f.getName())) {
						QualifiedType qType = fNameToQTypeMap.get(f.getName());
						grouprs.addField(new Field(f.getName(), f.getName(), "",
								qType.getBaseType().getName(), String
										.valueOf(qType.getPrec()), String
										.valueOf(qType.getScale()),
								FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM,
								false));
					}
				}
				// give every input group of the union its own name
				grouprs.setGroupName(createTempName());

				InputSet is = new InputSet(grouprs);

				inputs.add(is);
			}

			return helper.union(inputs, rs, createTempName());

		// The lookup receives all input columns. Its source is the operator's TableSource, named
		// with the next counter value, and its owner comes from the OWNERNAME connection property
		// rather than from an operator setting.
		case LOOKUP:
			LookupOperator lkup = (LookupOperator) op;

			in = lookupOS(cache, lkup.getChildren().get(0));
			inRS = null;
			if (lkup.getInputRSName() != null) {
				inRS = in.getRowSet(lkup.getInputRSName());
			}
			if (inRS == null) {
				inRS = in.getRowSets().get(0);
			}

			inputs = new Vector<InputSet>();
			inputs.add(new InputSet(inRS, PortPropagationContextFactory
					.getContextForAllIncludeCols()));

			TableSource ts = (TableSource) lkup.getDatasource();
			ConnectionInfo cInfo = PowerCenterUtils.createConnectionInfo(lkup.getTableName(), ts);
			Source src = new Source(ts.getName(), ts.getBusinessName(), ts
					.getDescription(), ts.getName() + "_"
					+ counter.getAndIncrement(), cInfo);

			props = new TransformationProperties();
			if (ts.getConnectionName() != null
					&& !("".equals(ts.getConnectionName()))) {
				cInfo.getConnProps()
						.setProperty("CONNECTIONNAME", ts.getConnectionName());
				props.setProperty("Connection Information", ts
						.getConnectionName());
				props.setProperty("Lookup table name", src
						.getName());
				props.setProperty("Source Type", "Database");
			}
			String ownerName = (String) ts.getConnectionProperties().get(
					"OWNERNAME");
			if (ownerName != null && !(ownerName.trim().length() <= 0)) {
				props
						.setProperty("Lookup table name", ts
								.getConnectionProperties().get("OWNERNAME")
								+ "." + src.getName());
				src.setSessionTransformInstanceProperty(
						"Owner Name", ownerName);
				cInfo.getConnProps().setProperty("OWNERNAME", ownerName);
			}

			// The first condition pairs two constants. The left constant's text after "IN_" names
			// the input field, for example "IN_EMP_ID" gives EMP_ID, and the right constant is the
			// name of the lookup column. A left value without "IN_" makes the [1] index throw.
			Field pkField = inRS.getField(((ConstantExpression) lkup
					.getConditions().get(0)[0]).getValue().split("IN_")[1]);
			String lookupPk = ((ConstantExpression) lkup
					.getConditions().get(0)[1]).getValue();
			for (SourceField f : ts.getFields()) {
				if (f.isBadField()) {
					continue;
				}
				Field field = PowerCenterUtils.createPCSourceField(ts
						.getConnectionType(), f);
				// Each lookup field is normalised to a transformation type through the type
				// conversion helpers. The key column, matched by name in any case, instead takes
				// the input field's type, precision and scale, so that both sides of the condition
				// agree.
				QualifiedType type = PowerCenterUtils.createTypeFromPCType(
						PowerCenterUtils.getPCType(field.getDataType())
								.getName(), Integer.valueOf(field.getPrecision()), Integer.valueOf(field
								.getScale()));
				field.setDataType(type.getBaseType().getName());
				field.setPrecision(String.valueOf(type.getPrec()));
				field.setScale(String.valueOf(type.getScale()));
				field.setFieldType(FieldType.TRANSFORM);
				if (field.getName().equalsIgnoreCase(lookupPk)) {
					field.setDataType(pkField.getDataType());
					field.setPrecision(pkField.getPrecision());
					field.setScale(pkField.getScale());
				}

				src.addField(field);
			}

			props.setProperty("Lookup Cache Directory Name", "");
			props
					.setProperty(
							"Lookup Index Cache Size",
							ctx.getMappingTuningParametersProvider().getLookupIndexCacheSize(
									lkup));
			props
					.setProperty(
							"Lookup Data Cache Size",
							ctx.getMappingTuningParametersProvider().getLookupDataCacheSize(
									lkup));
			OutputSet lookupOS = helper.lookup(inputs, src, PowerCenterUtils
					.createLookupCondition(lkup), props, createTempName());

			// A filter follows the lookup. It reads the lookup's first row set with all columns
			// and applies the operator's filter condition.
			inRS = lookupOS.getRowSets().get(0);
			pCols = new HashSet<String>();
			condStr = PowerCenterUtils.createExpression(lkup.getFilterCondition(),
					inRS.getFields(), pCols);
			in = introduceSorterIfRequired(in, new HashSet<String>(pCols), op
					.getChildren().get(0));
			inputs = new Vector<InputSet>();
			inputs.add(new InputSet(inRS, PortPropagationContextFactory
					.getContextForAllIncludeCols()));

			return helper.filter(inputs, condStr, createTempName());

		// COUNT and MODULO modes use only a sequence and a filter. Every other mode needs the
		// total row count, so it builds a counting branch, joins the count back onto every row,
		// and filters on the sequence number.
		case LIMIT:
			LimitOperator lOp = (LimitOperator) op;
			in = lookupOS(cache, lOp.getChildren().get(0));
			inRS = in.getRowSets().get(0);

			if (lOp.getMode() != LimitOperator.Mode.COUNT
					&& lOp.getMode() != LimitOperator.Mode.MODULO) {
				Vector<TransformField> lFields = new Vector<TransformField>();
				Set<String> lPCols = new HashSet<String>();
				createTransformFields(
						OutputFieldsComputer.computeOutputFields(lOp),
						null, lFields, lPCols, true);
				// The constant column __JOIN_CONST1 = 1 is added to every row, so that each row
				// can later join to the single count row.
				lFields.add(new TransformField("__JOIN_CONST1", "integer", "1",
						"0", "1"));

				Vector<InputSet> lExprIn = new Vector<InputSet>();
				lExprIn.add(new InputSet(inRS, PortPropagationContextFactory
						.getContextForIncludeCols(lPCols
								.toArray(new String[lPCols.size()]))));

				OutputSet lExprOS = helper.expression(lExprIn, lFields,
						createTempName());

				// Create agg out set from expression
				OutputSet aggIn = lookupOS(
						new HashMap<EquivalenceClass, OutputSet>(), lOp
								.getChildren().get(0));
				List<TransformField> exprInputFields = new Vector<TransformField>();
				Set<String> exprPCols = new HashSet<String>();
				exprInputFields.add(createTransformField(
						OutputFieldsComputer.computeOutputFields(lOp)
								.get(0), null, exprPCols));
				exprInputFields.add(new TransformField("__AGG_CONST1",
						"integer", "1", "0", "1"));
				Vector<InputSet> exprInputs = new Vector<InputSet>();
				exprInputs.add(new InputSet(aggIn.getRowSets().get(0),
						PortPropagationContextFactory
								.getContextForIncludeCols(exprPCols
										.toArray(new String[exprPCols.size()]))));
				OutputSet aggInExpr = helper.expression(exprInputs,
						exprInputFields, createTempName());

				// count all rows by aggregating on a constant column
				List<TransformField> aggFields = new Vector<TransformField>();
				aggFields.add(new TransformField("__AGG_CONST1", "integer", "1",
						"0", "__AGG_CONST1"));
				aggFields.add(new TransformField("__COUNT", "bigint", "19",
						"0", "COUNT(1)"));
				OutputSet aggOS = helper.aggregate(aggInExpr.getRowSets()
						.get(0), aggFields, new String[] { "__AGG_CONST1" },
						createTempName());

				lPCols.add("__JOIN_CONST1");
				List<InputSet> detail = new Vector<InputSet>();
				detail.add(new InputSet(lExprOS.getRowSets().get(0),
						PortPropagationContextFactory
								.getContextForIncludeCols(lPCols
										.toArray(new String[lPCols.size()]))));

				InputSet master = new InputSet(aggOS.getRowSets().get(0),
						PortPropagationContextFactory
								.getContextForIncludeCols(new String[] {
										"__AGG_CONST1", "__COUNT" }));

				// The constant columns are equal on every row, so each input row joins to the
				// single count row and gains __COUNT.
				OutputSet joinOS = helper.join(detail, master,
						"__AGG_CONST1 = __JOIN_CONST1", createTempName());

				fields = new Vector<TransformField>();
				pCols = new HashSet<String>();
				createTransformFields(
						OutputFieldsComputer.computeOutputFields(lOp),
						null, fields, pCols, true);
				fields.add(new TransformField("__COUNT", "bigint", "19", "0",
						"__COUNT"));
				pCols.add("__COUNT");

				inputs = new Vector<InputSet>();
				inputs.add(new InputSet(joinOS.getRowSets().get(0),
						PortPropagationContextFactory
								.getContextForIncludeCols(pCols
										.toArray(new String[pCols.size()]))));

				// The sequence resets, starts at 0 and steps by 1; NEXTVAL numbers the rows
				// reaching the filter.
				props = new TransformationProperties();
				props.setProperty("Reset", "YES");
				props.setProperty("Increment By", "1");
				props.setProperty("Start Value", "0");

				OutputSet seqOutSet = helper.sequenceGenerator(createTempName(),
						props);
				RowSet seqRS = seqOutSet.getRowSets().get(0);
				inputs.add(new InputSet(seqRS, PortPropagationContextFactory
						.getContextForIncludeCols(new String[] { "NEXTVAL" })));

				String countStr = PowerCenterUtils.createExpression(lOp
						.getValue(), null, pCols);
				// The filter keeps rows whose NEXTVAL is a multiple of value × __COUNT / 100. For
				// example, a value of 10 with __COUNT of 200 gives a step of 20, so about 10 of
				// the 200 rows pass.
				condStr = "NEXTVAL % (" + countStr + " * __COUNT / 100) = 0";

				return helper.filter(inputs, condStr, createTempName());

			} else {

				fields = new Vector<TransformField>();
				pCols = new HashSet<String>();
				createTransformFields(
						OutputFieldsComputer.computeOutputFields(lOp),
						null, fields, pCols, true);
				inputs = new Vector<InputSet>();
				inputs.add(new InputSet(inRS, PortPropagationContextFactory
						.getContextForIncludeCols(pCols
								.toArray(new String[pCols.size()]))));

				props = new TransformationProperties();
				props.setProperty("Reset", "YES");
				props.setProperty("Increment By", "1");
				props.setProperty("Start Value", "0");

				OutputSet seqOutSet = helper.sequenceGenerator(createTempName(),
						props);
				RowSet seqRS = seqOutSet.getRowSets().get(0);
				inputs.add(new InputSet(seqRS, PortPropagationContextFactory
						.getContextForIncludeCols(new String[] { "NEXTVAL" })));
				String countStr = PowerCenterUtils.createExpression(lOp.getValue(), null,
						pCols);

				// COUNT keeps rows up to NEXTVAL = n. MODULO keeps rows where NEXTVAL crosses a
				// multiple of n: with n = 3, NEXTVAL 3 gives 1 > 0 and passes, 4 gives 1 > 1 and
				// fails, and 6 gives 2 > 1 and passes, so every third row is kept.
				if (lOp.getMode() == LimitOperator.Mode.COUNT)
					condStr = "NEXTVAL <= " + countStr;
				else
					condStr = "TRUNC(NEXTVAL/" + countStr + ") > TRUNC((NEXTVAL-1)/"
							+ countStr + ")";

				return helper.filter(inputs, condStr, createTempName());
			}

		// A plain sort propagates every input column, keeping only the first field of each
		// duplicated name, and sorts ascending on the operator's expressions.
		case SORT:
			SortOperator sOp = (SortOperator) op;
			in = lookupOS(cache, sOp.getChildren().get(0));
			return addSorter(in, null, sOp);

		// A distinct is a sorter with "Distinct" YES, ascending on every key. Only the columns
		// referenced by the keys propagate, so the output carries just those columns.
		case DISTINCT:
			DistinctOperator dOp = (DistinctOperator) op;
			in = lookupOS(cache, dOp.getChildren().get(0));
			inRS = in.getRowSets().get(0);
			List<FieldBinding> keyList = dOp.getKeyFields();
			String[] sortPorts = new String[keyList.size()];
			pCols = new HashSet<String>();
			boolean[] asc = new boolean[keyList.size()];
			for (int i = 0; i < keyList.size(); i++) {
				FieldBinding fb = keyList.get(i);
				Expression e = fb.getValues()[0];
				sortPorts[i] = PowerCenterUtils.createExpression(e, inRS
						.getFields(), pCols);
				asc[i] = true;
			}

			PortPropagationContext propCtx = PortPropagationContextFactory
					.getContextForIncludeCols(pCols.toArray(new String[pCols
							.size()]));

			TransformationProperties tProps = new TransformationProperties();
			tProps.setProperty("Distinct", "YES");
			tProps
					.setProperty(
							"Sorter Cache Size",
							ctx.getMappingTuningParametersProvider().getDistinctSorterCacheSize(
									dOp));

			return helper.sorter(new InputSet(inRS, propCtx), sortPorts,
					asc, createTempName(), null, tProps);

		// Fields whose first value is a DATA_MASKING expression feed the masking transformation.
		// All other fields go to a pass-through expression input, together with their bindings.
		case DATAMASK:
			DataMaskOperator dmOp = (DataMaskOperator) op;

			// The name is reserved before building, so the masking transformation can be fetched
			// back from the mapping by that name once the helper has created it.
			String dmoTempName = createTempName();

			in = lookupOS(cache, dmOp.getChildren().get(0));
			inRS = in.getRowSets().get(0);
			RowSet dmoInRS = (RowSet) inRS.clone();
			RowSet expInRS = (RowSet) inRS.clone();
			dmoInRS.getFields().clear();
			expInRS.getFields().clear();
			List<FieldBinding> expFB = new ArrayList<FieldBinding>();
			for (FieldBinding fieldBinding : dmOp.getFields()) {
				Field dmoF = new Field(fieldBinding.getName(), fieldBinding
						.getName(), "", fieldBinding.getType().getBaseType()
						.getName(), String.valueOf(fieldBinding.getType()
						.getPrec()), String.valueOf(fieldBinding.getType()
						.getScale()), FieldKeyType.NOT_A_KEY,
						FieldType.TRANSFORM, false);
				if (fieldBinding.getValues()[0].getExpcode() == Expcode.DATA_MASKING)
					dmoInRS.getFields().add(dmoF);
				else {
					expInRS.getFields().add(dmoF);
					expFB.add(fieldBinding);
				}
			}

			// Create the data masking transformation

			OutputSet dmoOS = helper.datamaskTransformation(new InputSet(dmoInRS), null,
					dmoTempName, null, dmOp.getCodePage());

			DataMaskTransformation dmoTransformation = (DataMaskTransformation) mapping
					.getTransformation(dmoTempName);
			DataMaskTransformationCompiler dataMaskTransformationCompiler = new DataMaskTransformationCompiler(
					dmoTransformation);

			List<FieldBinding> dmoOutFieldBinding = new ArrayList<FieldBinding>();

			// The out_ field accesses are numbered after the pass-through fields. For example,
			// with 3 pass-through fields and masked fields A and B, out_A gets index 3 and out_B
			// index 4.
			int index = expInRS.size();
			
			  Map<String, String> maskedPortFieldsMap = new LinkedHashMap<String, String>();
			
			for (FieldBinding fb : dmOp.getFields()) {
				if (fb.getValues()[0].getExpcode() == Expcode.DATA_MASKING) {
					DataMaskExpression exp = (DataMaskExpression) fb
							.getValues()[0];
					dataMaskTransformationCompiler.addDataMasking(exp
							.getMaskingType(), exp.getType().getBaseType(), exp
							.getName(), String.valueOf(exp.getType().getPrec()),
							String.valueOf(exp.getType().getScale()), exp
									.getParamMap(), exp
									.getSessionPropertiesMap());

					// A NO_MASKING field still gets its masking rule and its TDM__ entry, but no
					// out_ output binding.
					if (exp.getMaskingType() != MaskingTechniqueType.NO_MASKING) {
						FieldAccessExpression fae = new FieldAccessExpression(
								index++, "out_" + fb.getName());
						fae.setType(fb.getType());
						FieldBinding outFb = new FieldBinding(fb.getName(), new Expression[]{fae},fb.getType());
						dmoOutFieldBinding.add(outFb);
					}
							
			        // Every DATA_MASKING field, including NO_MASKING ones, maps its name to
			        // "TDM__" + name; the map keeps field order.
			        maskedPortFieldsMap.put(fb.getName(), "TDM__"+fb.getName());
			          
				}
			}
			// The session connections are updated only after all masking rules have been added to
			// the compiler.
			dataMaskTransformationCompiler.updateSessionConnections(session);

			// The port info XML is stored as the "Masking Rules" meta extension value of the
			// transformation.
			dmoTransformation.setMetaExtensionValue("Masking Rules",
					dmoTransformation.getPortinfo().getXml());

			// The expression gets three input groups: the pass-through fields, the masking outputs
			// bound back under the original field names, and the masked input fields linked a
			// second time under their TDM__ names.
			inputs = new Vector<InputSet>();

			// Expression Input
			fields = new Vector<TransformField>();
			pCols = new HashSet<String>();
			createTransformFields(expFB, expInRS.getFields(), fields, pCols,
					false);
			inputs.add(new InputSet(expInRS,
					PortPropagationContextFactory
							.getContextForIncludeCols(pCols
									.toArray(new String[pCols.size()]))));

			// Data Mask OP
			fields = new Vector<TransformField>();
			pCols = new HashSet<String>();
			createTransformFields(dmoOutFieldBinding, expInRS.getFields(),
					fields, pCols, false);
			inputs.add(new InputSet(
					dmoOS.getRowSets().get(0),
					PortPropagationContextFactory
							.getContextForIncludeCols(pCols
									.toArray(new String[pCols.size()]))));
			
			
			List<Field> unMaskedFields = new ArrayList<Field>();
			List<Field> outUnMaskedFields = new ArrayList<Field>();
			List<TransformField> outTransField = new ArrayList<TransformField>();
            for (Field f : inRS.getFields()) {
                if (maskedPortFieldsMap.keySet().contains(f.getName()))
                {   
                    unMaskedFields.add(f);
                }    
            }
            
            
            TranslatorUtils.createField(unMaskedFields, outUnMaskedFields, maskedPortFieldsMap);
            TranslatorUtils.createTransformationField(outTransField, outUnMaskedFields, null, null );    
          
                        
            PortLinkContext linkContext  =  TranslatorUtils.createPortLinkContext(unMaskedFields, outUnMaskedFields, maskedPortFieldsMap);
           inputs.add(new InputSet(inRS, linkContext ));

			String name = createTempName();
			OutputSet expressionOS = helper.expression(inputs,
					fields, name);
			
			
			
			// When cMaskContext is set, the returned OutputSet is replaced by one assembled
			// directly from the input groups' fields under the same name.
			if(MapgenGlobalConstants.cMaskContext)
			{
				expressionOS = buildExpressionOS(inputs,name);	
			}
			

			// Every TDM__ field of the result is registered as a cascade provider for the masking
			// unit's output vertex.
			updateCascadeProvider(dmOp.getDataMaskUnit().getOutputSourceVertex(), expressionOS);
			
			return expressionOS;
		case CDATAMASK:
			// The mapplet is the first one in the first folder read from the export file. It is
			// marked modified, its connections are updated, and it is added to the folder before
			// the child input is built.
			CustomDataMaskOperator customMappletOp = (CustomDataMaskOperator) op;
			/*
			 * Import the mapplet from its export file
			 */
			File exportFile = new File(customMappletOp.getMaskUnit().getMappletPath());
			MapFwkRetrieveContext retrieveContext = new MapFwkRetrieveContext(
					0,
					3, exportFile
							.getAbsolutePath());
			// If reading the export file throws one of the caught exceptions, the stack trace is
			// printed and the exception is rethrown.
			Mapplet mapplet = null;
			try {
				Repository repo = new Repository();
				repo.retrieveRepo(retrieveContext);
				
				repo.getAddedFolders();
				mapplet = repo.getAddedFolders().get(0).getMapplets().get(0);
				
				mapplet.setModified(true);
				
				ConnectionsUtil.updateMappletConnections(mapplet, session, customMappletOp.getMaskUnit()); 
				// register the mapplet in the folder
					folder.addMapplet(mapplet);

			} catch (MapFwkReaderException e) {

				e.printStackTrace();
				throw e;
			} catch (UnsupportedTransformationException e) {

				e.printStackTrace();
				throw e;
			} catch (UnsupportedSourceException e) {

				e.printStackTrace();
				throw e;
			} catch (UnsupportedTargetException e) {

				e.printStackTrace();
				throw e;
			}
			in = lookupOS(cache, customMappletOp.getChildren().get(0));
			inRS = in.getRowSets().get(0);
			// Custom mapplet input
			RowSet cinRS  = (RowSet) inRS.clone();
			RowSet expInRS1 = (RowSet) inRS.clone();
			cinRS.getFields().clear();
			expInRS1.getFields().clear();
			expFB = new ArrayList<FieldBinding>();
			// Only CUSTOM_MAPPLET fields of type INPUT, in any case, feed the mapplet.
			// CUSTOM_MAPPLET fields of other types go to neither list, and other fields go to the
			// expression list.
			for (FieldBinding fieldBinding : customMappletOp.getFields()) {
				
				Field f = inRS.getField(fieldBinding.getName());
				
				
				if (fieldBinding.getValues()[0].getExpcode() == Expcode.CUSTOM_MAPPLET){
					if(((CustomMappletExpression) fieldBinding.getValues()[0]).getFieldType()
							.equalsIgnoreCase("INPUT"))
						cinRS.getFields().add(f);
				}
				else {
					expInRS1.getFields().add(f);
					expFB.add(fieldBinding);
				}
			}
			

			// Maps each mapped input field name to its mapplet port name, so that the input row
			// set links into the mapplet by these names.
			Map<String, String> fieldMap = new LinkedHashMap<String, String>();
			List<FieldBinding> customInFB  = new ArrayList<FieldBinding>();
			for (FieldBinding fb : customMappletOp.getFields()) {
				// get the input fields of mapplet
				if (fb.getValues()[0].getExpcode() == Expcode.CUSTOM_MAPPLET) {
					CustomMappletExpression exp = (CustomMappletExpression) fb
							.getValues()[0];
					
					if(exp.getFieldType().equalsIgnoreCase("INPUT"))
					{
						fieldMap.put(exp.getMappedFieldName(),exp.getName());
						
						FieldBinding transformedFb = new FieldBinding(exp.getName(), null,fb.getType());
						customInFB.add(transformedFb);
					}	
				}
			}
			
			List<Field> linkedFields = new ArrayList<>();
			inputs = new Vector<InputSet>();
			TranslatorUtils.createField(customInFB, linkedFields, FieldType.TRANSFORM);
			linkContext  =  TranslatorUtils.createPortLinkContext(cinRS.getFields(), linkedFields, fieldMap);
			inputs.add(new InputSet(cinRS,linkContext));
			// Mapplet OutputSet

			OutputSet  mappletOS = helper.mapplet(mapplet, inputs, createTempName());

			// The map is reused for outputs, from mapplet port name to mapped field name.
			fieldMap.clear();
			// Get the output fields of the mapplet 
			List<FieldBinding> outTransformedFields = new ArrayList<FieldBinding>();
			for (FieldBinding fb : customMappletOp.getFields()) {
				if (fb.getValues()[0].getExpcode() == Expcode.CUSTOM_MAPPLET) {
					CustomMappletExpression exp = (CustomMappletExpression) fb
							.getValues()[0];
					if(exp.getFieldType().equalsIgnoreCase("OUTPUT"))
					{
						FieldBinding outFb = new FieldBinding(exp.getMappedFieldName(), null,fb.getType());
						outTransformedFields.add(outFb);
						fieldMap.put(exp.getName(), exp.getMappedFieldName());
					}	
				}
			}

			linkedFields = new ArrayList<>();
			List<FieldBinding> inRSFB = new ArrayList<FieldBinding>();
			inputs = new Vector<InputSet>();
			fields = new Vector<TransformField>();
			
			
			Map<String, String> inRSfieldMap = new LinkedHashMap<String, String>();
			// An input field that matches one of the mapplet's output bindings, by FieldBinding
			// equality, is renamed to TDM__ + its name and gets an explicit transform field. Other
			// fields pass under their own names, so the mapplet output can take the original name.
			for(Field f:inRS.getFields()){
				FieldBinding fb = PowerCenterUtils.createFB(f, f.getName());
				if(outTransformedFields.contains(fb)){
					inRSfieldMap.put(f.getName(),"TDM__"+f.getName());
					fb = PowerCenterUtils.createFB(f, "TDM__"+f.getName());
					fields.add(PowerCenterUtils.createTransformField(f, "TDM__"+f.getName(), null));
				}
				else{
					inRSfieldMap.put(f.getName(), f.getName());
					fb = PowerCenterUtils.createFB(f, f.getName());
				}
				inRSFB.add(fb);
			}
			TranslatorUtils.createField(inRSFB, linkedFields, FieldType.TRANSFORM);
			linkContext  =  TranslatorUtils.createPortLinkContext(inRS.getFields(), linkedFields, inRSfieldMap);
			inputs.add(new InputSet(inRS,linkContext));

			
			
			linkedFields = new ArrayList<>();
			fields = new Vector<TransformField>();
			TranslatorUtils.createField(outTransformedFields, linkedFields, FieldType.TRANSFORM );
			linkContext  =
					TranslatorUtils
					.createPortLinkContext(mappletOS.getRowSets().get(0).getFields(),
							linkedFields, fieldMap);
			// The mapplet's output ports link into the same expression under their mapped field
			// names, next to the renamed input fields.
			inputs.add(new InputSet(mappletOS.getRowSets().get(0),linkContext));
			
			expressionOS = helper.expression(inputs,
					fields, createTempName());
			
			updateCascadeProvider(customMappletOp.getMaskUnit().getOutputSourceVertex(), expressionOS);
			return expressionOS;
		case ADATAMASK:
			AdvanceDataMaskOperator dmaOp = (AdvanceDataMaskOperator) op;
			// Child 1 is optional; without it, no second row set list is passed and rowSet2 stays
			// null.
			OutputSet in1 = lookupOS(cache, dmaOp.getChildren().get(0));
			OutputSet in2 = null;
			if (dmaOp.getChildren().size() > 1)
				in2 = lookupOS(cache, dmaOp.getChildren().get(1));

			Map<String, String> fieldPortMap = new HashMap<String, String>();

			// Only the first bucket's driving nodes are read, mapping each node's first mapped
			// input port to its unique port name. An empty bucket set makes next() throw.
			for (DataMaskPortNode node : dmaOp.getBuckets().getBuckets()
					.iterator().next().getDrivingNodes()) {
				fieldPortMap.put(node.getPort().getMappedInputPorts().get(0),
						node.getPort().getUniqueName());
			}

			ArrayList<RowSet> rowSet1 = new ArrayList<RowSet>();
			ArrayList<RowSet> rowSet2 = null;
			
			rowSet1.add(in1.getRowSets().get(0));
			if(in2!=null)
			{
				rowSet2 = new ArrayList<RowSet>();
				rowSet2.add(in2.getRowSets().get(0));
			}
			
			OutputSet outSet = RuleGraphToAdvanceMaskingOperator.translate(
					session, mapping, helper, dmaOp.getBuckets(), rowSet1,
					rowSet2, dmaOp, fieldPortMap, ctx);
			
			updateCascadeProvider(dmaOp.getDataMaskUnit().getOutputSourceVertex(), outSet);
			return outSet;

		case CASCADE:
			CascadeDataMaskOperator cdmaOp = (CascadeDataMaskOperator) op;
			// The result of child 0 is not used. The call makes child 0 translated and cached,
			// with any provider entries it records, before the provider lookup below.
			lookupOS(cache, cdmaOp.getChildren().get(0));
			OutputSet consumerOS = lookupOS(cache, cdmaOp.getChildren().get(1));
			
			// The key uses the same vertex + ".FN::" + field format as updateCascadeProvider; a
			// missing key throws CaughtException naming the consumer field.
			String providerQualifiedFieldName = cdmaOp.getProviderSourceVertex().getQualifiedName()+".FN::"+cdmaOp.getProviderField().getName();
			
			Pair<Boolean, OutputSet> provider = candidateCascadeProviderMap.get(providerQualifiedFieldName);
			OutputSet providerOS = null;
			if(provider==null)
			{
				throw new CaughtException(ExceptionEnum.CascadeProviderNotFoundException, cdmaOp.getConsumerSourceVertex().toString()+"::Field."+cdmaOp.getConsumerField());
			}
			// The first consumer of a provider decides its form. A unique provider is used as is.
			// A non-unique one is aggregated on its TDM__ column, giving one row per value, and
			// the aggregator replaces the stored output so later consumers reuse it.
			if(provider.first==false)
			{
				// first consumer
				if(cdmaOp.isUnique())
				{
					providerOS = provider.second;
				}
				else
				// non-unique provider: aggregate on the masked provider field
				{
					Map<String, String> aggregatorPortMap = new HashMap<String, String>();
					aggregatorPortMap.put(cdmaOp.getProviderField().getName(),
							cdmaOp.getProviderField().getName());
					aggregatorPortMap.put("TDM__"+cdmaOp.getProviderField().getName(),
							"TDM__"+cdmaOp.getProviderField().getName());
					providerOS = TranslatorUtils.createAggregator((RowSet) provider.second.getRowSets().get(0), Arrays.asList("TDM__"+cdmaOp.getProviderField().getName()), helper, createTempName(),ctx,aggregatorPortMap);
					provider.second = providerOS;
				}
				provider.first = true;
			}else
			{
				providerOS = provider.second;
			}
			
			
			// now create the join based on consumer's key, provider's key 

			Map<String, String> consumerPortMap = new HashMap<String, String>();
			Map<String, String> providerPortMap = new HashMap<String, String>();
			

			String consumerJoinColumn = "";
			Field consumerField = null;
			// Consumer fields starting with TDM__ or out_ are not passed to the joiner. The
			// consumer field, matched by name in any case, is renamed __cin_ + name and becomes
			// the join column. The code after this loop needs exactly such a match.
			for(Field f:consumerOS.getRowSets().get(0).getFields()){
				if(f.getName().startsWith("TDM__")||f.getName().startsWith("out_"))
					continue;
				else{
					
					if(f.getName().equalsIgnoreCase(cdmaOp.getConsumerField().getName()))
					{
						consumerPortMap.put(f.getName(),"__cin_"+f.getName());
						consumerJoinColumn = "__cin_"+f.getName();
						consumerField = f;
					}else
					{
						consumerPortMap.put(f.getName(), f.getName());
							
					}
				}
			}
			
			
			String providerJoinColumn = "";
			
			// The provider's TDM__ field is its join column; when there are several, the last one
			// wins. Every other provider field is renamed to the consumer field's name, so it
			// arrives at the join carrying the provider's value.
			for (Field f : providerOS.getRowSets().get(0).getFields()) {
				if (f.getName().startsWith("TDM__")) {
					providerPortMap.put(f.getName(), f.getName());
					providerJoinColumn = f.getName();
				}
				else
					providerPortMap.put(f.getName(), cdmaOp.getConsumerField().getName());
			}
			
			
			// Both sides are sorted before the join: the provider on its TDM__ column, and the
			// consumer on its field's original name, since the __cin_ rename happens only at the
			// joiner.
			SortOperator providerSop = new SortOperator(); 
			FieldAccessExpression exp = new FieldAccessExpression(0, providerJoinColumn);
			providerSop.getSortExpressions().add(exp);
			providerOS = addSorter( providerOS, null, providerSop);
			
			
			SortOperator consumerSop = new SortOperator(); 
			exp = new FieldAccessExpression(0, consumerJoinColumn.split("__cin_")[1]);
			consumerSop.getSortExpressions().add(exp);
			consumerOS = addSorter( consumerOS, null, consumerSop);
			
			// Consumer rows are joined to provider rows where the consumer's original value,
			// __cin_X, equals the provider's TDM__ value.
			OutputSet resultOS = TranslatorUtils.createDetailOuterJoiner((RowSet) consumerOS.getRowSets().get(0),
					(RowSet) providerOS.getRowSets().get(0), consumerPortMap, providerPortMap,
					consumerJoinColumn+" = "+providerJoinColumn, createTempName(),helper,ctx, true);
			
			
			
			
			// Output the consumer field as iif(IsNull(TDM__m_consumerField), __cin_consumerField, TDM__m_consumerField)
			
			List<TransformField> expFields = new ArrayList<TransformField>();
			Map<String, String> fieldMap1 = new LinkedHashMap<String, String>();
			// The join output field carrying the consumer field's name, which holds the provider's
			// value, is renamed TDM__m_X; all other fields keep their names.
			for(Field f:resultOS.getRowSets().get(0).getFields())
			{
				if(f.getName().equalsIgnoreCase(consumerJoinColumn.split("__cin_")[1]))
				{
					fieldMap1.put(f.getName(),"TDM__m_"+f.getName());
				}
				else
					fieldMap1.put(f.getName(),f.getName());
				
			}
			
			// Map the provider's masked column to the consumer's masked column if it is not mapped yet.
			if(!fieldMap1.containsValue("TDM__"+cdmaOp.getConsumerField().getName()))
			{
				fieldMap1.put("TDM__"+cdmaOp.getProviderField().getName(), "TDM__"+cdmaOp.getConsumerField().getName());
			}
			
			List<Field> expFs = new ArrayList<>();
			TranslatorUtils.createField(resultOS.getRowSets().get(0).getFields(), expFs, fieldMap1);
			
			linkContext  = 
					TranslatorUtils
					.createPortLinkContext(resultOS.getRowSets().get(0).getFields(),
							expFs, fieldMap1);
			
			
			TranslatorUtils.createTransformationField(expFields, expFs, null, PortType.OUTPUT );
			
			// Transform fields already hold a transformation type name; a source field's type is
			// converted first.
			String datatype = null;
			if(consumerField.getFieldType()==FieldType.TRANSFORM)
			{
				datatype = consumerField.getDataType();
			}else
			{
				datatype= PowerCenterUtils.getPCType(consumerField.getDataType()).getName();	
			}
			
			
			// Rows with a provider match take the provider's value, and unmatched rows keep their
			// own. For example, consumer value 42 with provider TDM__=42 and X=97 gives X=97,
			// while an unmatched 43 has a null TDM__m_X and stays 43.
			TransformField tf = new TransformField(consumerJoinColumn.split("__cin_")[1], datatype, consumerField.getPrecision(), consumerField.getScale(), "iif(IsNull(TDM__m_"+consumerField.getName()+"), __cin_"+consumerField.getName()+", "+"TDM__"+"m_"+consumerField.getName()+")");
			expFields.add(tf);
			
			List<InputSet> inSets = new ArrayList<InputSet>();
			inSets.add(new InputSet(resultOS.getRowSets().get(0),linkContext));
			
			
			resultOS = helper.expression(inSets, expFields, createTempName());
			
			
			// TDM__ fields in the result are registered under the consumer vertex, so a later
			// cascade can use this consumer as its provider.
			updateCascadeProvider(cdmaOp.getConsumerSourceVertex(), resultOS);
			return resultOS;
		// A reset sequence starting at 0 is renamed from NEXTVAL to TDM_BATCH_NO. An expression
		// with no new fields then combines it with every port of child 0.
		case SEQUENCE:
			SequenceOperator sequenceOperator = (SequenceOperator) op;
			OutputSet inOs = lookupOS(cache, sequenceOperator.getChildren().get(0));
			props = new TransformationProperties();
			props.setProperty("Reset", "YES");
			props.setProperty("Increment By", "1");
			props.setProperty("Start Value", "0");

			OutputSet seqOutSet = helper.sequenceGenerator(createTempName(), props);
			List<InputSet> inputSets = new ArrayList<InputSet>();
			fieldMap = new LinkedHashMap<String, String>();
			expFs = new ArrayList<>();
			fieldMap.put("NEXTVAL", "TDM_BATCH_NO");
			TranslatorUtils.createField(seqOutSet.getRowSets().get(0)
					.getFields(), expFs, fieldMap);
			linkContext = TranslatorUtils.createPortLinkContext(seqOutSet
					.getRowSets().get(0).getFields(), expFs, fieldMap);
			InputSet seqGenInput = new InputSet(seqOutSet.getRowSets().get(0),
					linkContext);
			inputSets.add(seqGenInput);

			inputSets.add(new InputSet(inOs.getRowSets().get(0)));

			return helper.expression(inputSets, new ArrayList<TransformField>(),
					createTempName());
		case SQLOP:
			SQLOperator sqlOperator = (SQLOperator) op;
			inOs = lookupOS(cache, sqlOperator.getChildren().get(0));

			/*
			 * 1.) Create the SQL transformation.
			 * 
			 * 2.) Create its connection info and set it in the session.
			 * 
			 * 3.) Add the transformation to the mapping.
			 */
			props = new TransformationProperties();

			props.setProperty("Transformation Scope", "Row");
			props.setProperty("Sql Query", sqlOperator.getSqlQuery());
			props.setProperty("Generate Transaction", "false");
			props.setProperty("Update Strategy Transformation",
					"false");

			SourceTargetType dbType = DataSourceType.getSourceTargetType(sqlOperator.getDataSourceType());

			String sqlTransformationName = createTempName();

			// Create a list of Input fields...
			inputSets = new ArrayList<InputSet>();

			InputSet inSet = new InputSet(inOs.getRowSets().get(0),
					PortPropagationContextFactory.getContextForAllIncludeCols(),
					PortLinkContextFactory.getPortLinkContextByName());
			inputSets.add(inSet);

			// Get all the fields from the inset for creating output fields ...
			List<TransformField> transformFields = inSet.getOutputFields();

			// Each input port is marked with SQLT_PORT_ATTRIBUTE 2 and a native type derived from
			// the operator's data source type before the transformation is constructed.
			for (TransformField transformField : transformFields) {
				transformField.getField().setAttributeValues(
						"SQLT_PORT_ATTRIBUTE", new Integer(2));
				Type type = PowerCenterUtils.getPCType(transformField.getField()
						.getDataType());
				String nativeType = PowerCenterUtils.getNativeType(
						sqlOperator.getDataSourceType(), type);
				transformField.getField().setAttributeValues(
						"SQLT_PORT_NATIVE_TYPE", nativeType);
			}

			SQLTransformation sqlT = new SQLTransformation(sqlTransformationName,
					sqlTransformationName, sqlTransformationName,
					sqlTransformationName, mapping, inputSets,
					transformFields, true, dbType, true, false, props);

			sqlT.setSQLQuery(sqlOperator.getSqlQuery());

			new SQLTransformationDecorator().jmfFix(sqlT);

			// The SQL transformation's connection is registered on the session by the operator's
			// connection name.
			ConnectionInfo info = ConnectionsUtil.createSQLTransformationConnection(
					sqlOperator.getConnectionName(), dbType.name(), false);

			session.addConnectionInfoObject(sqlT, info);

			// Attach the transformation to the mapping...
			if (mapping != null) {
				mapping.addTransformation(sqlT);
			}
			
			OutputSet sqlOutputSet = sqlT.apply();
			new SQLTransformationDecorator().jmfFix(sqlT);
			return sqlOutputSet;
		case VIEWOP:
			ViewOperator viewOperator = (ViewOperator) op;
			Datasource source = viewOperator.getSource();
			return SQF.createSourceQualifier(source, viewOperator);

		// imsSrcOpsToOSMap gives each multi-group operator a single source qualifier per instance,
		// even when lookupOS is called with a fresh cache.
		case MULTIGROUPSOURCE:
			MultiGroupSourceOperator imsSrcOp = (MultiGroupSourceOperator) op;
			if (imsSrcOpsToOSMap.containsKey(imsSrcOp)) {
				return imsSrcOpsToOSMap.get(imsSrcOp);
			}
			sBase = imsSrcOp.getSource();
			OutputSet imsOS = SQF.createSourceQualifier(sBase, imsSrcOp);
			imsSrcOpsToOSMap.put(imsSrcOp, imsOS);
			return imsOS;

		// Any opcode not handled above throws IllegalArgumentException.
		default:
			throw new IllegalArgumentException("Unknown opcode " + op.getOpcode()
					+ " encountered");
		}
	}

	/**
	 * Concatenates the fields of every input set's output row set, in input order, into one row
	 * set with the given name. The group name is the last non-null group name among the inputs.
	 */
	private OutputSet buildExpressionOS(Vector<InputSet> inputSets, String name) {
		
		OutputSet outSet = new OutputSet();
		Iterator<InputSet> iter = inputSets.iterator();
		List<RowSet> rSet = new ArrayList<RowSet>();
		
		RowSet rowSet = new RowSet();
		rowSet.setName(name);
		rowSet.setBusinessName(name);
		rowSet.setInstanceType(3);
		while(iter.hasNext())
		{
			
			
			InputSet inSet = iter.next();
			RowSet temp = inSet.getOutRowSet();
			Iterator<Field> rowIter = temp.getFields().iterator();
			while(rowIter.hasNext())
			{
				rowSet.addField(rowIter.next());	
			}
			
			if(temp.getGroupName()!=null)
			rowSet.setGroupName(temp.getGroupName());	
		}
		rSet.add(rowSet);
		
		outSet.setRowSets(rSet);
		return outSet;
	}

	/**
	 * Returns the outputs bound to a field access on child i, as input/output transform ports. For
	 * example, with i = 0 and outputs A from child 0, B from child 1 and C from a constant, only A
	 * is returned.
	 */
	private List<Field> getFieldList(List<FieldBinding> fbList, int i) {
		List<Field> result = new ArrayList<Field>();
		for (FieldBinding fb : fbList) {
			Expression e = fb.getValues()[0];
			if (e.getExpcode() == Expcode.FIELD_ACCESS
					&& ((FieldAccessExpression) e).getChildIndex() == i) {
				result.add(new Field(fb.getName(), fb.getName(), fb.getName(),
						PowerCenterUtils.getTypeStr(fb.getType().getBaseType()),
						PowerCenterUtils.getPrecisionStr(fb.getType()),
						PowerCenterUtils.getScaleStr(fb.getType()),
						FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM, false,
						PortType.INPUT_OUTPUT));
			}
		}
		return result;
	}

	/**
	 * Changes the types of the bindings in fbList in place. Both sides of each condition must be
	 * field accesses, because of the casts. A failure to find a maximal type is printed and
	 * rethrown.
	 */
	private void updateDataTypeForJoinColumns(JoinOperator joinOp,
			List<FieldBinding> fbList) throws SystemException {
		FieldBinding fb1, fb2;
		for (Expression[] cond : joinOp.getJoinConditions()) {
			fb1 = PowerCenterUtils.findFieldBinding(fbList,
					(FieldAccessExpression) cond[0]);
			fb2 = PowerCenterUtils.findFieldBinding(fbList,
					(FieldAccessExpression) cond[1]);
			try {
				QualifiedType maxQualifiedType = QualifiedType.maximalType(fb1
						.getType(), fb2.getType());
				fb1.setType(maxQualifiedType);
				fb2.setType(maxQualifiedType);
			} catch (SystemException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
	}

	/**
	 * Sorts ascending on every expression. With cols null, every column propagates and inRS's
	 * field list is rebuilt keeping the first field of each name; for example [ID, NAME, ID]
	 * becomes [ID, NAME]. Otherwise only the sort columns and cols propagate.
	 */
	private OutputSet addSorter(OutputSet in, Set<String> cols, SortOperator sOp)
			throws InvalidTransformationException {

		RowSet inRS = in.getRowSets().get(0);
		List<Expression> sortExpressions = sOp.getSortExpressions();
		String[] sortPorts = new String[sortExpressions.size()];
		Set<String> pCols = new HashSet<String>();
		boolean[] asc = new boolean[sortExpressions.size()];
		for (int i = 0; i < sortExpressions.size(); i++) {
			Expression e = sortExpressions.get(i);
			sortPorts[i] = PowerCenterUtils.createExpression(e,
					inRS.getFields(), pCols);
			asc[i] = true; // always ascending
		}

		PortPropagationContext propCtx = null;
		if (cols == null)
		{
			// propagate all columns, dropping fields with duplicate names
			propCtx = PortPropagationContextFactory
					.getContextForAllIncludeCols();
			RowSet tempRS = (RowSet) inRS.clone();
			inRS.getFields().clear();
			List<String> fieldName = new ArrayList<String>();
			for (Field f : tempRS.getFields()) {
				if (fieldName.contains(f.getName())) {
					continue;
				}
				fieldName.add(f.getName());
				inRS.getFields().add(f);
			}
			
		} else {
			pCols.addAll(cols);
			propCtx = PortPropagationContextFactory.getContextForIncludeCols(pCols
					.toArray(new String[pCols.size()]));
		}

		TransformationProperties props = new TransformationProperties();
		props
				.setProperty(
						"Sorter Cache Size",
						ctx.getMappingTuningParametersProvider().getSorterCacheSize(
								sOp));
		return helper.sorter(new InputSet(inRS, propCtx), sortPorts,
				asc, createTempName(), new Vector<>(), props);
	}

	/**
	 * Returns in unchanged; callers' sorter placement depends on this.
	 */
	private OutputSet introduceSorterIfRequired(OutputSet in, Set<String> cols,
			EquivalenceClassReference ecr) throws InvalidTransformationException {
		return in;
	}

	/**
	 * Builds one sort per join side from the join conditions and returns the two inputs as [left,
	 * right]. A side is left as given when its selected operator is a SORT that is either in srMap
	 * or already sorts on exactly these expressions, compared with List.equals.
	 */
	private List<OutputSet> introduceSorterForJoiner(JoinOperator jOp,
			OutputSet lOS, OutputSet rOS, Set<String> cols)
			throws InvalidTransformationException {
		List<OutputSet> outSets = new ArrayList<OutputSet>();
		EquivalenceClassReference lECR = jOp.getChildren().get(0);
		EquivalenceClassReference rECR = jOp.getChildren().get(1);
		EquivalenceClass lEC = lECR.getEquivalenceClass();
		Operator lChild = lEC.getOperators().get(
				opSelector.getSelection(lEC));
		EquivalenceClass rEC = rECR.getEquivalenceClass();
		Operator rChild = rEC.getOperators().get(
				opSelector.getSelection(rEC));
		SortOperator lSortOp = new SortOperator(null);
		SortOperator rSortOp = new SortOperator(null);
		for (Expression[] cond : jOp.getJoinConditions()) {
			// The right side's field accesses are rebased to child index 0, because its sorter
			// sees only that child's rows.
			lSortOp.getSortExpressions().add(cond[0].copy());
			// the right side's field accesses are rebased to child index 0
			rSortOp.getSortExpressions().add(
					cond[1].copy(new HashMap<String, Expression>(),
							new ExpressionCopier() {

								@Override
								public Expression copy(Map<String, Expression> substitution,
										Expression expr) {
									if (expr.getExpcode() == Expcode.FIELD_ACCESS) {
										return new FieldAccessExpression(0,
												((FieldAccessExpression) expr)
														.getFieldName());
									} else
										return expr.copy();
								}
								
							}));
		}
		if (lChild.getOpcode() == Opcode.SORT
				&& ((srMap != null && srMap.containsKey(lChild)) || ((SortOperator) lChild)
						.getSortExpressions().equals(
								lSortOp.getSortExpressions())))
			outSets.add(lOS);
		else
			outSets.add(addSorter(lOS, cols, lSortOp));

		if (rChild.getOpcode() == Opcode.SORT
				&& ((srMap != null && srMap.containsKey(rChild)) || ((SortOperator) rChild)
						.getSortExpressions().equals(
								rSortOp.getSortExpressions())))
			outSets.add(rOS);
		else
			outSets.add(addSorter(rOS, cols, rSortOp));

		return outSets;
	}
	
	
	/**
	 * Registers every field whose name starts with TDM__ under the vertex's qualified name +
	 * ".FN::" + the text after TDM__; for example TDM__SSN gives the key vertex.FN::SSN. The flag
	 * is reset to false, which overwrites any earlier entry for that key.
	 */
	private void updateCascadeProvider(SourceVertex providerSourceVertex, OutputSet os) {
		for (Field f : os.getRowSets().get(0).getFields())
		{
			if (f.getName().startsWith("TDM__"))
			{
				candidateCascadeProviderMap.put(providerSourceVertex.getQualifiedName()+".FN::"+f.getName().split("TDM__")[1], new Pair<Boolean, OutputSet>(false, os));
			}
		}
			
	}
	
	
	/**
	 * Makes the same selection that lookupOS uses, so the computed fields match the operator that
	 * was actually translated.
	 */
	private Operator getOperator(EquivalenceClassReference ecr) {
		EquivalenceClass ec = ecr.getEquivalenceClass();
		return ec.getOperators().get(opSelector.getSelection(ec));
	}

	private String[] getFieldNamesAsArray(List<FieldBinding> fields) {
		String[] sArr = new String[fields.size()];
		for (int i = 0; i < sArr.length; i++)
			sArr[i] = fields.get(i).getName();
		return sArr;
	}

	/**
	 * Method to determine if this task has an SAP source defined.
	 * 
	 * @return is SAP Source
	 */
	public boolean hasSAPSource() {
		return SQF.hasSAP();
	}

	/**
	 * Returns the field itself, so changes made through the returned list also change srcOper.
	 */
	public List<SourceOperator> getSourceOperator() {
		return srcOper;
	}

	/** Installs ABAP programs for SAP sources when the target repository is older than 9.1. */
	@SuppressWarnings("deprecation")
	public void installABAPProgram(Repository rep) throws Exception {
		// Only the sources recorded by the SOURCE case are checked. A source qualifies when it is
		// a plain DATASOURCE with the SAP_R3 connection type, and its credentials and connect
		// string come from the source operator's parameters.
		for (SourceOperator srcOp : getSourceOperator()) {
			Datasource base = srcOp.getSource();
			if (base.getSourceKind() == AbstractSource.SourceKind.DATASOURCE
					&& base.getConnectionType() == DataSourceType.SAP_R3) {
				if (ctx.getTargetRepository().getPowerCenterVersion()
						.compareTo(PowerCenterVersion.kNinePointOne) < 0) {
					logger.debug("Installing ABAP Program.");
					ABAPProgram prog = new ABAPProgram();
					prog.setUsername(srcOp.getSrcParameters("SAPName"));
					prog.setPassword(srcOp.getSrcParameters("SAPPassword"));
					prog.setClient(srcOp.getSrcParameters("SAPClient"));
					prog.setLanguage(srcOp.getSrcParameters("SAPLang"));
					prog.setConnectString(srcOp.getSrcParameters("SAPConnectString"));
					prog.setOutputFileLocation("");
					prog.setDevelopmentClass("");
					prog.setMappingName(mappingName);
					prog.setFolderName(folderName);
					rep.installABAPProgram(prog, "stream");					
				} else {
					logger
							.warn("Cannot install ABAP Program because target repository version "
									+ ctx.getTargetRepository()
											.getPowerCenterVersion().toString()
									+ "  is less than 9.1");
				}
			}
		}
	}

	/**
	 * The names are NAME_ + the next value of the shared static counter, unique until
	 * refreshAtomicCounter resets it.
	 */
	private String createTempName() {
		return "NAME_" + counter.getAndIncrement();
	}

	/**
	 * Appends a transform field for each binding that needs a new port and skips pass-through
	 * bindings. cols collects every input column the bindings reference.
	 */
	private Vector<TransformField> createTransformFields(
			List<FieldBinding> opFields, List<Field> inFields,
			Vector<TransformField> tFields, Set<String> cols,
			boolean switchNumTypes) {
		for (FieldBinding fb : opFields) {
			TransformField f = createTransformField(fb, inFields, cols);
			if (f == null)
				continue;
			tFields.add(f);
		}
		return tFields;
	}

	/**
	 * The expression is translated first, which adds the columns it reads to cols. When cols then
	 * holds the output's converted name, for example because the binding reads an input column of
	 * that same name, no port is created and null is returned.
	 */
	private TransformField createTransformField(FieldBinding fb,
			List<Field> inFields, Set<String> cols) {
		String infaExpr = PowerCenterUtils.createExpression(fb.getValues()[0],
				inFields, cols);
		if (cols.contains(PowerCenterUtils.createFieldName(fb.getName())))
			return null; // already added
		QualifiedType qType = fb.getType();
		TransformField f = new TransformField(PowerCenterUtils.createFieldName(fb
				.getName()), PowerCenterUtils.getTypeStr(qType.getBaseType()),
				PowerCenterUtils.getPrecisionStr(qType), PowerCenterUtils
						.getScaleStr(qType), infaExpr);
		return f;
	}

	/**
	 * Resets the static counter, so generated names restart at NAME_0 for every instance.
	 */
	public static void refreshAtomicCounter() {
		counter.set(0);
	}
}
