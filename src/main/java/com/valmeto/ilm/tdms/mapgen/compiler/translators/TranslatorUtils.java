/*
 * Builds the ports, port links and joiner and aggregator transformations for generated mappings,
 * using static methods that keep no state and append to the lists callers pass in. createField
 * turns field bindings or existing fields into output fields, renaming through a map when one is
 * given. createPortLinkContext then pairs source fields with those renamed fields by name, and the
 * joiner and aggregator builders hand the resulting link contexts and a property set to the
 * supplied TransformHelper. Before either joiner is built, the two columns named in the join
 * condition are widened in place to one shared type, so both sides of the equality agree.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.context.MappingGenerationContext;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.InputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.OutputSet;
import com.valmeto.powercenter.sdk.mapfwk.core.PortType;
import com.valmeto.powercenter.sdk.mapfwk.core.RowSet;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformField;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformHelper;
import com.valmeto.powercenter.sdk.mapfwk.core.TransformationProperties;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidTransformationException;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContext;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContextFactory;
import com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortPropagationContextFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class TranslatorUtils {
	
	/**
	 * Appends one field per binding, in binding order. The port name goes through createFieldName,
	 * and type, precision and scale come from the binding's qualified type. Each field is a
	 * non-key field of the given fieldType and is flagged as a variable when its binding is.
	 */
	public static void createField(List<FieldBinding> fieldBindings, List<Field> fields, FieldType fieldType){
		for (FieldBinding fb : fieldBindings){
			QualifiedType qType = fb.getType();
			String outputPortName = PowerCenterUtils.createFieldName(fb.getName());
			String outputDataType = PowerCenterUtils.getTypeStr(qType.getBaseType());
			String outputPrecision = PowerCenterUtils.getPrecisionStr(qType);
			String outputScale = PowerCenterUtils.getScaleStr(qType);
			Field f = new Field(outputPortName, outputPortName, "", outputDataType, outputPrecision, outputScale, FieldKeyType.NOT_A_KEY, fieldType, false);
			f.setVariable(fb.isVariable());
			fields.add(f);
			
		}
	}
	
	/**
	 * Copies every input field as a TRANSFORM field named by fieldMap, falling back to the field's
	 * own name when it has no entry. For example, fieldMap {A -> A_OUT} with inputs A and B yields
	 * A_OUT and B, which keeps unmapped fields too.
	 */
	public static void createField(List<Field> inFields, List<Field> outFields, Map<String, String> fieldMap){
		for (Field f : inFields){	
			String name = null;
			if ((name = fieldMap.get(f.getName())) == null) name = f.getName();
			String dataType = null;
			// TRANSFORM fields already carry a transformation type name, while other field types
			// have their type converted through getPCType.
			if (f.getFieldType() == FieldType.TRANSFORM) {
				dataType = f.getDataType();
			} else {
				dataType = PowerCenterUtils.getPCType(f.getDataType()).getName();
			}
			outFields.add(new Field(name, name, "", dataType,
					f.getPrecision(), f.getScale(), FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM, false));
		}
	}
	
	/**
	 * Every TransformField gets the same expression. A null portType leaves the TransformField's
	 * own default port type in place.
	 */
	public static void createTransformationField(List<TransformField> transFields, List<Field> inFields, String expression, PortType portType){
		for (Field f: inFields){
			TransformField tf = new TransformField(PowerCenterUtils.createFieldName(f.getName()), f.getDataType(),
				f.getPrecision(), f.getScale(), expression);
			if(portType != null) {
				tf.setPortType(portType);
			}
			transFields.add(tf);
		}
	}
	
	/**
	 * Only linkMap keys that name an lhs field produce a link; other keys are skipped. A target
	 * name not found in rhs links to null. When names repeat within a list, the last field with
	 * that name wins the lookup. The LinkedHashMap keeps linkMap's iteration order.
	 */
	public static PortLinkContext createPortLinkContext(List<Field> lhs, List<Field> rhs, Map<String, String> linkMap){
		Map<String, Field> lhsMap = new HashMap<String, Field>();
		Map<String, Field> rhsMap = new HashMap<String, Field>();
		Map<Field, Object> link =  new LinkedHashMap<Field, Object>();
		for (Field f: lhs){
			lhsMap.put(f.getName(), f);
		}
		for (Field f: rhs){
			rhsMap.put(f.getName(), f);
		}
		for (String key: linkMap.keySet()){
			if (lhsMap.get(key) != null) {
				link.put(lhsMap.get(key), rhsMap.get(linkMap.get(key)));				
			}			
		}
		return PortLinkContextFactory.getPortLinkContextByMap(link);
	}
	
	
	/**
	 * Works like createPortLinkContext, but each lhs field links to a list of rhs fields. A null
	 * target list skips the entry, and a target name missing from rhs adds a null element.
	 */
	public static PortLinkContext createMultiPortLinkContext(List<Field> lhs, List<Field> rhs, Map<String, List<String>> linkMap){
		Map<String, Field> lhsMap = new HashMap<String, Field>();
		Map<String, Field> rhsMap = new HashMap<String, Field>();
		Map<Field, Object> link =  new LinkedHashMap<Field, Object>();
		
		for (Field f: lhs){
			lhsMap.put(f.getName(), f);
		}
		for (Field f: rhs){
			rhsMap.put(f.getName(), f);
		}
		for (String key: linkMap.keySet()) {
			if (lhsMap.get(key) != null) {
				List<Field> object = new ArrayList<Field>();
				if (linkMap.get(key) == null) continue;
				for (String item : linkMap.get(key)){
					object.add(rhsMap.get(item));
				}				
				link.put(lhsMap.get(key), object);
			}			
		}
		return PortLinkContextFactory.getPortLinkContextByMap(link);
	}
	
	
	/**
	 * Only ports named in the two sets are propagated, and the join type is left outer: every
	 * master row is kept (a detail outer join).
	 */
	public static OutputSet createDetailOuterJoiner(RowSet masterRowSet, RowSet detailRowSet, Set<String> masterPorts, Set<String> detailPorts, String joinCondition, String transName, TransformHelper helper, MappingGenerationContext ctx)
			throws InvalidTransformationException, SystemException {
		// Widens the join columns directly on both row sets' field lists before the include-column
		// input sets are built from them.
		updateDataTypeForJoinColumns(masterRowSet.getFields(), detailRowSet.getFields(), joinCondition);
		Vector<InputSet> detailInputSet = new Vector<InputSet>();
		// The detail side goes in a Vector because helper.join takes a list of detail inputs and a
		// single master input.
		detailInputSet.add(new InputSet(detailRowSet,
				PortPropagationContextFactory.getContextForIncludeCols(detailPorts.toArray(new String[detailPorts.size()]))));
		InputSet masterInputSet = new InputSet(masterRowSet, PortPropagationContextFactory.getContextForIncludeCols(masterPorts.toArray(new String[masterPorts.size()])));
		TransformationProperties props = new TransformationProperties();
		props.setProperty("Sorted Input", "NO");
		props.setProperty("Join Type", PowerCenterUtils.getJoinTypeStr(JoinType.LEFT_OUTER));

		// Both joiner cache sizes come from the context's tuning provider, queried with a null
		// argument.
		props.setProperty("Joiner Index Cache Size",
				ctx.getMappingTuningParametersProvider().getJoinerIndexCacheSize(null));
		props.setProperty("Joiner Data Cache Size",
				ctx.getMappingTuningParametersProvider().getJoinerDataCacheSize(null));
		return helper.join(detailInputSet, masterInputSet, joinCondition, props, transName);
	}
	
	
	/**
	 * Renames ports through the two maps before joining. Each side's fields are copied into
	 * renamed output fields, and only fields whose names are map keys get links. Sorted input
	 * follows needSortedInputs.
	 */
	public static OutputSet createDetailOuterJoiner(RowSet masterRowSet, RowSet detailRowSet, Map<String, String> masterPortMap, Map<String, String> detailPortMap, String joinCondition, String transName, TransformHelper helper, MappingGenerationContext ctx, boolean needSortedInputs)
	throws InvalidTransformationException, SystemException{
		Vector<InputSet> detailInputSet = new Vector<InputSet>();
		
		List<Field> detailOutFields = new ArrayList<Field>();
		createField(detailRowSet.getFields(), detailOutFields, detailPortMap);
		PortLinkContext detailLinkContext = createPortLinkContext(detailRowSet.getFields(), detailOutFields, detailPortMap);
		
		List<Field> masterOutFields = new ArrayList<Field>();
		createField(masterRowSet.getFields(), masterOutFields, masterPortMap);
		PortLinkContext masterLinkContext = createPortLinkContext(masterRowSet.getFields(), masterOutFields, masterPortMap);
		
		// Widening is applied to the renamed output fields, so joinCondition must refer to the
		// renamed port names.
		updateDataTypeForJoinColumns(masterOutFields,detailOutFields,joinCondition);
		detailInputSet.add(new InputSet(detailRowSet, detailLinkContext));
		InputSet masterInputSet = new InputSet(masterRowSet, masterLinkContext);
		TransformationProperties props = new TransformationProperties();
		props.setProperty("Sorted Input", needSortedInputs ? "YES" : "NO");
		props.setProperty("Join Type", PowerCenterUtils.getJoinTypeStr(JoinType.LEFT_OUTER));

		props.setProperty("Joiner Index Cache Size",
				ctx.getMappingTuningParametersProvider().getJoinerIndexCacheSize(null));
		props.setProperty("Joiner Data Cache Size",
				ctx.getMappingTuningParametersProvider().getJoinerDataCacheSize(null));
		return helper.join(detailInputSet, masterInputSet, joinCondition, props, transName);
	}
	
	
	
	/**
	 * With a null fieldPortMap, every input field passes through under its own name. Otherwise
	 * only fields whose names are keys of the caller's map are used, renamed to the map's values.
	 * groupByColumns names the grouping ports.
	 */
	@SuppressWarnings("unchecked")
	public static OutputSet createAggregator(RowSet inRS, List<String> groupByColumns, TransformHelper helper, String name, MappingGenerationContext ctx, Map<String, String> fieldPortMap) throws InvalidTransformationException{
		List<Field> inFields = new ArrayList<Field>();
		boolean defaultPortFieldMapFlag = (fieldPortMap == null);
		if(defaultPortFieldMapFlag){
			fieldPortMap = new LinkedHashMap<String, String>();
		}
		for (Field f: inRS.getFields()){			
			// Drops fields that the caller's map does not name.
			if (!defaultPortFieldMapFlag && !fieldPortMap.keySet().contains(f.getName())) continue; 
			inFields.add(f);
			// Builds an identity entry for the default map. A caller-supplied map always contains
			// the key already at this point, so it is not changed.
			if(!fieldPortMap.keySet().contains(f.getName())){
				fieldPortMap.put(f.getName(), f.getName());
			}
		}
		
		List<Field> outFields = new ArrayList<Field>();
		TranslatorUtils.createField(inFields, outFields, fieldPortMap);
		List<TransformField> transFields = new ArrayList<TransformField>();
		TranslatorUtils.createTransformationField(transFields, outFields, null, null);
		PortLinkContext defaultLinkContext = TranslatorUtils.createPortLinkContext(inFields, outFields, fieldPortMap);
		
		Vector<InputSet> inputs = new Vector<InputSet>();
		inputs.add(new InputSet(inRS, defaultLinkContext));
		TransformationProperties props = new TransformationProperties();
		props.setProperty("Sorted Input", "NO");
		props.setProperty("Aggregator Index Cache Size", ctx.getMappingTuningParametersProvider().getAggregateIndexCacheSize(null));
		props.setProperty("Aggregator Data Cache Size", ctx.getMappingTuningParametersProvider().getAggregateDataCacheSize(null));
		// The empty list passed as the second argument is a raw ArrayList, which is what the
		// unchecked suppression covers.
		return helper.aggregate(inputs, new ArrayList(), groupByColumns.toArray(new String[groupByColumns.size()]), props, name);
		
	}
	
	/**
	 * The tokenizer splits on '=' and space, so "CUST_ID = CUST_ID_D" and "CUST_ID=CUST_ID_D" both
	 * give master CUST_ID and detail CUST_ID_D. Names match case-insensitively and the first match
	 * wins. Both fields then take the type, precision and scale that QualifiedType.maximalType
	 * returns for the pair. Precision and scale must be numeric strings for Integer.valueOf.
	 */
	private static void updateDataTypeForJoinColumns(List<Field> masterFields,List<Field> detailFields, String joinCondition) throws SystemException
	{
		StringTokenizer token = new StringTokenizer(joinCondition,"= ");
		String masterPortName = token.nextToken();
		String detailPortName = token.nextToken();
		Field masterField = null;
		Field detailField = null;
		for(Field f : masterFields)
		{
			if(f.getName().equalsIgnoreCase(masterPortName))
			{
				masterField = f;
				break;
			}
		}
		for(Field f : detailFields)
		{
			if(f.getName().equalsIgnoreCase(detailPortName))
			{
				detailField = f;
				break;
			}
		}
		
		
		QualifiedType masterQType = new QualifiedType(Type.fromTypeString(masterField.getDataType()),Integer.valueOf(masterField.getPrecision()),Integer.valueOf(masterField.getScale()));
		QualifiedType detailQType = new QualifiedType(Type.fromTypeString(detailField.getDataType()),Integer.valueOf(detailField.getPrecision()),Integer.valueOf(detailField.getScale()));
		
		QualifiedType maxQualifiedType = QualifiedType.maximalType(masterQType, detailQType);
		masterField.setDataType(maxQualifiedType.getBaseType().getName());
		masterField.setPrecision(String.valueOf(maxQualifiedType.getPrec()));
		masterField.setScale(String.valueOf(maxQualifiedType.getScale()));
		detailField.setDataType(maxQualifiedType.getBaseType().getName());
		detailField.setPrecision(String.valueOf(maxQualifiedType.getPrec()));
		detailField.setScale(String.valueOf(maxQualifiedType.getScale()));
	}
	
}
