/*
 * Compiles a masking rule graph, a DataMaskBucket holding ordered DataMaskPortBuckets, into a
 * chain of expression, data-mask, joiner, sequence and aggregator transformations built through
 * TransformHelper, and returns the output set of the last one. translate fills one instance,
 * builds a master row set that carries every source column, walks the buckets in order and
 * dispatches on each bucket's type, then joins all OUTPUT ports and master columns in a closing
 * expression. The instance maps record, for each built field, its name, the bucket that built it
 * and that bucket's output set. Later buckets use them to find their upstream row sets, so a
 * bucket's inputs must be built before the bucket itself. Transformation names come from a static
 * counter shared by every instance.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.AdvanceDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.DataMaskTransformationCompiler;
import com.valmeto.ilm.tdms.mapgen.context.MappingGenerationContext;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskBucket;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskPortBucket;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskPortBucket.TYPE;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskPortNode;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.InputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.OutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.VariableDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.powercenter.sdk.mapfwk.core.DataMaskTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.InputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.Mapping;
import com.valmeto.powercenter.sdk.mapfwk.core.OutputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.PortType;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformField;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformGroup;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformHelper;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformationProperties;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidInputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidTransformationException;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortPropagationContextFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RuleGraphToAdvanceMaskingOperator {

	/**
	 * Field name to the field of the transformation that produced it, filled by putAllInFieldMap
	 * and by the joiner branch of translate; a later field with the same name replaces the earlier
	 * one, so lookups resolve to the most recent producer.
	 */
	Map<String, Field> inFieldsMap = new LinkedHashMap<String, Field>();
	Map<String, Field> outFieldsMap = new LinkedHashMap<String, Field>();
	/**
	 * Bucket to its latest output set; a second build for the same bucket replaces the entry, as
	 * createDataMask does when it first merges inputs through an expression and then stores the
	 * mask output.
	 */
	Map<DataMaskPortBucket, OutputSet> bucketOutputSetMap = new LinkedHashMap<DataMaskPortBucket, OutputSet>();
	/**
	 * Field to the bucket that built it; createFieldPortMap reads the bucket type to choose the
	 * out_ link prefix, and updateInputRowSets uses the bucket to reach its output row sets.
	 */
	Map<Field, DataMaskPortBucket> inFieldsBucketMap = new LinkedHashMap<Field, DataMaskPortBucket>();;
	/**
	 * Creates each transformation; the three fields below give the session whose connections are
	 * updated, the mapping used to look a mask transformation up by name, and the operator that
	 * supplies the code page and data mask unit.
	 */
	private TransformHelper helper;
	private Session session;
	private Mapping mapping;
	private AdvanceDataMaskOperator dOp;

	/**
	 * Static, so numbering continues across every translator and translate call in the process and
	 * is never reset here.
	 */
	private static int index = 1;

	/**
	 * Translates the buckets of the masking rule graph into transformations
	 * and returns the output set of the final expression.
	 * 
	 * @throws SystemException
	 */
	public static OutputSet translate(Session session, Mapping mapping,
			TransformHelper helper, DataMaskBucket buckets,
			List<RowSet> in1RowSets, List<RowSet> in2RowSets,
			AdvanceDataMaskOperator dOp, Map<String, String> fieldPortMap,
			MappingGenerationContext ctx) throws InvalidTransformationException,
			InvalidInputException, SystemException {

		// A fresh instance per call keeps the three lookup maps separate for each rule graph; only
		// the name counter is shared.
		RuleGraphToAdvanceMaskingOperator translator = new RuleGraphToAdvanceMaskingOperator();
		translator.helper = helper;
		translator.session = session;
		translator.mapping = mapping;
		translator.dOp = dOp;

		// masterFieldsMap maps a rule-graph port name to the source column it carries, so the
		// closing expression can pass every source column through; masterRS is the row set those
		// ports are read from.
		List<RowSet> inRowSets = null;
		Map<String, String> masterFieldsMap = new LinkedHashMap<String, String>();
		RowSet masterRS = null;

		// Single input: each source column not consumed by a rule port gets a pass-through
		// variable port TDM__<name> on the first bucket. E.g. columns ID and NAME with
		// fieldPortMap {NAME=p1} give port TDM__ID, masterFieldsMap {TDM__ID=ID, p1=NAME}, and
		// fieldPortMap gains ID=TDM__ID.
		if (in2RowSets == null) {
			inRowSets = in1RowSets;
			for (Field f : in1RowSets.get(0).getFields()) {
				if (!fieldPortMap.keySet().contains(f.getName())) {
					masterFieldsMap.put("TDM__" + f.getName(), f.getName());
					DataPort port = new VariableDataPort("TDM__" + f.getName(),
							"", PowerCenterUtils.getPCType(f.getDataType())
									.getName(), f.getPrecision(), f.getScale());
					DataMaskPortNode node = new DataMaskPortNode(port, false);
					// The first bucket of the graph receives the pass-through ports; getBuckets()
					// must not be empty or next() throws.
					buckets.getBuckets().iterator()
							.next().getDrivingNodes().add(node);
					fieldPortMap.put(f.getName(), "TDM__" + f.getName());
				} else {
					// A column already linked to a rule port is recorded under that port's name so
					// it still reaches the closing expression.
					masterFieldsMap.put(fieldPortMap.get(f.getName()),
							f.getName());
				}
			}
		} else {
			// Two inputs: the caller's map is replaced by one built from the first bucket's
			// driving ports, each mapped to itself, because after the join the row set already
			// uses port names.
			fieldPortMap = new LinkedHashMap<String, String>();
			Map<String, String> fieldPortMap1 = new LinkedHashMap<String, String>();
			Map<String, String> fieldPortMap2 = new LinkedHashMap<String, String>();

			// One pass-through expression per input; each input port of the first bucket goes to
			// one of them.
			DataMaskPortBucket input1ExpBucket = new DataMaskPortBucket(
					DataMaskPortBucket.TYPE.EXPRESSION);
			DataMaskPortBucket input2ExpBucket = new DataMaskPortBucket(
					DataMaskPortBucket.TYPE.EXPRESSION);

			for (DataMaskPortNode inNode : buckets
					.getBuckets().iterator().next().getDrivingNodes()) {
				// The cast requires these driving nodes to be input ports. A port whose source
				// vertex equals the unit's output source vertex belongs to input 1, any other to
				// input 2; each side's map links the port's first mapped input column to the
				// port's unique name.
				if (((InputDataPort) inNode.getPort()).getSourceVertex().equals(
						dOp.getDataMaskUnit().getOutputSourceVertex())) {
					input1ExpBucket.getInputPortNodes().add(inNode);
					fieldPortMap1.put(inNode.getPort().getMappedInputPorts()
							.get(0), inNode.getPort().getUniqueName());
				} else {
					input2ExpBucket.getInputPortNodes().add(inNode);
					fieldPortMap2.put(inNode.getPort().getMappedInputPorts()
							.get(0), inNode.getPort().getUniqueName());
				}
				fieldPortMap.put(inNode.getPort().getUniqueName(), inNode
						.getPort().getUniqueName());
			}

			// Input 1 columns not used by a rule get TDM__ pass-through ports as in the
			// single-input case; getPCDataTypeForField keeps a transform field's type as it is.
			// Unused input 2 columns are not carried.
			for (Field f : in1RowSets.get(0).getFields()) {
				if (!fieldPortMap1.keySet().contains(f.getName())) {
					masterFieldsMap.put("TDM__" + f.getName(), f.getName());
					DataPort port = new VariableDataPort("TDM__" + f.getName(),
							"", translator.getPCDataTypeForField(f),
							f.getPrecision(), f.getScale());
					DataMaskPortNode node = new DataMaskPortNode(port, false);
					input1ExpBucket.getInputPortNodes().add(node);
					fieldPortMap1.put(f.getName(), "TDM__" + f.getName());
				} else {
					masterFieldsMap.put(fieldPortMap1.get(f.getName()),
							f.getName());
				}
			}

			// NEXTVAL comes from the sequence generator inserted into the input 1 expression below
			// and is carried to the closing expression and the final aggregation.
			masterFieldsMap.put("NEXTVAL", "NEXTVAL");

			// insertSQG is true only here, so only input 1 rows are numbered; the call also adds
			// NEXTVAL to fieldPortMap1, so it is among the input 1 ports given to the joiner. No
			// computed fields are created, only linked ports.
			OutputSet input1ExOS = translator.createExpression(input1ExpBucket,
					in1RowSets, fieldPortMap1, true, false);
			OutputSet input2ExOS = translator.createExpression(input2ExpBucket,
					in2RowSets, fieldPortMap2, false, false);

			// The two pass-through expressions are joined on the unit's join condition, each side
			// named by the port names from its own map.
			OutputSet os = TranslatorUtils.createDetailOuterJoiner(
					(RowSet) input1ExOS.getRowSets().get(0),
					(RowSet) input2ExOS.getRowSets().get(0),
					new LinkedHashSet<String>(fieldPortMap1.values()),
					new LinkedHashSet<String>(fieldPortMap2.values()), dOp
							.getDataMaskUnit().getJoinCondition(),
					translator.createTempName(), helper, ctx);

			// The joiner output becomes the master row set and the sole input row set for later
			// buckets.
			masterRS = (RowSet) os.getRowSets().get(0);
			inRowSets = os.getRowSets();

			// Every joiner field, NEXTVAL included, is registered under a synthetic EXPRESSION
			// bucket whose output set is the joiner, so later lookups by port name resolve to the
			// joiner.
			DataMaskPortBucket inBucket = new DataMaskPortBucket(
					DataMaskPortBucket.TYPE.EXPRESSION);

			for (Field f : inRowSets.get(0).getFields()) {
				translator.inFieldsMap.put(f.getName(), f);
				translator.inFieldsBucketMap.put(f, inBucket);
				translator.bucketOutputSetMap.put(inBucket, os);
			}

		}

		// Buckets are handled in the iteration order of getBuckets(); each one resolves its inputs
		// from the maps right away, so every producing bucket must come earlier.
		for (DataMaskPortBucket bucket : buckets.getBuckets()) {
			switch (bucket.getType()) {

			// Only the single-input path builds the INPUT bucket's expression; its output becomes
			// the master row set. With two inputs the joiner already fills that role.
			case INPUT:
				if (in2RowSets == null) {
					masterRS = (RowSet) translator.createExpression(bucket,
							inRowSets, fieldPortMap, false).getRowSets().get(0);

					for (Field f : masterRS.getFields()) {
						if (f.getName().startsWith("TDM__")) {
							translator.inFieldsMap.put("TDM__" + f.getName(), f);
							translator.inFieldsBucketMap.put(f, bucket);
						}
					}
				}

				break;

			// A multimap is used because one upstream field can feed several masked ports, e.g.
			// SSN linked to both SSN_A and SSN_B, which a one-to-one map cannot hold.
			case DATAMASK:
				inRowSets = new ArrayList<RowSet>();
				LinkedHashMap<String, List<String>> fieldPortMultiMap = new LinkedHashMap<String, List<String>>();
				translator.createInputRowSets(bucket, inRowSets);
				translator.createFieldPortMultiMap(bucket, fieldPortMultiMap);
				
				translator.createDataMaskMultiport(bucket, inRowSets,
						fieldPortMultiMap);

				break;

			// Each EXPRESSION bucket gets new row-set and link lists drawn only from the buckets
			// that produced its input ports.
			case EXPRESSION:
				inRowSets = new ArrayList<RowSet>();
				fieldPortMap = new LinkedHashMap<String, String>();

				translator.createInputRowSets(bucket, inRowSets);
				translator.createFieldPortMap(bucket, fieldPortMap);
				translator.createExpression(bucket, inRowSets, fieldPortMap,
						false);

				break;

			// A CONDITION bucket becomes an input expression, one mask per conditional port and an
			// output expression that picks among the masked values.
			case CONDITION:
				inRowSets = new ArrayList<RowSet>();
				fieldPortMap = new LinkedHashMap<String, String>();

				translator.createInputRowSets(bucket, inRowSets);
				translator.createFieldPortMap(bucket, fieldPortMap);

				translator.createConditionUsingExpression(bucket, inRowSets,
						fieldPortMap);
			}
		}

		// Closing stage: every bucket with an OUTPUT port contributes its row set once, and one
		// expression renames those ports to their mapped output names alongside the master
		// columns.
		List<RowSet> outputRS = new ArrayList<RowSet>();
		Map<String, String> outFMap = new LinkedHashMap<String, String>();
		DataMaskPortBucket tempOutBucket = new DataMaskPortBucket(
				DataMaskPortBucket.TYPE.EXPRESSION);

		for (DataMaskPortBucket bucket : buckets.getBuckets()) {
			for (DataMaskPortNode pNode : bucket.getOutputPortNodes()) {

				// Only ports typed OUTPUT reach the final result; intermediate ports stay inside
				// their own transformations.
				if (pNode.getPort().getDataMaskPortType() != DataMaskPortType.OUTPUT) {
					continue;
				}

				// The bucket must already have an output set from the loop above; the list check
				// keeps a row set from being added twice when a bucket has several output ports.
				if (!outputRS.contains(translator.bucketOutputSetMap.get(bucket)
						.getRowSets().get(0))) {
					outputRS.add((RowSet) translator.bucketOutputSetMap.get(
							bucket).getRowSets().get(0));
				}

				// Mask transformations expose masked values as out_<port>, the same prefix
				// createFieldPortMap uses, so links from a DATAMASK bucket must start with it.
				String out_ = "";
				if (bucket.getType() == TYPE.DATAMASK) {
					out_ = "out_";
				}

				// E.g. a DATAMASK port SSN mapped to output SSN_OUT adds out_SSN -> SSN_OUT; an
				// expression port TOTAL mapped to TOTAL adds TOTAL -> TOTAL.
				outFMap.put(out_ + pNode.getPort().getName(),
						((OutputDataPort) pNode.getPort()).getMappedOutputPort());

				QualifiedType qType = pNode.getPort().getQualifiedType();
				String dataType = PowerCenterUtils.getTypeStr(qType
						.getBaseType());
				String precision = PowerCenterUtils.getPrecisionStr(qType);
				String scale = PowerCenterUtils.getScaleStr(qType);
				// Each output becomes an input node of the closing bucket, named after its mapped
				// output port with no expression, so it only carries the linked value.
				VariableDataPort vDataPort = new VariableDataPort(
						((OutputDataPort) pNode.getPort())
								.getMappedOutputPort(), null, dataType,
						precision, scale);
				tempOutBucket.getInputPortNodes().add(
						new DataMaskPortNode(vDataPort, false));
			}
		}

		// Every master column is passed through; if its name equals an output port name it is
		// renamed TDM__<name>, e.g. a masked output NAME leaves the original column as TDM__NAME
		// so both fields exist.
		for (String portName : masterFieldsMap.keySet()) {
			String outPortName = masterFieldsMap.get(portName);
			if (outFMap.values().contains(outPortName)) {
				outPortName = "TDM__" + outPortName;
			}

			// Each master port name must be present in inFieldsMap, otherwise f is null and the
			// next call throws; the joiner branch or the INPUT expression registers them.
			Field f = translator.inFieldsMap.get(portName);
			DataPort port = new VariableDataPort(outPortName, "",
					f.getDataType(), f.getPrecision(), f.getScale());

			DataMaskPortNode node = new DataMaskPortNode(port, false);
			tempOutBucket.getInputPortNodes().add(node);
			outFMap.put(portName, outPortName);
		}

		outFMap.put("NEXTVAL", "NEXTVAL");
		// The master row set is added last, after the row sets of the output buckets.
		outputRS.add(masterRS);

		OutputSet result = translator.createExpression(tempOutBucket,
				outputRS, outFMap, false);

		// With two inputs, grouping the closing expression by NEXTVAL, the number given to each
		// input 1 row, leaves one row per NEXTVAL value.
		if (in2RowSets != null) {
			result = TranslatorUtils.createAggregator(
					(RowSet) result.getRowSets().get(0),
					Arrays.asList(new String[] { "NEXTVAL" }), helper,
					translator.createTempName(), ctx, null);
		}

		return result;
	}

	/**
	 * Builds an expression transformation for the ports of the given bucket.
	 * 
	 * @throws SystemException 
	 */
	private OutputSet createExpression(DataMaskPortBucket bucket,
			List<RowSet> inRowSets, Map<String, String> fieldPortMap,
			boolean insertSQG) throws InvalidTransformationException, SystemException {
		// Builds computed fields by default; callers pass false to get an expression that only
		// carries linked ports.
		return createExpression(bucket, inRowSets, fieldPortMap, insertSQG, true);
	}

	/**
	 * Builds an expression transformation for the ports of the given bucket.
	 * 
	 * @throws SystemException 
	 */
	private OutputSet createExpression(DataMaskPortBucket bucket,
			List<RowSet> inRowSets, Map<String, String> fieldPortMap,
			boolean insertSQG, boolean createTransformFields)
			throws InvalidTransformationException, SystemException {

		// inputs gets one link set per incoming row set; transformationFields stays empty when
		// createTransformFields is false.
		Vector<InputSet> inputs = new Vector<InputSet>();

		Vector<TransformField> transformationFields = new Vector<TransformField>();
		List<FieldBinding> fieldBindings = new ArrayList<FieldBinding>();

		// Input port nodes come first so they are bound before the driving ports that compute from
		// them.
		List<DataMaskPortNode> allNodes = new ArrayList<DataMaskPortNode>();
		if (bucket.getInputPortNodes() != null
				&& !bucket.getInputPortNodes().isEmpty()) {
			allNodes.addAll(bucket.getInputPortNodes());
		}

		Set<String> convertedPorts = new LinkedHashSet<String>();
		// A driving port that feeds or depends on other ports is split: a variable __<name> keeps
		// its original expression and the port's own expression becomes its name, which the loop
		// below rewrites to __<name>.
		for (DataMaskPortNode dPortNode : bucket.getDrivingNodes()) {

			if (!dPortNode.getAllDependentNodes().isEmpty()
					|| dPortNode.isHavingDependencies()) {
				QualifiedType qType = dPortNode.getPort().getQualifiedType();
				String dataType = PowerCenterUtils.getTypeStr(qType
						.getBaseType());
				String precision = PowerCenterUtils.getPrecisionStr(qType);
				String scale = PowerCenterUtils.getScaleStr(qType);
				VariableDataPort vDataPort = new VariableDataPort("__"
						+ dPortNode.getPort().getName(), dPortNode.getPort()
						.getExpression(), dataType, precision, scale);
				allNodes.add(new DataMaskPortNode(vDataPort, false));
				convertedPorts.add(dPortNode.getPort().getName());
				// The port objects are changed in place, so the new expressions remain on the
				// graph nodes after this call.
				dPortNode.getPort().setExpression(dPortNode.getPort().getName());
			}

			allNodes.add(dPortNode);
		}

		for (DataMaskPortNode pNode : allNodes) {
			// Ports with null or blank expressions are skipped; every split name is replaced only
			// as a whole word. E.g. with TOTAL split, "TOTAL * 2" becomes "__TOTAL * 2" and
			// TOTAL's own expression "TOTAL" becomes "__TOTAL".
			if (pNode.getPort().getExpression() != null
					&& !pNode.getPort().getExpression().trim().isEmpty()) {
				for (String changedPorts : convertedPorts) {
					pNode.getPort().setExpression(
							pNode
									.getPort()
									.getExpression()
									.replaceAll(
											"\\b" + changedPorts + "\\b",
											"__" + changedPorts));
				}
			}
		}

		// Each node gets a binding even when no fields are created, because the bindings define
		// the linked fields used by the link contexts below.
		for (DataMaskPortNode node : allNodes) {

			FieldBinding fb = new FieldBinding(node.getPort().getUniqueName(),
					null, node.getPort().getQualifiedType());
			fieldBindings.add(fb);

			if (!createTransformFields) {
				continue;
			}

			// Nodes with no dependents and no dependencies become local variable fields and their
			// bindings are marked variable; the rest become output fields.
			if (node.getAllDependentNodes().isEmpty()
					&& !node.isHavingDependencies()) {
				transformationFields.add(createTransformationField(fb, node,
						PortType.LOCAL_VARIABLE));
				fb.setVariable(true);
			} else {
				transformationFields.add(createTransformationField(fb, node,
						PortType.OUTPUT));
			}
		}

		// The sequence row set is appended to inRowSets and NEXTVAL is linked, so this expression
		// gains a NEXTVAL field.
		if (insertSQG) {
			insertSequenceGeneratorIfRequired(inRowSets, fieldBindings,
					transformationFields, fieldPortMap);
		}

		List<Field> linkedFields = new ArrayList<Field>();
		TranslatorUtils.createField(fieldBindings, linkedFields,
				FieldType.TRANSFORM);

		// The new fields are registered under this bucket before linking; NEXTVAL is left out by
		// putAllInFieldMap.
		putAllInFieldMap(bucket, linkedFields, inFieldsMap, inFieldsBucketMap);

		// fieldPortMap maps an incoming field name to the port it feeds; each row set gets its own
		// link context from the same map.
		for (RowSet inRowSet : inRowSets) {
			PortLinkContext linkContext = TranslatorUtils
					.createPortLinkContext(inRowSet.getFields(), linkedFields,
							fieldPortMap);
			inputs.add(new InputSet(inRowSet, linkContext));
		}

		OutputSet os = helper
				.expression(inputs, transformationFields, createTempName());

		// Registers or replaces this bucket's output so later buckets and the closing stage read
		// from this expression.
		bucketOutputSetMap.put(bucket, os);
		
		return os;
	}
	
	/**
	 * Builds an expression transformation for the ports of the given bucket,
	 * where one input field may be linked to several ports.
	 * 
	 * @throws SystemException 
	 */
	private OutputSet createExpressionMultiport(DataMaskPortBucket bucket,
			List<RowSet> inRowSets, Map<String, List<String>> fieldPortMap,
			boolean insertSQG, boolean createTransformFields)
			throws InvalidTransformationException, SystemException {

		// Follows the same steps as createExpression; only the list-valued link map and the
		// multi-port link context differ, so one incoming field can feed several ports.
		Vector<InputSet> inputs = new Vector<InputSet>();

		Vector<TransformField> transformationFields = new Vector<TransformField>();
		List<FieldBinding> fieldBindings = new ArrayList<FieldBinding>();

		List<DataMaskPortNode> allNodes = new ArrayList<DataMaskPortNode>();

		if (bucket.getInputPortNodes() != null
				&& !bucket.getInputPortNodes().isEmpty()) {
			allNodes.addAll(bucket.getInputPortNodes());
		}
		Set<String> convertedPorts = new LinkedHashSet<String>();
		// Driving ports that feed or depend on others are split into a __<name> variable and a
		// port that reads it, changing the port objects in place.
		for (DataMaskPortNode dPortNode : bucket.getDrivingNodes()) {

			if (!dPortNode.getAllDependentNodes().isEmpty()
					|| dPortNode.isHavingDependencies()) {
				QualifiedType qType = dPortNode.getPort().getQualifiedType();
				String dataType = PowerCenterUtils.getTypeStr(qType
						.getBaseType());
				String precision = PowerCenterUtils.getPrecisionStr(qType);
				String scale = PowerCenterUtils.getScaleStr(qType);
				VariableDataPort vDataPort = new VariableDataPort("__"
						+ dPortNode.getPort().getName(), dPortNode.getPort()
						.getExpression(), dataType, precision, scale);
				allNodes.add(new DataMaskPortNode(vDataPort, false));
				convertedPorts.add(dPortNode.getPort().getName());
				dPortNode.getPort().setExpression(dPortNode.getPort().getName());
			}

			allNodes.add(dPortNode);	
		}
		
		// Whole-word replacement points every expression at the __ variables.
		for (DataMaskPortNode pNode : allNodes) {
			if (pNode.getPort().getExpression() != null
					&& !pNode.getPort().getExpression().trim().isEmpty()) {
				for (String changedPorts : convertedPorts) {
					pNode.getPort().setExpression(
							pNode
									.getPort()
									.getExpression()
									.replaceAll(
											"\\b" + changedPorts + "\\b",
											"__" + changedPorts));
				}
			}
		}

		for (DataMaskPortNode node : allNodes) {

			FieldBinding fb = new FieldBinding(node.getPort().getUniqueName(),
					null, node.getPort().getQualifiedType());
			fieldBindings.add(fb);

			if (!createTransformFields) {
				continue;
			}

			if (node.getAllDependentNodes().isEmpty()
					&& !node.isHavingDependencies()) {
				transformationFields.add(createTransformationField(fb, node,
						PortType.LOCAL_VARIABLE));
				fb.setVariable(true);
			} else {
				transformationFields.add(createTransformationField(fb, node,
						PortType.OUTPUT));
			}
		}

		// Adds the sequence generator with NEXTVAL linked through the multimap.
		if (insertSQG) {
			insertSequenceGeneratorIfRequiredMultiport(inRowSets, fieldBindings,
					transformationFields, fieldPortMap);
		}

		List<Field> linkedFields = new ArrayList<Field>();
		TranslatorUtils.createField(fieldBindings, linkedFields,
				FieldType.TRANSFORM);

		putAllInFieldMap(bucket, linkedFields, inFieldsMap, inFieldsBucketMap);

		// createMultiPortLinkContext reads each key's list, so one field may link to every port
		// listed under it.
		for (RowSet inRowSet : inRowSets) {
			PortLinkContext linkContext = TranslatorUtils
					.createMultiPortLinkContext(inRowSet.getFields(), linkedFields,
							fieldPortMap);
			inputs.add(new InputSet(inRowSet, linkContext));
		}

		OutputSet os = helper
				.expression(inputs, transformationFields, createTempName());

		// Registers or replaces this bucket's output set for later lookups.
		bucketOutputSetMap.put(bucket, os);
		return os;
	}

	private void insertSequenceGeneratorIfRequired(List<RowSet> inRowSets,
			List<FieldBinding> fbs, Vector<TransformField> transformationFields,
			Map<String, String> fieldPortMap)
			throws InvalidTransformationException, SystemException {

		// Add SQG as input
		TransformationProperties props = new TransformationProperties();
		// The generator is configured with Reset YES, Increment By 1 and Start Value 0.
		props.setProperty("Reset", "YES");
		props.setProperty("Increment By", "1");
		props.setProperty("Start Value", "0");
		// Uses a RULE_n name from the shared counter.
		OutputSet seqOutSet = helper.sequenceGenerator(createTempName(), props);
		// NEXTVAL is bound as bigint with precision 19 and scale 0; transformationFields is not
		// changed.
		QualifiedType type = PowerCenterUtils.createTypeFromPCType("bigint",
				19, 0);
		FieldBinding fb = new FieldBinding("NEXTVAL", null, type);
		fbs.add(fb);

		// The caller's list and map are changed, so the sequence row set and the NEXTVAL link stay
		// after return; in translate this is the in1RowSets list.
		inRowSets.add((RowSet) seqOutSet.getRowSets().get(0));
		fieldPortMap.put("NEXTVAL", "NEXTVAL");
	}
	
	private void insertSequenceGeneratorIfRequiredMultiport(List<RowSet> inRowSets,
			List<FieldBinding> fbs, Vector<TransformField> transformationFields,
			Map<String, List<String>> fieldPortMultiMap)
			throws InvalidTransformationException, SystemException {

		// Add SQG as input
		TransformationProperties props = new TransformationProperties();
		// Same sequence setup as insertSequenceGeneratorIfRequired, with NEXTVAL added to the
		// multimap.
		props.setProperty("Reset", "YES");
		props.setProperty("Increment By", "1");
		props.setProperty("Start Value", "0");
		OutputSet seqOutSet = helper.sequenceGenerator(createTempName(), props);
		QualifiedType type = PowerCenterUtils.createTypeFromPCType("bigint",
				19, 0);
		FieldBinding fb = new FieldBinding("NEXTVAL", null, type);
		fbs.add(fb);

		inRowSets.add((RowSet) seqOutSet.getRowSets().get(0));
		addToMultimap(fieldPortMultiMap, "NEXTVAL", "NEXTVAL");
	}

	private OutputSet createConditionUsingExpression(DataMaskPortBucket bucket,
			List<RowSet> inRowSets, Map<String, String> fieldPortMap)
			throws NumberFormatException, SystemException,
			InvalidTransformationException, InvalidInputException {
		// First stage: an expression that carries the bucket's inputs and computes one gated value
		// per conditional port.
		DataMaskPortBucket inputExpBucket = new DataMaskPortBucket(
				DataMaskPortBucket.TYPE.EXPRESSION);
		inputExpBucket.getInputPortNodes().addAll(bucket.getInputPortNodes());

		// Additional ports of driving nodes become extra inputs linked by their own names; a name
		// already linked keeps its link.
		boolean hasAdditionalPortReq = false;
		for (DataMaskPortNode dNode : bucket.getDrivingNodes()) {
			for (DataPort port : dNode.getPort().getAdditionalPorts()) {
				hasAdditionalPortReq = true;
				DataMaskPortNode portNode = new DataMaskPortNode(port, false);
				inputExpBucket.getInputPortNodes().add(portNode);
				if (!fieldPortMap.containsKey(port.getName())) {
					fieldPortMap.put(port.getName(), port.getName());
				}
			}
		}

		// Condition output ports are left for the output expression built at the end.
		for (DataMaskPortNode drivingPort : bucket.getDrivingNodes()) {
			if (drivingPort.getPort().isConditionOutputPort()) {
				continue;
			}
			// E.g. condition AGE > 60 on a port mapped from AGE gives iif(AGE > 60, AGE).
			String expression = "iif("
					+ drivingPort.getPort().getCondition()
					+ ", "
					+ drivingPort.getPort().getMappedInputPorts().get(0)
					+ ")";

			QualifiedType qType = drivingPort.getPort().getQualifiedType();
			String dataType = PowerCenterUtils.getTypeStr(qType.getBaseType());
			String precision = PowerCenterUtils.getPrecisionStr(qType);
			String scale = PowerCenterUtils.getScaleStr(qType);

			VariableDataPort varDataPort = new VariableDataPort(drivingPort
					.getPort().getName(), expression, dataType, precision,
					scale);
			DataMaskPortNode node = new DataMaskPortNode(varDataPort, true);
			inputExpBucket.getDrivingNodes().add(node);
		}

		// When additional ports exist, the first output set ever registered is also read: the
		// joiner with two inputs, or the first bucket's expression with one.
		List<RowSet> expRS = new ArrayList<RowSet>(inRowSets);
		if (hasAdditionalPortReq) {
			RowSet rs = (RowSet) bucketOutputSetMap.values().iterator().next()
					.getRowSets().get(0);
			if (!expRS.contains(rs)) {
				expRS.add(rs);
			}
		}

		OutputSet inputExOS = createExpression(inputExpBucket, expRS,
				fieldPortMap, false);

		List<RowSet> dmoOutRS = new ArrayList<RowSet>();
		// One mask transformation per driving port that is not an output port of the bucket, each
		// fed only from the first-stage expression.
		for (DataMaskPortNode drivingPort : bucket.getDrivingNodes()) {

			if (bucket.getOutputPortNodes().contains(drivingPort)) {
				continue;
			}

			DataMaskPortBucket dmoBucket = new DataMaskPortBucket(
					DataMaskPortBucket.TYPE.DATAMASK);
			// The mask bucket holds the bucket's input nodes plus this port, so createDataMask
			// adds a binding for each of them.
			dmoBucket.getDrivingNodes().addAll(bucket.getInputPortNodes());
			dmoBucket.getDrivingNodes().add(drivingPort);

			Map<String, String> fPortMap = new LinkedHashMap<String, String>();

			// Only this port and its additional ports are linked, each by its own name.
			fPortMap.put(drivingPort.getPort().getName(), drivingPort.getPort()
					.getName());

			for (DataPort additionalPort : drivingPort.getPort()
					.getAdditionalPorts()) {
				fPortMap.put(additionalPort.getName(),
						additionalPort.getName());
			}

			List<RowSet> inRS = new ArrayList<RowSet>();
			inRS.addAll(inputExOS.getRowSets());

			OutputSet dmoOut = createDataMask(dmoBucket, inRS, fPortMap);
			dmoOutRS.add((RowSet) dmoOut.getRowSets().get(0));

			// The caller's map gains out_<port> -> <port>, so the output expression reads the
			// masked value back under the port's name.
			fieldPortMap.put("out_" + drivingPort.getPort().getName(),
					drivingPort.getPort().getName());
		}
		// The first-stage row set goes last so input columns can be linked from it.
		dmoOutRS.add((RowSet) inputExOS.getRowSets().get(0));

		DataMaskPortBucket outputExpBucket = new DataMaskPortBucket(
				DataMaskPortBucket.TYPE.EXPRESSION);
		// Output stage: inputs pass through, conditional ports are carried with no expression, and
		// condition output ports get a nested iif.
		outputExpBucket.getInputPortNodes().addAll(bucket.getInputPortNodes());
		for (DataMaskPortNode drivingPort : bucket.getDrivingNodes()) {

			String expression = null;

			String defaultPortName = "";
			if (drivingPort.getPort().isConditionOutputPort()) {
				StringBuffer buffer = new StringBuffer();
				StringBuffer suffixBuffer = new StringBuffer();

				// E.g. P1 (condition C1, parent X) and P2 (condition C2, parent Y) give iif(C1,
				// P1, iif(C2, P2, Y)); the fallback is the first parent of the last conditional
				// port visited.
				for (DataMaskPortNode pNode : bucket.getDrivingNodes()) {
					if (!pNode.getPort().isConditionOutputPort()) {
						buffer.append("iif(" + pNode.getPort().getCondition()
								+ ", " + pNode.getPort().getName() + ", ");
						suffixBuffer.append(")");
						defaultPortName = pNode.getParentNodes().iterator()
								.next().getPort().getName();
					}
				}

				buffer.append(defaultPortName);
				buffer.append(suffixBuffer);
				expression = buffer.toString();
			}

			QualifiedType qType = drivingPort.getPort().getQualifiedType();
			String dataType = PowerCenterUtils.getTypeStr(qType.getBaseType());
			String precision = PowerCenterUtils.getPrecisionStr(qType);
			String scale = PowerCenterUtils.getScaleStr(qType);

			VariableDataPort varDataPort = new VariableDataPort(drivingPort
					.getPort().getName(), expression, dataType, precision,
					scale);

			DataMaskPortNode node = null;
			if (drivingPort.getPort().isConditionOutputPort()) {
				node = new DataMaskPortNode(varDataPort, true);
			} else {
				node = new DataMaskPortNode(varDataPort, false);
			}

			outputExpBucket.getDrivingNodes().add(node);
		}

		// The result is registered for the original CONDITION bucket as well, so downstream
		// buckets and the closing stage resolve its ports to this expression.
		OutputSet os = createExpression(outputExpBucket, dmoOutRS, fieldPortMap, false);
		bucketOutputSetMap.put(bucket, os);
		return os;
	}

	private OutputSet createConditionUsingRouter(DataMaskPortBucket bucket,
			List<RowSet> inRowSets, Map<String, String> fieldPortMap)
			throws InvalidTransformationException, SystemException,
			InvalidInputException {

		// Splits rows with a router, masks each condition group on its own and unions the masked
		// groups with the default group.
		DataMaskPortBucket tempBkt = new DataMaskPortBucket(TYPE.EXPRESSION);
		tempBkt.getInputPortNodes().addAll(bucket.getInputPortNodes());

		// insertSQG is true, so the base expression also carries NEXTVAL for the router.
		OutputSet baseExpOS = createExpression(tempBkt, inRowSets, fieldPortMap,
				true);

		List<TransformGroup> transformGroups = new ArrayList<TransformGroup>();
		List<String> allGroups = new ArrayList<String>();

		for (DataMaskPortNode drivingNode : bucket.getDrivingNodes()) {
			// Each driving node gives a group Group_<unique name> filtered by the node's
			// condition.
			String groupName = "Group_"
					+ drivingNode.getPort().getUniqueName();
			TransformGroup group = new TransformGroup(groupName, drivingNode
					.getPort().getCondition());
			transformGroups.add(group);
			allGroups.add(groupName);
		}

		List<String> ports = new ArrayList<String>();
		for (DataMaskPortNode node : bucket.getInputPortNodes()) {
			ports.add(node.getPort().getName());
		}
		ports.add("NEXTVAL");

		List<InputSet> routerInputSet = new ArrayList<InputSet>();

		// Keeps the first field seen for each name; e.g. fields A, NEXTVAL, A give A, NEXTVAL.
		Map<String, Field> routerInFieldMap = new LinkedHashMap<String, Field>();
		routerInFieldMap.clear();

		for (Field f : ((RowSet) baseExpOS.getRowSets().get(0)).getFields()) {
			if (!routerInFieldMap.containsKey(f.getName())) {
				routerInFieldMap.put(f.getName(), f);
			}
		}

		// The router input is a copy of the expression row set, emptied and refilled with the
		// deduplicated fields.
		RowSet inRouterRowSet_new = (RowSet) ((RowSet) baseExpOS.getRowSets()
				.get(0)).clone();
		inRouterRowSet_new.getFields().clear();

		for (String r : routerInFieldMap.keySet()) {
			inRouterRowSet_new.addField(routerInFieldMap.get(r));
		}

		
		routerInputSet.add(new InputSet(inRouterRowSet_new));
		OutputSet routerOutputSet = helper.router(inRouterRowSet_new,
				transformGroups, createTempName());

		// Groups the router returns beyond the named ones are taken as the default group; at least
		// one must exist, or get(0) throws.
		List<String> tempgrps = new ArrayList<String>();
		for (RowSet rs : routerOutputSet.getRowSets()) {
			tempgrps.add(rs.getGroupName());
		}

		tempgrps.removeAll(allGroups);
		final String DEFAULT_GROUP = tempgrps.get(0);

		allGroups.add(DEFAULT_GROUP);

		List<OutputSet> dmoOuts = new ArrayList<OutputSet>();
		// Each named group gets its own mask transformation; rows of the default group are not
		// masked.
		for (String group : allGroups) {
			if (group.equals(DEFAULT_GROUP)) {
				continue;
			}

			DataMaskPortBucket tempBucket = new DataMaskPortBucket(
					DataMaskPortBucket.TYPE.DATAMASK);
			tempBucket.getDrivingNodes().addAll(bucket.getInputPortNodes());

			// Add NEXTVAL
			DataMaskPortNode node = new DataMaskPortNode(new VariableDataPort(
					"NEXTVAL", "", "bigint", String.valueOf(19),
					String.valueOf(0)), true);
			node.getPort().getMappedInputPorts().add("NEXTVAL");
			tempBucket.getDrivingNodes().add(node);

			ArrayList<RowSet> inRowSet = new ArrayList<RowSet>();
			inRowSet.add(routerOutputSet.getRowSet(group));

			Map<String, String> fPortMap = new LinkedHashMap<String, String>();
			// Each router field is linked to the port named by its business name.
			for (Field f : routerOutputSet.getRowSet(group).getFields()) {
				if (!f.getBusinessName().equalsIgnoreCase("NEXTVAL")) {
					fPortMap.put(f.getName(), f.getBusinessName());
				} else {
					fPortMap.put(f.getName(), f.getBusinessName());
				}
			}
			OutputSet dmoOut = createDataMask(tempBucket, inRowSet, fPortMap);
			dmoOuts.add(dmoOut);
		}

		RowSet rs = routerOutputSet.getRowSet(DEFAULT_GROUP);

		Map<String, String> fPortMap = new LinkedHashMap<String, String>();
		Map<String, String> defaultPortMap = new LinkedHashMap<String, String>();
		List<FieldBinding> unionFbs = new ArrayList<FieldBinding>();
		List<FieldBinding> defaultFbs = new ArrayList<FieldBinding>();
		// Default group fields are linked as default_<business name>; the union output fields use
		// the plain business names.
		for (Field f : rs.getFields()) {
			fPortMap.put(f.getName(), f.getBusinessName());
			FieldBinding fb = new FieldBinding(f.getBusinessName(), null,
					PowerCenterUtils.createTypeFromPCType(f.getDataType(), Integer.valueOf(f.getPrecision()),
							Integer.valueOf(f.getScale())));
			unionFbs.add(fb);

			defaultPortMap.put(f.getName(), "default_"+f.getBusinessName());
			FieldBinding defaultfb = new FieldBinding("default_"+f.getBusinessName(), null,
					PowerCenterUtils.createTypeFromPCType(f.getDataType(), Integer.valueOf(f.getPrecision()),
							Integer.valueOf(f.getScale())));
			defaultFbs.add(defaultfb);
		}

		List<Field> linkedFields = new ArrayList<Field>();
		TranslatorUtils.createField(unionFbs, linkedFields, FieldType.TRANSFORM);
		List<Field> defaultLinkedFields = new ArrayList<Field>();
		TranslatorUtils.createField(defaultFbs, defaultLinkedFields, FieldType.TRANSFORM);
		PortLinkContext defaultLinkContext = TranslatorUtils.createPortLinkContext(rs.getFields(),
				defaultLinkedFields, defaultPortMap);
		InputSet defaultInSet = new InputSet(rs, defaultLinkContext);

		RowSet unionRs = new RowSet();

		for (Field f : linkedFields) {
			unionRs.addField(f);
		}

		List<InputSet> unionInSet = new ArrayList<InputSet>();
		int groupNumber = 1;
		for (OutputSet dmoOutSet : dmoOuts) {
			List<FieldBinding> fbs = new ArrayList<FieldBinding>();
			Map<String, String> fMap = new LinkedHashMap<String, String>();
			// Mask outputs are renamed <group number>_<name without its first four characters>,
			// e.g. out_SSN in group 1 becomes 1_SSN; names must be at least four characters long.
			for (Field f : ((RowSet) dmoOutSet.getRowSets().get(0)).getFields()) {
				fMap.put(f.getName(), groupNumber + "_"
						+ f.getName().substring(4));
				FieldBinding fb = new FieldBinding(groupNumber + "_"
						+ f.getName().substring(4), null,
						PowerCenterUtils.createTypeFromPCType(
								f.getDataType(), Integer.valueOf(f
										.getPrecision()), Integer.valueOf(f
										.getScale())));
				fbs.add(fb);
			}
			linkedFields = new ArrayList<Field>();
			TranslatorUtils.createField(fbs, linkedFields, FieldType.TRANSFORM);

			PortLinkContext linkContext = TranslatorUtils
					.createPortLinkContext(((RowSet) dmoOutSet.getRowSets().get(
							0)).getFields(), linkedFields, fMap);
			InputSet inset = new InputSet((RowSet) dmoOutSet.getRowSets().get(0), linkContext);
			unionInSet.add(inset);

			groupNumber++;
		}

		// The default group is the last union input; the union output is returned without being
		// registered for the bucket.
		unionInSet.add(defaultInSet);

		OutputSet unionRS = helper
				.union(unionInSet, unionRs, createTempName());
		return unionRS;
	}

	private OutputSet createDataMask(DataMaskPortBucket bucket,
			List<RowSet> inRowSets, Map<String, String> fieldPortMap)
			throws InvalidTransformationException, InvalidInputException,
			SystemException {
		// Builds one mask transformation for a bucket: one masking binding per driving port and a
		// NO_MASKING binding per additional port.
		List<InputSet> inputs = new ArrayList<InputSet>();
		List<FieldBinding> fieldBindings = new ArrayList<FieldBinding>();

		for (DataMaskPortNode node : bucket.getDrivingNodes()) {
			DataMaskExpression maskingExpression = new DataMaskExpression(node
					.getPort().getName(), node.getPort().getMaskingType(), node
					.getPort().getParamMap(), node.getPort()
					.getSessionPropertiesMap());
			maskingExpression.setType(node.getPort().getQualifiedType());
			FieldBinding fb = new FieldBinding(
					node.getPort().getUniqueName(),
					new Expression[] { maskingExpression }, node.getPort()
							.getQualifiedType());

			// Bindings equal to one already listed are dropped, so a port reached through several
			// nodes is bound only once.
			if (!fieldBindings.contains(fb)) {
				fieldBindings.add(fb);
			}

			for (DataPort extraPort : node.getPort().getAdditionalPorts()) {
				maskingExpression = new DataMaskExpression(extraPort.getName(),
						MaskingTechniqueType.NO_MASKING,
						extraPort.getParamMap(),
						extraPort.getSessionPropertiesMap());
				maskingExpression.setType(extraPort.getQualifiedType());
				fb = new FieldBinding(extraPort.getUniqueName(),
						new Expression[] { maskingExpression },
						extraPort.getQualifiedType());

				if (!fieldBindings.contains(fb)) {
					fieldBindings.add(fb);
				}
			}
		}

		List<Field> linkedFields = new ArrayList<Field>();
		TranslatorUtils.createField(fieldBindings, linkedFields,
				FieldType.TRANSFORM);

		putAllInFieldMap(bucket, linkedFields, inFieldsMap, inFieldsBucketMap);

		// Each input row set is linked through fieldPortMap to the new fields.
		for (RowSet inRowSet : inRowSets) {
			PortLinkContext linkContext = TranslatorUtils
					.createPortLinkContext(inRowSet.getFields(), linkedFields,
							fieldPortMap);
			inputs.add(new InputSet(inRowSet, linkContext));
		}

		InputSet dmoInSet = null;
		// With several row sets, a pass-through expression for the same bucket merges them into
		// one input; with one it is used as linked. An empty list makes get(0) throw.
		if (inputs.size() > 1) {
			OutputSet expOs = createExpression(bucket, inRowSets,
					fieldPortMap, false, false);
			dmoInSet = new InputSet((RowSet) expOs.getRowSets().get(0),
					PortPropagationContextFactory.getContextForAllIncludeCols());
		} else {
			dmoInSet = inputs.get(0);
		}

		String tempName = createTempName();

		// The mask transformation is looked up in the mapping by the name given to it here, so
		// that name must not be reused.
		OutputSet dmoOS = helper.datamaskTransformation(dmoInSet, null,
				tempName, null, dOp.getCodePage());

		DataMaskTransformation dmoTransformation = (DataMaskTransformation) mapping
				.getTransformation(tempName);
		DataMaskTransformationCompiler dataMaskTransformationCompiler = new DataMaskTransformationCompiler(
				dmoTransformation);

		// Only bindings whose first value has the DATA_MASKING expcode are added to the compiler,
		// with type, precision, scale, parameters and session properties.
		for (FieldBinding fb : fieldBindings) {
			if (fb.getValues()[0].getExpcode() == Expcode.DATA_MASKING) {
				DataMaskExpression exp = ((DataMaskExpression) fb.getValues()[0]);
				dataMaskTransformationCompiler.addDataMasking(
						exp.getMaskingType(), exp.getType().getBaseType(),
						exp.getName(), String.valueOf(exp.getType().getPrec()),
						String.valueOf(exp.getType().getScale()),
						exp.getParamMap(), exp.getSessionPropertiesMap());
			}
		}
		// Session connections are updated only after every masking rule has been added.
		dataMaskTransformationCompiler.updateSessionConnections(session);

		// The port info XML is saved as the Masking Rules extension after the rules are added, so
		// it includes them.
		dmoTransformation.setMetaExtensionValue("Masking Rules",
				dmoTransformation.getPortinfo().getXml());
		
		// Replaces any entry left by the merging expression, so the bucket resolves to the mask
		// output.
		bucketOutputSetMap.put(bucket, dmoOS);
		
		return dmoOS;
	}
	
	private OutputSet createDataMaskMultiport(DataMaskPortBucket bucket,
			List<RowSet> inRowSets,
			Map<String, List<String>> fieldPortMultiMap) throws InvalidTransformationException,
			InvalidInputException, SystemException {
		// Same as createDataMask, but links through a multimap so one input field can feed several
		// masked ports.
		List<InputSet> inputs = new ArrayList<InputSet>();
		List<FieldBinding> fieldBindings = new ArrayList<FieldBinding>();

		for (DataMaskPortNode node : bucket.getDrivingNodes()) {
			DataMaskExpression maskingExpression = new DataMaskExpression(node
					.getPort().getName(), node.getPort().getMaskingType(), node
					.getPort().getParamMap(), node.getPort()
					.getSessionPropertiesMap());
			maskingExpression.setType(node.getPort().getQualifiedType());
			FieldBinding fb = new FieldBinding(
					node.getPort().getUniqueName(),
					new Expression[] { maskingExpression }, node.getPort()
							.getQualifiedType());

			if (!fieldBindings.contains(fb)) {
				fieldBindings.add(fb);
			}

			for (DataPort extraPort : node.getPort().getAdditionalPorts()) {
				maskingExpression = new DataMaskExpression(extraPort.getName(),
						MaskingTechniqueType.NO_MASKING,
						extraPort.getParamMap(),
						extraPort.getSessionPropertiesMap());
				maskingExpression.setType(extraPort.getQualifiedType());
				fb = new FieldBinding(extraPort.getUniqueName(),
						new Expression[] { maskingExpression },
						extraPort.getQualifiedType());

				if (!fieldBindings.contains(fb)) {
					fieldBindings.add(fb);
				}
			}
		}

		List<Field> linkedFields = new ArrayList<Field>();
		TranslatorUtils.createField(fieldBindings, linkedFields,
				FieldType.TRANSFORM);

		putAllInFieldMap(bucket, linkedFields, inFieldsMap, inFieldsBucketMap);

		for (RowSet inRowSet : inRowSets) {
			PortLinkContext linkContext = TranslatorUtils
					.createMultiPortLinkContext(inRowSet.getFields(), linkedFields,
							fieldPortMultiMap);
			inputs.add(new InputSet(inRowSet, linkContext));
		}

		 InputSet dmoInSet = null;
		// Multiple row sets are merged by a multi-port pass-through expression on the same bucket
		// before masking.
		if (inputs.size() > 1) {
			OutputSet expOs = createExpressionMultiport(bucket, inRowSets,
					fieldPortMultiMap, false, false);
			dmoInSet = new InputSet((RowSet) expOs.getRowSets().get(0),
					PortPropagationContextFactory.getContextForAllIncludeCols());
		} else {
			dmoInSet = inputs.get(0);
		}

		String tempName = createTempName();

		OutputSet dmoOS = helper.datamaskTransformation(dmoInSet, null,
				tempName, null, dOp.getCodePage());

		DataMaskTransformation dmoTransformation = (DataMaskTransformation) mapping
				.getTransformation(tempName);
		DataMaskTransformationCompiler dataMaskTransformationCompiler = new DataMaskTransformationCompiler(
				dmoTransformation);

		// Registers each DATA_MASKING binding with the compiler before the session and extension
		// updates.
		for (FieldBinding fb : fieldBindings) {
			if (fb.getValues()[0].getExpcode() == Expcode.DATA_MASKING) {
				DataMaskExpression exp = ((DataMaskExpression) fb.getValues()[0]);
				dataMaskTransformationCompiler.addDataMasking(
						exp.getMaskingType(), exp.getType().getBaseType(),
						exp.getName(), String.valueOf(exp.getType().getPrec()),
						String.valueOf(exp.getType().getScale()),
						exp.getParamMap(), exp.getSessionPropertiesMap());
			}
		}
		dataMaskTransformationCompiler.updateSessionConnections(session);

		dmoTransformation.setMetaExtensionValue("Masking Rules",
				dmoTransformation.getPortinfo().getXml());
		
		// The bucket's final entry is the mask output.
		bucketOutputSetMap.put(bucket, dmoOS);
		
		return dmoOS;
	}	

	private String createTempName() {
		// E.g. the third name created in the process is RULE_3.
		return "RULE_" + (index++);
	}

	private void putAllInFieldMap(DataMaskPortBucket bucket,
			List<Field> fields, Map<String, Field> map,
			Map<Field, DataMaskPortBucket> bucketMap) {
		for (Field f : fields) {
			// NEXTVAL, in any case, is never registered, so no lookup resolves it to a bucket; a
			// field whose name is already present replaces the older one.
			if (!f.getName().equalsIgnoreCase("NEXTVAL")) {
				map.put(f.getName(), f);
				bucketMap.put(f, bucket);
			}
		}
	}

	private TransformField createTransformationField(FieldBinding fb,
			DataMaskPortNode node, com.valmeto.powercenter.sdk.mapfwk.core.PortType portType) {
		QualifiedType qType = fb.getType();

		// The field name comes from createFieldName on the binding name; the node's current
		// expression, possibly rewritten to a __ variable, becomes the field expression.
		TransformField tf = new TransformField(
				PowerCenterUtils.createFieldName(fb.getName()),
				PowerCenterUtils.getTypeStr(qType.getBaseType()),
				PowerCenterUtils.getPrecisionStr(qType),
				PowerCenterUtils.getScaleStr(qType), node.getPort()
						.getExpression());

		tf.setPortType(portType);

		return tf;
	}

	private void createInputRowSets(DataMaskPortBucket bucket,
			List<RowSet> inRowSets) {
		// Input ports not yet registered add no row set; for a registered port, its additional
		// ports are resolved too.
		for (DataMaskPortNode node : bucket.getInputPortNodes()) {
			if (inFieldsMap.get(node.getPort().getUniqueName()) == null) {
				continue;
			}
			updateInputRowSets(node.getPort(), inRowSets);
			for (DataPort port : node.getPort().getAdditionalPorts()) {
				updateInputRowSets(port, inRowSets);
			}
		}
	}

	private void updateInputRowSets(DataPort port, List<RowSet> inRowSets) {
		// Finds the bucket that produced the port and adds each of its output row sets once; two
		// ports from one expression add a single row set.
		DataMaskPortBucket b = inFieldsBucketMap.get(inFieldsMap.get(port
				.getUniqueName()));
		for (RowSet oRs : bucketOutputSetMap.get(b).getRowSets()) {
			if (!inRowSets.contains(oRs)) {
				inRowSets.add(oRs);
			}
		}
	}

	private void createFieldPortMap(DataMaskPortBucket bucket,
			Map<String, String> fieldPortMap) {
		// Builds the one-to-one link map from upstream field names to this bucket's ports.
		switch (bucket.getType()) {
		case INPUT:
		case EXPRESSION:
		case CONDITION:
			for (DataMaskPortNode node : bucket.getInputPortNodes()) {
				// Input ports that share a name with a driving port are computed in this bucket,
				// so they get no link.
				if (bucket.getDrivingNodeNames().contains(
						node.getPort().getName())) {
					continue;
				}
				// If the producer was a mask bucket, the link starts at out_<name>; e.g. SSN from
				// a mask becomes out_SSN -> SSN, from an expression SSN -> SSN.
				if (inFieldsBucketMap.get(
						inFieldsMap.get(node.getPort().getUniqueName()))
						.getType() == TYPE.DATAMASK) {
					fieldPortMap.put("out_" + node.getPort().getUniqueName(),
							node.getPort().getUniqueName());
				} else {
					fieldPortMap.put(node.getPort().getUniqueName(), node
							.getPort().getUniqueName());
				}
			}
			break;

		case DATAMASK:
			for (DataMaskPortNode node : bucket.getDrivingNodes()) {
				// A masked port is skipped when its first parent is itself a driving port here,
				// unless its masking type is DEPENDENT; otherwise it is linked from that parent.
				if (bucket.getDrivingNodeNames().contains(
						node.getParentNodes().iterator().next().getPort()
								.getName())
						&& node.getPort().getMaskingType() != MaskingTechniqueType.DEPENDENT) {
					continue;
				}
				String inFieldName = null;

				inFieldName = node.getParentNodes().iterator().next().getPort()
						.getUniqueName();

				DataMaskPortBucket inBucket = inFieldsBucketMap.get(inFieldsMap
						.get(inFieldName));

				// E.g. SSN_M with parent SSN from an INPUT expression gives SSN -> SSN_M; if SSN
				// came from a mask, out_SSN -> SSN_M.
				if (inBucket.getType() == TYPE.DATAMASK) {
					fieldPortMap.put("out_" + inFieldName, node.getPort()
							.getUniqueName());
				} else {
					fieldPortMap.put(inFieldName, node.getPort()
							.getUniqueName());
				}
			}

			// Additional ports are linked by their own names only when that key is still free.
			for (DataMaskPortNode node : bucket.getDrivingNodes()) {
				for (DataPort additionalPort : node.getPort()
						.getAdditionalPorts()) {
					if (!fieldPortMap.containsKey(additionalPort.getName())) {
						fieldPortMap.put(additionalPort.getName(),
								additionalPort.getName());
					}
				}
			}
		}
	}
	
	private void createFieldPortMultiMap(DataMaskPortBucket bucket,
			Map<String, List<String>> fieldPortMap) {
		// Same rules as createFieldPortMap, but repeated keys build lists, e.g. SSN -> [SSN_A,
		// SSN_B].
		switch (bucket.getType()) {
		case INPUT:
		case EXPRESSION:
		case CONDITION:
			for (DataMaskPortNode node : bucket.getInputPortNodes()) {
				if (bucket.getDrivingNodeNames().contains(
						node.getPort().getName())) {
					continue;
				}
				if (inFieldsBucketMap.get(
						inFieldsMap.get(node.getPort().getUniqueName()))
						.getType() == TYPE.DATAMASK) {
					addToMultimap(fieldPortMap, "out_" + node.getPort().getUniqueName(),
							node.getPort().getUniqueName());
				} else {
					addToMultimap(fieldPortMap, node.getPort().getUniqueName(), 
							node.getPort().getUniqueName());
				}
			}
			break;

		case DATAMASK:
			for (DataMaskPortNode node : bucket.getDrivingNodes()) {
				if (bucket.getDrivingNodeNames().contains(
						node.getParentNodes().iterator().next().getPort()
								.getName())
						&& node.getPort().getMaskingType() != MaskingTechniqueType.DEPENDENT) {
					continue;
				}
				String inFieldName = null;

				inFieldName = node.getParentNodes().iterator().next().getPort()
						.getUniqueName();

				DataMaskPortBucket inBucket = inFieldsBucketMap.get(inFieldsMap
						.get(inFieldName));

				if (inBucket.getType() == TYPE.DATAMASK) {
					addToMultimap(fieldPortMap, "out_" + inFieldName, node.getPort()
							.getUniqueName());
				} else {
					addToMultimap(fieldPortMap, inFieldName, node.getPort()
							.getUniqueName());
				}
			}

			for (DataMaskPortNode node : bucket.getDrivingNodes()) {
				for (DataPort additionalPort : node.getPort()
						.getAdditionalPorts()) {
					// An additional port is added only when no list yet exists for its name.
					if (!fieldPortMap.containsKey(additionalPort.getName())) {
						addToMultimap(fieldPortMap, additionalPort.getName(),
								additionalPort.getName());
					}
				}
			}
		}
	}
	
	private void addToMultimap(Map<String, List<String>> map, String key, String value) {
		List<String> values = null;
		// A missing key or a null value starts a new list stored in the map; values are appended
		// in order and duplicates are kept.
		if (map.containsKey(key) && map.get(key) != null) {
			values = map.get(key);
		} else {
			values = new ArrayList<String>();
			map.put(key, values);
		}

		values.add(value);
	}

	public String getRandomInputFieldForDependent(
			Map<String, String> fieldPortMap, Set<String> nonDependentInputs) {
		// Returns the first registered field, in registration order, that is not a variable, not
		// already linked and not in nonDependentInputs; returns null when none is left.
		for (Field f : inFieldsBucketMap.keySet()) {
			if (!f.isVariable() && !fieldPortMap.keySet().contains(f.getName())
					&& !nonDependentInputs.contains(f.getName())) {
				return f.getName();
			}
		}

		return null;
	}

	private String getPCDataTypeForField(Field f) {
		// Transform fields keep their data type as it is; any other field's type goes through
		// getPCType.
		if (f.getFieldType() == FieldType.TRANSFORM) {
			return f.getDataType();
		}

		return PowerCenterUtils.getPCType(f.getDataType()).getName();
	}
}
