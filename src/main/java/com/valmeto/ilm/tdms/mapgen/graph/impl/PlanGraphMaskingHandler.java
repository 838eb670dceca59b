/*
 * Turns data masking units and value cascades into masking operators in the logical plan, one
 * replacement equivalence class per master vertex. Each masking unit reached from the vertices in
 * vertexToEquivalenceClassMap, and each cascade edge of the entity graph, becomes a RuleNode with
 * input and output points. Any output point claimed twice is rejected. After RuleGraph.translate
 * has processed the whole node list, the nodes are walked in list order and each one replaces its
 * master vertex's class in the shared map. A node that shares a master vertex with an earlier node
 * therefore wraps the class that earlier node stored.
 */
package com.valmeto.ilm.tdms.mapgen.graph.impl;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.AdvanceDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CascadeDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CustomDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CustomMappletExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils;
import com.valmeto.ilm.tdms.mapgen.datamask.RuleGraph;
import com.valmeto.ilm.tdms.mapgen.datamask.RuleNode;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.AdvancedDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.CustomDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.InputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.OutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.SimpleDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.StandardDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.ValueCascadeEdge;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanGraphMaskingHandler {

    /**
     * Every key of vertexToEquivalenceClassMap must also be a key of vertexNameToVertexMap, or
     * dereferencing the lookup below fails. The map is updated in place and is the method's only
     * result.
     */
    public static void addMaskingComponent(EntityGraph entityGraph,
    		Map<String, EquivalenceClass> vertexToEquivalenceClassMap,
    		Map<String, SourceVertex> vertexNameToVertexMap, 
    		Map<WorkflowAttributes, String> globalProperties) 
    				throws CaughtException, NumberFormatException, SystemException {

	List<RuleNode> ruleNodes = new ArrayList<RuleNode>();
	
	// Holds (port name, vertex) output points across both the unit loop and the cascade loop, so
	// two writers of one column are caught wherever they come from; the membership test relies on
	// Pair equality.
	Set<Pair<String, SourceVertex>> tempOutPorts = 
			new LinkedHashSet<Pair<String, SourceVertex>>();
	// One unit can be referenced by several vertices; this set ensures each unit produces a single
	// RuleNode.
	Set<DataMaskUnit> dmuSet = new HashSet<DataMaskUnit>();
	
	for(String svName : vertexToEquivalenceClassMap.keySet()) {
	    for(DataMaskUnit dmu : vertexNameToVertexMap.get(svName).referringDataMaskingUnits) {
		if(dmuSet.contains(dmu)) {
		    continue;
		}
		RuleNode ruleNode = new RuleNode(dmu);
		
		for(DataPort port : dmu.getMaskingPorts()) {
		    if(port.getDataMaskPortType() == DataMaskPortType.OUTPUT
			    || port.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT) {
			// OUTPUT ports name their own target vertex, while INPUT_OUTPUT ports mask the column
			// in place, so the current vertex and the port's first mapped input name form the
			// output point.
			Pair<String, SourceVertex> tempPair = null;
			if(port.getDataMaskPortType() == DataMaskPortType.OUTPUT) 
			{
				tempPair = ruleNode.addOutputPoint(
					((OutputDataPort)port).getMappedOutputPort(), 
					((OutputDataPort)port).getOutputVertex()
				);
			}
			else 
			{
				tempPair =  ruleNode.addOutputPoint(
					port.getMappedInputPorts().get(0), 
					vertexNameToVertexMap.get(svName)
				); 
			}
			
			/*
			 * The same output port masked by more than one unit is an error
			 */
			if(tempOutPorts.contains(tempPair))
			{
				// The column name only enriches the error message; if resolving it fails, the
				// trace is printed and the exception carries an empty column name.
				String columnName = "";
				try
				{
					ScopeXMLToEntityGraph sgHelper = new ScopeXMLToEntityGraph(null);
					columnName = sgHelper.recurseForInputPort(port.getName(), dmu);
				}
				catch(com.valmeto.ilm.tdms.mapgen.exceptions.IllegalStateException e)
				{
					e.printStackTrace();
				}
				throw new CaughtException(ExceptionEnum.MultiplePortMaskException, port.getName(), columnName);
			}
			
			tempOutPorts.add(tempPair);	
		    }
		    
		    // INPUT_OUTPUT ports pass both branches, registering the same column as both an output
		    // point and an input point.
		    if(port.getDataMaskPortType() == DataMaskPortType.INPUT
			    || port.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT) {
			if(port.getDataMaskPortType() == DataMaskPortType.INPUT)
				ruleNode.addInputPoint(port.getMappedInputPorts().get(0), 
				    ((InputDataPort)port).getSourceVertex());
			else
				ruleNode.addInputPoint(port.getMappedInputPorts().get(0), 
					vertexNameToVertexMap.get(svName));
			    
		    }
		}
		
		// Recorded only after all its ports are handled, so a unit met again under another vertex
		// is skipped at the top of the loop.
		dmuSet.add(dmu);
		ruleNodes.add(ruleNode);
	    }
	}

	
	Set<Pair<String, SourceVertex>> cascadeProviderSet = new LinkedHashSet<Pair<String, SourceVertex>>();
	
	for(ValueCascadeEdge vc : entityGraph.getValueCascades()) {
	    
	    // A cascade node has no masking unit: it reads the referenced field (the provider) and
	    // rewrites its own field. For example, if a standard unit already masks field X on vertex
	    // V and a cascade also targets X on V, the check below throws, without port or column
	    // detail.
	    RuleNode node = new RuleNode(vc.getSourceVertex(), vc.getRefSourceVertex());
	    ruleNodes.add(node);
	    
	    node.addInputPoint(vc.getFieldName(), vc.getSourceVertex());
	    Pair<String, SourceVertex> cascadeProvider = node.addInputPoint(vc.getRefFieldName(), vc.getRefSourceVertex());
	    Pair<String, SourceVertex> tempPair = node.addOutputPoint(vc.getFieldName(), vc.getSourceVertex());
	    if(tempOutPorts.contains(tempPair)) {
		throw new CaughtException(ExceptionEnum.MultiplePortMaskException);
	    }
	    tempOutPorts.add(tempPair);
	    cascadeProviderSet.add(cascadeProvider);
	}
	// RuleGraph.translate receives the full list of unit and cascade nodes before any operator is
	// built; the loop below then reads each node's master and detail vertex and its cascade
	// endpoints.
	RuleGraph.translate(ruleNodes);

	
	for(RuleNode node : ruleNodes) {
	    if(node.dataMaskUnit != null) {
		// The detail class is passed only when the node has a detail vertex. A null result leaves
		// the existing map entry untouched.
		EquivalenceClass ec = createEquivalenceClassFromDataMaskUnit(
		    node.dataMaskUnit, node.masterVertex, 
		    vertexToEquivalenceClassMap.get(node.masterVertex.getQualifiedName()),
		    node.detailVertex == null ? null : vertexToEquivalenceClassMap.get(node.detailVertex.getQualifiedName()), 
		    globalProperties, entityGraph);
		if(ec != null) {
		    vertexToEquivalenceClassMap.put(node.masterVertex.getQualifiedName(), ec);
		}
	    } else {
		// The bindings carry no expressions, only the field name and the port type read from the
		// owning vertex. This branch reads detailVertex unguarded, so every cascade node must have
		// one.
		FieldBinding providerFb = new FieldBinding(node.getCascadeProvider().first, null
				, node.getCascadeProvider().second.getPortQualifiedType(node.getCascadeProvider().first));
		FieldBinding consumerFb = new FieldBinding(node.getCascadeConsumer().first, null
				, node.getCascadeConsumer().second.getPortQualifiedType(node.getCascadeConsumer().first));
		
		CascadeDataMaskOperator cascadeOp = new CascadeDataMaskOperator(TransformationUtils.ecr(vertexToEquivalenceClassMap.get(node.detailVertex.getQualifiedName())), 
				 TransformationUtils.ecr(vertexToEquivalenceClassMap.get(node.masterVertex.getQualifiedName())),
				 node.getCascadeProvider().second, providerFb,
				 node.getCascadeConsumer().second, consumerFb,
				 node.getCascadeProvider().second.isPortValueUnique(node.getCascadeProvider().first)); 
		
		// Stored under the master vertex, so any later node on the same vertex wraps this cascade
		// operator.
		vertexToEquivalenceClassMap.put(node.masterVertex.getQualifiedName(), TransformationUtils.ec(cascadeOp));
		
		System.out.println("");
	    }
	}
    }

    /**
     * Builds the operator for one unit by its type, reading the current master (and detail) class
     * as input. Unknown types return masterEqClass unchanged.
     */
    private static EquivalenceClass createEquivalenceClassFromDataMaskUnit(
	    DataMaskUnit maskingUnit, SourceVertex masterVertex, EquivalenceClass masterEqClass,
	    EquivalenceClass detailEqClass, Map<WorkflowAttributes, String> globalProperties, 
	    		EntityGraph eGraph) {
	if(maskingUnit.getUnitType() == DataMaskUnit.Type.STANDARD) { 
	    StandardDataMaskUnit standardDataMaskUnit = ((StandardDataMaskUnit) maskingUnit);
	    DataMaskOperator dmOperator = new DataMaskOperator(
		    TransformationUtils.ecr(masterEqClass),
		    standardDataMaskUnit, globalProperties.get(WorkflowAttributes.LOCALE_CODE));
	    
	    // Supportive ports get a masking expression just like INPUT_OUTPUT ports.
	    Set<DataPort> supprtiveDataPorts = standardDataMaskUnit.getSupportivePorts();
	    
	    // Only pass-through fields take an index. For ports [INPUT_OUTPUT a, SIMPLE b, SIMPLE c]
	    // under Instream, a gets a mask expression, b index 0 and c index 1; a ROWID field, if
	    // added, gets index 2.
	    int index = 0;
	    for(DataPort dmPort : maskingUnit.getMaskingPorts()) {

		if(dmPort.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT || supprtiveDataPorts.contains(dmPort)) {
		    DataMaskExpression maskingExpression = new DataMaskExpression(
			    dmPort.getMappedInputPorts().get(0),
			    dmPort.getMaskingType(), dmPort.getParamMap(), dmPort.getSessionPropertiesMap());
		    maskingExpression.setType(dmPort.getQualifiedType());
		    
		    FieldBinding fb = new FieldBinding(dmPort.getMappedInputPorts().get(0), 
			    new Expression[] {maskingExpression }, dmPort.getQualifiedType());
		    dmOperator.getFields().add(fb);
		    
		}
		
		
		if(dmPort.getDataMaskPortType() == DataMaskPortType.SIMPLE) {
		    SimpleDataPort unmaskedPort = (SimpleDataPort) dmPort;
		    // An unmasked column is kept only if the masking type is Instream, it is in the first
		    // primary key list, it has child cascades, or another unit masks it; otherwise it is
		    // dropped. MASKING_TYPE must be present in globalProperties.
		    if(globalProperties.get(WorkflowAttributes.MASKING_TYPE).equalsIgnoreCase("Instream") ||
			    (!masterVertex.pks.isEmpty() && masterVertex.pks.get(0) != null
			    && masterVertex.pks.get(0).contains(unmaskedPort.getMappedInputPorts().get(0))) ||
			    eGraph.isPortHavingChildCascades(unmaskedPort.getMappedInputPorts().get(0), masterVertex) ||
			    isParticipatingInOtherMaskingUnits(dmPort, masterVertex)) {
			FieldAccessExpression fae = new FieldAccessExpression(index++, 
			    unmaskedPort.getMappedInputPorts().get(0));
			fae.setType(unmaskedPort.getQualifiedType());
			FieldBinding fb = new FieldBinding(unmaskedPort.getMappedInputPorts().get(0), 
			    new Expression[] {fae}, unmaskedPort.getQualifiedType());
			dmOperator.getFields().add(fb);
		    }
		}		
	    }

	    // The index is passed by value, so the ROWID field is appended after all port fields.
	    addAdditionalFieldsForROWID(dmOperator, 
			globalProperties, masterVertex, index);
	    
	    return TransformationUtils.ec(dmOperator);
	} else if(maskingUnit.getUnitType() == DataMaskUnit.Type.CUSTOM) { 
	    // Custom units wrap INPUT and OUTPUT ports in a CustomMappletExpression tagged with the
	    // port type's name; the pass-through test has no other-unit condition and checks child
	    // cascades by the port's own name.
	    CustomDataMaskUnit advanceDataMaskUnit = ((CustomDataMaskUnit) maskingUnit);
	    CustomDataMaskOperator dmOperator = null;
	    if(detailEqClass == null) {
		dmOperator = new CustomDataMaskOperator(
		    TransformationUtils.ecr(masterEqClass), 
		    advanceDataMaskUnit);
	    } else {
		dmOperator = new CustomDataMaskOperator(
			    TransformationUtils.ecr(masterEqClass),
			    TransformationUtils.ecr(detailEqClass), 
			    advanceDataMaskUnit);
	    }
	    int index = 0;
	    for(DataPort dmPort : maskingUnit.getMaskingPorts()) {
		
		if(dmPort.getDataMaskPortType() == DataMaskPortType.INPUT
			|| dmPort.getDataMaskPortType() == DataMaskPortType.OUTPUT) {
		    CustomMappletExpression expression = new CustomMappletExpression(
			    dmPort.getName(), dmPort.getMappedInputPorts().get(0), dmPort.getDataMaskPortType().name());
		    
		    FieldBinding fb = new FieldBinding(dmPort.getMappedInputPorts().get(0), 
			    new Expression[] {expression}, dmPort.getQualifiedType());
		    
		    dmOperator.getFields().add(fb);
		    
		}
		
		if(dmPort.getDataMaskPortType() == DataMaskPortType.SIMPLE) {
		    SimpleDataPort unmaskedPort = (SimpleDataPort) dmPort;
		    if(globalProperties.get(WorkflowAttributes.MASKING_TYPE).equalsIgnoreCase("Instream") ||
			    (!masterVertex.pks.isEmpty() && masterVertex.pks.get(0) != null
			    && masterVertex.pks.get(0).contains(unmaskedPort.getMappedInputPorts().get(0))) ||
			    eGraph.isPortHavingChildCascades(unmaskedPort.getName(), masterVertex)) {
			FieldAccessExpression fae = new FieldAccessExpression(index++, 
			    unmaskedPort.getMappedInputPorts().get(0));
			fae.setType(unmaskedPort.getQualifiedType());
			FieldBinding fb = new FieldBinding(unmaskedPort.getMappedInputPorts().get(0), 
			    new Expression[] {fae}, unmaskedPort.getQualifiedType());
			dmOperator.getFields().add(fb);
		    }
		}
	    }
	    return TransformationUtils.ec(dmOperator);
	} else if(maskingUnit.getUnitType() == DataMaskUnit.Type.ADVANCED) {
	    AdvancedDataMaskUnit advanceDataMaskUnit = (AdvancedDataMaskUnit) maskingUnit; 
	    AdvanceDataMaskOperator dmOp = null;
	    
	    // Advanced units get no per-port fields here; the operator takes its buckets from the
	    // unit's rule graph reference.
	    if(detailEqClass == null) {
		dmOp = new AdvanceDataMaskOperator(advanceDataMaskUnit, 
			TransformationUtils.ecr(masterEqClass), 
			globalProperties.get(WorkflowAttributes.LOCALE_CODE));	
	    } else {
		dmOp = new AdvanceDataMaskOperator(advanceDataMaskUnit,
			TransformationUtils.ecr(masterEqClass),
			TransformationUtils.ecr(detailEqClass), 
			globalProperties.get(WorkflowAttributes.LOCALE_CODE));
	    }
	    dmOp.setBuckets(advanceDataMaskUnit.getRuleGraphReference().getBucket());
	    return TransformationUtils.ec(dmOp);
	}
	return masterEqClass;
    }
    
    /**
     * True when the port's name is among the vertex's source fields returned for a true argument
     * by getSourceFieldsParticipatingInMasking.
     */
    private static boolean isParticipatingInOtherMaskingUnits(DataPort port, SourceVertex vertex) {
	
	return vertex.getSourceFieldsParticipatingInMasking(true).contains(port.getName())
		;
    }

    /**
     * Adds a pass-through row id field, typed as a 256-length string. The field is SRC_ROWID when
     * INPLACE_BATCH_UPDATE is True, else ROWID. Because && binds tighter than ||, it is added when
     * either Inplace masking, USE_ROWID and the vertex's push-down flag are all True, or batch
     * update alone is True; batch update by itself thus adds SRC_ROWID under any masking type.
     * Missing properties simply fail the test.
     */
    private static void addAdditionalFieldsForROWID(DataMaskOperator dmOperator, 
	    Map<WorkflowAttributes, String> globalProperties, SourceVertex masterVertex, int index) {
	
	String value = null;
	String ROWID_CONST = "ROWID";
	
	if((value = globalProperties.get(WorkflowAttributes.INPLACE_BATCH_UPDATE)) != null 
		&& value.equalsIgnoreCase("True")) {
	    ROWID_CONST = "SRC_ROWID";
	}
	
	if(((value = globalProperties.get(WorkflowAttributes.MASKING_TYPE)) != null 
		&& value.equalsIgnoreCase("Inplace") 
		&& (value = globalProperties.get(WorkflowAttributes.USE_ROWID)) != null 
		&& value.equalsIgnoreCase("True") 
		&& (value = masterVertex.properties.get(WorkflowAttributes.ALLOW_PUSH_DOWN_OPTIMIZATION)) != null 
		&& value.equalsIgnoreCase("True"))
		|| (value = globalProperties.get(WorkflowAttributes.INPLACE_BATCH_UPDATE)) != null 
		&& value.equalsIgnoreCase("True")) {
	    
	    FieldAccessExpression fae = new FieldAccessExpression(index++, ROWID_CONST);

	    fae.setType(new QualifiedType(Type.STRING, 256, 0));
	    
	    FieldBinding fb = new FieldBinding(ROWID_CONST, 
		    new Expression[]{fae }, fae.getType());
	    dmOperator.getFields().add(fb);
	    
	}
    }
}
