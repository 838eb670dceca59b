/*
 * Turns one scope XML unit into an EntityGraph by reading parsed elements in document order and
 * dispatching on each element's context. Sources become vertices, each with its masking ports. Key
 * constraints are stored on vertices, and other constraints become edges. Entities become criteria
 * trees, and cascade references become value cascade edges. Advanced and mapplet assignments
 * become mask units keyed by rule name. Sources must appear before the constraints, assignments
 * and entities that look them up by qualified name, since those lookups only see vertices already
 * stored. createEntityGraphFromXML must finish before getEntityGraph returns a graph; the three
 * lookup maps it fills along the way are read through the remaining getters.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignment;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignmentField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAssignmentParameter;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConnection;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConstraint;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConstraintColumn;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntitySource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntitySourceCriteria;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlPlan;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceFieldAssignment;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.constants.TDMConnectionTypeEnum;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.IllegalStateException;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidBooleanExpression;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.AdvancedDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.AdvancedRuleGraph;
import com.valmeto.ilm.tdms.mapgen.graph.BooleanExpression;
import com.valmeto.ilm.tdms.mapgen.graph.CombiningEntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.ConstraintEdge;
import com.valmeto.ilm.tdms.mapgen.graph.Criteria;
import com.valmeto.ilm.tdms.mapgen.graph.CustomDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.EntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.InputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.InputOutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.OutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.SimpleDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.StandardDataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.ValueCascadeEdge;
import com.valmeto.ilm.tdms.mapgen.graph.VariableDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintBehaviorEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintOriginEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.CriteriaTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.constants.SourceVertexTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.FileEncodingUtil;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ContextEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.LevelHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.TypeCaster;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.XmlParsedElement;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

/**
 * Holds the state of a conversion; the three lookup maps are created once and only ever added to
 * here, so a second call on the same instance adds its entries to those of the first.
 */
public class ScopeXMLToEntityGraph {
	/**
	 * Assigned only as the last step of createEntityGraphFromXML, so it is null until that method
	 * completes without throwing.
	 */
	private EntityGraph entityGraph;
	
	/**
	 * Filled by addDataMaskUnits from ports whose parameters carry DICTIONARY_NAME or
	 * DOMAIN_DIC_NAME; a port carrying both is added under each dictionary name.
	 */
	private Map<String,Set<DataPort>> dictionaryToDataPortMap = new HashMap<String, Set<DataPort>>();
	/**
	 * Indexed by DBD name, source name and field name, and holds the InputOutputDataPort built for
	 * each masked field that stays in a source's standard mask unit.
	 */
	private LevelHashMap<DataPort> sourceFieldToDataPortMap = new LevelHashMap<DataPort>();
	/**
	 * Keys are either an assignment's rule name or, for per-field substitution units, DBD name,
	 * source name and field name joined with no separator; an equal key replaces the earlier unit.
	 */
	private Map<String,DataMaskUnit> advAssignmentToDataMaskUnitMap = new HashMap<String, DataMaskUnit>();
	
	// Counter for generated dependent variable port names
	private int count = 0;
	/**
	 * Supplies the globalPropertiesMap that every source vertex is given by reference.
	 */
	private PlanUnit planUnit;
	
	public ScopeXMLToEntityGraph(PlanUnit planUnit) {
		this.planUnit = planUnit;
	}

	/**
	 * Reads elements until null or EOF, building local collections; the parser's stream is closed
	 * in finally even if a case throws. After the loop, entity criteria are combined, cascade
	 * mappings become edges, the graph is constructed and EntityGraphUtils.updateAllCascades runs
	 * on it. jmfCache is only used to locate mapplet XML for MAPPLET assignments.
	 */
	public void createEntityGraphFromXML(String jmfCache, String root, String unitXML) throws IOException, XMLStreamException, JAXBException, InvalidBooleanExpression, NumberFormatException, SystemException, CaughtException, IllegalStateException {
		XmlParsedElement element = null;
		XmlParser scopeParser = new XmlParser(unitXML);
		
		// vertices entries
		LinkedHashSet<SourceVertex> vertices = new LinkedHashSet<SourceVertex>();
		// edge entries
		LinkedHashSet<ConstraintEdge> edges = new LinkedHashSet<ConstraintEdge>();
		// keep all sources in a map so multi-group criteria and other stuff can refer.
		HashMap<String,SourceVertex> sourceNameToVertexMap = new HashMap<String,SourceVertex>();
		// cascading entries.
		HashMap<Pair<String,String>,Pair<String,String>> /* source,field -> referenced.... */ cascadeMap = new HashMap<Pair<String, String>, Pair<String, String>>(); 
		
		// Replaced with a fresh map for each ENTITY element, so an entity criteria expression can
		// only name criteria declared by that same entity.
		Map<String,Criteria> expCriteriaMap = null;
		// Gets one component for each entity that has a non-blank entity criteria expression;
		// entities without one add nothing here.
		List<CombiningEntityCriteriaComponent> combiningECC = new ArrayList<CombiningEntityCriteriaComponent>();
		List<XmlEntity> entityList = new ArrayList<XmlEntity>();
		
		// Stays empty when no PLAN element is present.
		String planName = "";
		
		// Insertion order is kept; a repeated group name replaces the earlier group but keeps its
		// first position.
		Map<String,XmlMultiGroup> groupNameToXMLMultiGroupMap = new LinkedHashMap<String, XmlMultiGroup>();
		
		try {
		while((element  = scopeParser.getNextElement()) != null) {
			// Contexts are compared by enum name; UNKNOWN elements are skipped and anything not
			// matched below falls through to the next element.
			if(element.context.name().equals(ContextEnum.EOF.name())) {
				break;
			}
			if(element.context.name().equals(ContextEnum.UNKNOWN.name())) {
				continue;
			}
			
			if(element.context.name().equals(ContextEnum.MULTIGROUP.name())) {
				XmlMultiGroup xmlMultiGroup = TypeCaster.getMultiGroup(element); 
				groupNameToXMLMultiGroupMap.put(xmlMultiGroup.getNAME(), xmlMultiGroup);
				continue;
			}
			
			if(element.context.name().equals(ContextEnum.SOURCE.name())) {
				XmlSource xmlSource = TypeCaster.getSource(element);
				// Every source vertex is marked as a target and shares the plan unit's global
				// properties map.
				SourceVertex v = new SourceVertex(xmlSource.getDBDNAME(),xmlSource.getNAME(),xmlSource);
				v.globalProperties = planUnit.globalPropertiesMap;
				
				v.setTarget(true);
				// Only the first listed source group names the vertex group.
				if(xmlSource.getSOURCEGROUP() != null && !xmlSource.getSOURCEGROUP().isEmpty()) {
					v.setGroupName(xmlSource.getSOURCEGROUP().get(0).getNAME());
				}
				
				// Builds the source's standard mask unit and any per-field substitution units
				// before the vertex is stored.
				addDataMaskUnits(xmlSource, v);
				
				vertices.add(v);
				// A non-blank expression criteria becomes a "Group" criteria named after the
				// source; an entity that later lists this source with criteria clears it.
				if(xmlSource.getEXPCRITERIA() != null && !xmlSource.getEXPCRITERIA().trim().isEmpty()) {
					v.criterias.add(new Criteria("Group", xmlSource.getDBDNAME(),xmlSource.getNAME(),xmlSource.getNAME(),xmlSource.getEXPCRITERIA()));
				}
				
				// All later lookups build the key with the same getQualifiedName call, so DBD and
				// source names must match the SOURCE element exactly.
				sourceNameToVertexMap.put(v.getQualifiedName(), v);
				
				for(XmlSourceField xmlSourceField:xmlSource.getSOURCEFIELD()) {
					// Each field with a referenced cascade field maps (qualified source, field) to
					// (qualified referenced source, referenced field); a repeated pair key
					// overwrites the earlier target.
					if(xmlSourceField.getREFERENCEDCASCADEFIELD() != null && !xmlSourceField.getREFERENCEDCASCADEFIELD().isEmpty()) {
						cascadeMap.put(new Pair<String, String>(SourceVertex.getQualifiedName(xmlSource.getDBDNAME(),xmlSource.getNAME()),xmlSourceField.getNAME()), 
								       new Pair<String, String>(SourceVertex.getQualifiedName(xmlSourceField.getREFCASCADEDBD(),xmlSourceField.getREFCASCADETABLE()),xmlSourceField.getREFERENCEDCASCADEFIELD()));
					}
				}
				continue;
			}
			
			if(element.context.name().equals(ContextEnum.CONSTRAINT.name())) {
				XmlConstraint xmlConstraint = TypeCaster.getConstraint(element);
				// Primary and unique key constraints, matched case-insensitively, add a key-field
				// list to the vertex and create no edge; each such constraint appends its own list
				// even if an equal one exists.
				if (xmlConstraint.getTYPE().equalsIgnoreCase("Primary Key")
						|| xmlConstraint.getTYPE()
								.equalsIgnoreCase("Unique Key")) {
					SourceVertex sv = sourceNameToVertexMap.get(SourceVertex
							.getQualifiedName(xmlConstraint.getDBDNAME(),
									xmlConstraint.getSOURCE()));
					List<String> keyFields = new ArrayList<>();
					for (XmlConstraintColumn xmlConsCol : xmlConstraint
							.getCONSTRAINTCOLUMN()) {
						keyFields.add(xmlConsCol.getFIELD());
					}
					sv.pks.add(keyFields);
					continue;
				}
				// Any other constraint type is treated as a reference from the constrained source
				// (first) to the referenced source (second).
				ConstraintEdge e = new ConstraintEdge(xmlConstraint.getDBDNAME(),xmlConstraint.getSOURCE(),xmlConstraint.getNAME());
				e.sourcePair = new Pair<SourceVertex, SourceVertex>(
						sourceNameToVertexMap.get(SourceVertex.
								getQualifiedName(xmlConstraint.getDBDNAME(), xmlConstraint.getSOURCE())), 
						sourceNameToVertexMap.get(SourceVertex.
								getQualifiedName(xmlConstraint.getREFERENCEDDBD(), xmlConstraint.getREFERENCEDSOURCE())));
				
				e.fieldPairs = new ArrayList<Pair<String,String>>();
				// The referenced-side fields, in column order, become a key of the referenced
				// vertex unless an equal list is already there; for example, columns ORDER_ID→ID
				// and LINE→NO add ["ID","NO"] once.
				List<String> keyFields = new ArrayList<>();
				for(XmlConstraintColumn xmlConsCol:xmlConstraint.getCONSTRAINTCOLUMN()) {
					Pair<String, String> field = new Pair<String, String>(xmlConsCol.getFIELD(), xmlConsCol.getREFERENCEDFIELD());
					e.fieldPairs.add(field);
					keyFields.add(xmlConsCol.getREFERENCEDFIELD());
				}
				if(!e.sourcePair.second.pks.contains(keyFields)) {
				e.sourcePair.second.pks.add(keyFields);
				}
				ConstraintBehaviorEnum behavior = null;
				// A behaviour name that getEnumForName does not recognise, including a missing
				// one, becomes MAJOR; the origin is set with no such default.
				if( (behavior = ConstraintBehaviorEnum.getEnumForName(xmlConstraint.getBEHAVIOR())) == null) {
					behavior = ConstraintBehaviorEnum.MAJOR; 
				}
				e.setBehavior(behavior);
				e.setOrigin(ConstraintOriginEnum.getEnumForName(xmlConstraint.getORIGIN()));				
				
				// The edge is registered on both endpoints so either vertex can reach the other
				// through it.
				e.sourcePair.first.outGoingEdgeVertexMap.put(e, e.sourcePair.second);
				e.sourcePair.second.inComingEdgeVertexMap.put(e, e.sourcePair.first);
				edges.add(e);
				continue;
			}
			
			if(element.context.name().equals(ContextEnum.ADVANCEDASSIGNMENT.name())) {
				XmlAdvancedAssignment advancedAssignment = TypeCaster.getAdvancedAssignment(element);
				// Only vertices from SOURCE elements already read can be resolved by the
				// assignment's fields.
				createAdvancedDataMaskUnit(advancedAssignment, sourceNameToVertexMap, jmfCache);
				continue;
			}
			
			
			if(element.context.name().equals(ContextEnum.ENTITY.name())) {
				XmlEntity xmlEntity = TypeCaster.getEntity(element);
				expCriteriaMap = new LinkedHashMap<String, Criteria>();
				for(XmlEntitySource xmlEntitySource:xmlEntity.getENTITYSOURCE()) {
					// if empty then its already taken care by criteria above.
					if(xmlEntitySource.getSOURCECRITERIA() != null) {
						SourceVertex v = sourceNameToVertexMap.get(SourceVertex.getQualifiedName(xmlEntitySource.getDBDNAME(), xmlEntitySource.getSOURCE()));
						if(v.criterias == null) {
							v.criterias = new ArrayList<Criteria>();
						}
						// Listing criteria for a source discards its earlier criteria, including
						// the source's Group criteria and those from a previous entity.
						v.criterias.clear();
						v.setType(SourceVertexTypeEnum.ENTITY);
						for(XmlEntitySourceCriteria xmlEntitySC:xmlEntitySource.getSOURCECRITERIA()) {
							Criteria sourceCriteria = null;
							CriteriaTypeEnum criteriaType = null;
							Double kLimit = null;
							if(xmlEntitySC.getEXPRESSION() != null && xmlEntitySC.getEXPRESSION().trim().length() > 0) {
								sourceCriteria = new Criteria(xmlEntity.getNAME(), xmlEntitySource.getDBDNAME(), xmlEntitySource.getSOURCE(), xmlEntitySC.getCRITERIANAME(),xmlEntitySC.getEXPRESSION());
							}
							// At most one limit is taken, checked in the order percent,
							// every-nth-row, exact-n-rows; Double.valueOf throws
							// NumberFormatException on non-numeric text, and " 10 " gives PERCENT
							// with limit 10.0.
							if(xmlEntitySC.getPERCENT() != null && xmlEntitySC.getPERCENT().trim().length() > 0) {
								criteriaType = CriteriaTypeEnum.PERCENT;
								kLimit = Double.valueOf(xmlEntitySC.getPERCENT().trim());
							} else if(xmlEntitySC.getEVERYNTHROW() != null && xmlEntitySC.getEVERYNTHROW().trim().length() > 0) {
								criteriaType = CriteriaTypeEnum.EVERY_KTH_ROW;
								kLimit = Double.valueOf(xmlEntitySC.getEVERYNTHROW().trim());
							} else if(xmlEntitySC.getEXACTNROWS() != null && xmlEntitySC.getEXACTNROWS().trim().length() > 0) {
								criteriaType = CriteriaTypeEnum.EXACT_K_ROWS;
								kLimit = Double.valueOf(xmlEntitySC.getEXACTNROWS().trim());
							}
							
							// Without an expression the criteria is built from the limit alone,
							// which may be null when no limit was given; with both, the limit type
							// and value are set on the expression criteria.
							if(sourceCriteria == null) {
								sourceCriteria = new Criteria(xmlEntity.getNAME(), xmlEntitySource.getDBDNAME(), xmlEntitySource.getSOURCE(), 
								                              xmlEntitySC.getCRITERIANAME(),kLimit,criteriaType);
							}else if(kLimit != null ) {
								// we are going to override this expression.
								sourceCriteria.setCriteriaType(criteriaType);
								sourceCriteria.setLimitK(kLimit);
							}
							v.criterias.add(sourceCriteria);
							// Keyed by criteria name; a duplicate name replaces the map entry
							// while both criteria stay in the vertex list.
							expCriteriaMap.put(sourceCriteria.getCriteriaName(), sourceCriteria);
						}
					}
				}
				
				// finish up setting the criteria for all the sources.
				// push whole entity criteria.
				if(xmlEntity.getENTITYCRITERIA() != null && xmlEntity.getENTITYCRITERIA().trim().length() > 0) {
					// The parser returns a bare criteria name as a String or a BooleanExpression
					// tree; a bare name becomes a single-child AND whose child is looked up in
					// this entity's criteria map.
					Object exp = BooleanExpression.parseBooleanExpression(xmlEntity.getENTITYCRITERIA());
					CombiningEntityCriteriaComponent cecc = null;
					if(exp instanceof String) {
						cecc = new CombiningEntityCriteriaComponent(EntityCriteriaComponent.EntityCriteriaComponentType.AND);
						cecc.addChild(expCriteriaMap.get((String)exp));
						System.out.println(exp);
					}else if(exp instanceof BooleanExpression) {
						cecc = CombiningEntityCriteriaComponent.create((BooleanExpression)exp, expCriteriaMap);
						System.out.println(((BooleanExpression)exp).getBooleanExpressionAsString());
					}
					combiningECC.add(cecc);
					// Every entity element is appended to entityList in both branches, whether or
					// not it has an entity criteria.
					entityList.add(xmlEntity);
					continue;
				} else {
					{
						String criteria = "";
						int size = expCriteriaMap.keySet().size();
						for(String expCriteriaName:expCriteriaMap.keySet()) {
							criteria = criteria.concat(expCriteriaName);
							size --;
							if(size > 0) {
								criteria = criteria.concat(" AND ");
							}
						}
						// This entity contributes no component to combiningECC, so it is not part
						// of the combined criteria built after the loop.
						entityList.add(xmlEntity);
					}
					continue;
				}
			}
			
			if(element.context.name().equals(ContextEnum.PLAN.name())) {
				// The PLAN element's object is cast directly rather than through TypeCaster.
				XmlPlan xmlPlan = (XmlPlan)element.object;
				planName = xmlPlan.getNAME();
				continue;
			}
		}
		
		} finally {
			scopeParser.closeStreamReader();
		}
		CombiningEntityCriteriaComponent finalCECC = null;
		
		// Several entity components are AND-ed under a new root, and zero components also take
		// this branch, giving an empty AND; exactly one component is used as the root unchanged.
		if(combiningECC.size() != 1) {
			finalCECC = new CombiningEntityCriteriaComponent(EntityCriteriaComponent.EntityCriteriaComponentType.AND);
			for(CombiningEntityCriteriaComponent c:combiningECC) {
				finalCECC.addChild(c);
			}		
		} else {
			finalCECC = combiningECC.get(0);
		}
		
		//create all the value cascade edges and add them as one.
		LinkedHashSet<ValueCascadeEdge> cascadeEdges = new LinkedHashSet<ValueCascadeEdge>();
		// Each cascade mapping becomes one edge from the referencing vertex to the referenced
		// vertex carrying both field names, and is also registered on the referencing vertex.
		for(Pair<String,String> referencingSource:cascadeMap.keySet()) {
			Pair<String,String> referencedSource = cascadeMap.get(referencingSource);
			// reference first should be the referencing source and the second should be referenced source.
			ValueCascadeEdge cascadeEdge = new ValueCascadeEdge(new Pair<SourceVertex, SourceVertex>(sourceNameToVertexMap.get(referencingSource.first), sourceNameToVertexMap.get(referencedSource.first)),referencingSource.second,referencedSource.second);
			cascadeEdges.add(cascadeEdge);
			sourceNameToVertexMap.get(referencingSource.first).referringCascadeVertexMap.put(cascadeEdge, sourceNameToVertexMap.get(referencedSource.first));
		}		
		
		// The graph is built only after every element has been read; updateAllCascades then runs
		// on the finished graph.
		entityGraph = new EntityGraph(planName,vertices,edges, cascadeEdges,finalCECC,entityList,groupNameToXMLMultiGroupMap);	
		EntityGraphUtils.updateAllCascades(entityGraph);
	}
	
	/**
	 * Builds a mask unit from an advanced assignment whose type is ADVANCE or MAPPLET, compared
	 * case-insensitively; other types add nothing. ADVANCE builds input, output and variable ports
	 * from the assignment fields, resolves shuffle and dependent chains and sets the join
	 * condition. MAPPLET builds a CustomDataMaskUnit and copies connections into session
	 * properties. Either result is stored under the rule name.
	 */
	private void createAdvancedDataMaskUnit(XmlAdvancedAssignment advancedAssignment, HashMap<String, SourceVertex> sourceNameToVertexMap, String jmfCache) throws NumberFormatException, SystemException, CaughtException, IllegalStateException {
		if (advancedAssignment.getTYPE().equalsIgnoreCase("ADVANCE")) {
			AdvancedDataMaskUnit dataMaskUnit = new AdvancedDataMaskUnit();
			Set<String> outputPorts = new LinkedHashSet<>();
			// Reset for each ADVANCE assignment, so generated variable names restart at __tdmvar_0
			// and are only unique within one unit.
			count = 0;
			// Starts null, takes the mapped-field port name of the first SHUFFLE or SUBSTITUTION
			// port, and after each DEPENDENT port holds that port's generated variable name,
			// chaining successive dependent ports.
			String substitutionDependentPortString = null;
			for (XmlAdvancedAssignmentField assignmentField : advancedAssignment
					.getASSIGNMENTFIELD()) {
				// Called before the type test because, for a conditional mapping, it overwrites
				// the field's EXPRESSION with its mapped field, which sends the field down the
				// expression branch below.
				boolean conditionalOutput = isConditionalOutputPort(
						advancedAssignment, assignmentField);
				// Field types are compared case-sensitively, unlike the assignment type.
				if (assignmentField.getTYPE().equals("INPUT")) {
					SourceVertex sourceVertex = sourceNameToVertexMap.get(SourceVertex
							.getQualifiedName(assignmentField.getDBDNAME(),
									assignmentField.getSOURCE()));
					InputDataPort iDataPort = new InputDataPort(
							assignmentField.getFIELD(),
							assignmentField.getSOURCEFIELD(), sourceVertex,
							assignmentField.getDATATYPE(),
							assignmentField.getPRECISION(),
							assignmentField.getSCALE());
					dataMaskUnit.addMaskingPort(iDataPort);
				} else if (assignmentField.getTYPE().equals("OUTPUT")) {
					SourceVertex sourceVertex = sourceNameToVertexMap.get(SourceVertex
							.getQualifiedName(assignmentField.getDBDNAME(),
									assignmentField.getSOURCE()));

					OutputDataPort oDataPort = null;
					// An expression takes precedence over a masking technique; a field with
					// neither creates no port and is not recorded as an output.
					if (assignmentField.getEXPRESSION() != null
							&& assignmentField.getEXPRESSION().trim().length() > 0) {
						oDataPort = new OutputDataPort(assignmentField
								.getFIELD(), sourceVertex,
								assignmentField.getSOURCEFIELD(),
								assignmentField.getEXPRESSION(),
								assignmentField.getDATATYPE(),
								assignmentField.getPRECISION(),
								assignmentField.getSCALE());
					} else if (assignmentField.getMASKINGTECHNIQUE() != null
							&& assignmentField.getMASKINGTECHNIQUE().trim().length() > 0) {
						// The port's input is the unit's unique port name for the mapped field,
						// and dependent techniques then rewire it through
						// updateSubstitutionDependentPort.
						oDataPort = new OutputDataPort(assignmentField
								.getFIELD(), dataMaskUnit.getUniqueNameForPort(assignmentField.getMAPPEDFIELD()),
								assignmentField.getSOURCEFIELD(), sourceVertex,
								assignmentField.getMASKINGTECHNIQUE(),
								assignmentField.getCONDITION(),
								assignmentField.getDATATYPE(),
								assignmentField.getPRECISION(),
								assignmentField.getSCALE());
						substitutionDependentPortString = updateSubstitutionDependentPort(
								assignmentField,
								substitutionDependentPortString, dataMaskUnit,
								oDataPort);
						List<XmlAssignmentParameter> assignmentParameters = assignmentField
								.getASSIGNMENTPARAMETERS();

						for (XmlAssignmentParameter assignmentParameter : assignmentParameters) {
							oDataPort.addProperty(
									assignmentParameter.getNAME(),
									assignmentParameter.getVALUE());
						}
					}

					if (oDataPort != null) {
						// Recording the source field keeps it out of the pass-through ports added
						// below.
						outputPorts.add(assignmentField.getSOURCEFIELD());
						dataMaskUnit.addMaskingPort(oDataPort);
						oDataPort.setConditionOutputPort(conditionalOutput);
					}

				} else if (assignmentField.getTYPE().equals("VARIABLE")) {
					VariableDataPort vDataPort = null;
					if (assignmentField.getEXPRESSION() != null
							&& assignmentField.getEXPRESSION().trim().length() > 0) {
						vDataPort = new VariableDataPort(assignmentField
								.getFIELD(), assignmentField.getEXPRESSION(),
								assignmentField.getDATATYPE(),
								assignmentField.getPRECISION(),
								assignmentField.getSCALE());
					} else if (assignmentField.getMASKINGTECHNIQUE() != null
							&& assignmentField.getMASKINGTECHNIQUE().trim().length() > 0) {
						vDataPort = new VariableDataPort(assignmentField
								.getFIELD(), dataMaskUnit.getUniqueNameForPort(assignmentField.getMAPPEDFIELD()),
								assignmentField.getMASKINGTECHNIQUE(),
								assignmentField.getCONDITION(),
								assignmentField.getDATATYPE(),
								assignmentField.getPRECISION(),
								assignmentField.getSCALE());
						substitutionDependentPortString = updateSubstitutionDependentPort(
								assignmentField,
								substitutionDependentPortString, dataMaskUnit,
								vDataPort);
						List<XmlAssignmentParameter> assignmentParameters = assignmentField
								.getASSIGNMENTPARAMETERS();

						for (XmlAssignmentParameter assignmentParameter : assignmentParameters) {
							vDataPort.addProperty(assignmentParameter.getNAME(),
									assignmentParameter.getVALUE());
						}
					}
					if (vDataPort != null) {
						dataMaskUnit.addMaskingPort(vDataPort);
						vDataPort.setConditionOutputPort(conditionalOutput);
					}
				}

			}

			// Each field of the output source not written by an OUTPUT port gets a pass-through
			// SimpleDataPort, so the unit carries the whole row; with fields A, B and C and an
			// output for B, A and C are added.
			SourceVertex sv = dataMaskUnit.getOutputSourceVertex();
			if (sv != null) {
				for (XmlSourceField sourceField : sv.xmlSource
						.getSOURCEFIELD()) {
					if (!outputPorts.contains(sourceField.getNAME())) {
						SimpleDataPort maskPort = new SimpleDataPort(sv,
								sourceField.getNAME(),
								sv.xmlSource.getDATABASETYPE(),
								sourceField.getDATATYPE(),
								sourceField.getPRECISION(),
								sourceField.getSCALE());
						dataMaskUnit.addMaskingPort(maskPort);
					}
				}
				/**
				 * ************** SHUFFLE DEPENDENCY STUFF *******************
				 */
				String sourceName = sv.xmlSource.getNAME();
				// Shuffle ports use the output table's name as a relational dictionary, with
				// OUTPUT_COLUMN set to the input traced back from the port; dependent ports have
				// DEPENDENT_OUTPUT_PORT_NAME replaced by the input traced back from it.
				for (DataPort dataPort : dataMaskUnit.getMaskingPorts()) {
					if (dataPort.getMaskingType() == MaskingTechniqueType.SHUFFLE) {
						dataPort.getParamMap().put(
								MaskingParameter.DICTIONARY_NAME, sourceName);
						dataPort.getParamMap().put(
								MaskingParameter.IS_RELATIONAL_TABLE, "TRUE");
						dataPort.getParamMap().put(
								MaskingParameter.IS_FLAT_FILE, "FALSE");
						String inputDataPortName = recurseForInputPort(
								dataPort.getName(), dataMaskUnit);
						dataPort.getParamMap().put(
								MaskingParameter.OUTPUT_COLUMN,
								inputDataPortName);
					}
					if (dataPort.getMaskingType() == MaskingTechniqueType.DEPENDENT) {
						String dependentOutputPortName = recurseForInputPort(
								dataPort.getParamMap().get(
										MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME),
								dataMaskUnit);
						dataPort.getParamMap()
								.put(MaskingParameter.DEPENDENT_OUTPUT_PORT_NAME,
										dependentOutputPortName);
					}
				}
			}
			dataMaskUnit.setJoinCondition(advancedAssignment.getJOINCONDITION());
			// The AdvancedRuleGraph is built only after all ports and the join condition are set,
			// and the instance is not kept here.
			new AdvancedRuleGraph(dataMaskUnit);

			advAssignmentToDataMaskUnitMap.put(
					advancedAssignment.getRULENAME(), dataMaskUnit);
			
		} else if (advancedAssignment.getTYPE()
				.equalsIgnoreCase("MAPPLET")) {
			// The mapplet XML path is resolved under jmfCache using the platform's separator
			// character.
			CustomDataMaskUnit dataMaskUnit = new CustomDataMaskUnit(
					jmfCache + File.separatorChar
							+ advancedAssignment.getXMLPATH(),
					advancedAssignment.getRULENAME());
			Set<String> outputPorts = new LinkedHashSet<>();
			for (XmlAdvancedAssignmentField assignmentField : advancedAssignment
					.getASSIGNMENTFIELD()) {
				if (assignmentField.getTYPE().equals("INPUT")) {
					SourceVertex sourceVertex = sourceNameToVertexMap.get(SourceVertex
							.getQualifiedName(assignmentField.getDBDNAME(),
									assignmentField.getSOURCE()));
					InputDataPort iDataPort = new InputDataPort(
							assignmentField.getFIELD(),
							assignmentField.getSOURCEFIELD(), sourceVertex,
							assignmentField.getDATATYPE(),
							assignmentField.getPRECISION(),
							assignmentField.getSCALE());
					dataMaskUnit.addMaskingPort(iDataPort);
				} else if (assignmentField.getTYPE().equals("OUTPUT")) {
					SourceVertex sourceVertex = sourceNameToVertexMap.get(SourceVertex
							.getQualifiedName(assignmentField.getDBDNAME(),
									assignmentField.getSOURCE()));
					// Output ports pass the source field name as both of their first two name
					// arguments and carry no technique or condition.
					OutputDataPort oDataPort = new OutputDataPort(
							assignmentField.getFIELD(),
							assignmentField.getSOURCEFIELD(),
							assignmentField.getSOURCEFIELD(), sourceVertex,
							null, null, assignmentField.getDATATYPE(),
							assignmentField.getPRECISION(),
							assignmentField.getSCALE());
					outputPorts.add(assignmentField.getSOURCEFIELD());
					dataMaskUnit.addMaskingPort(oDataPort);
				}
			}
			SourceVertex sv = dataMaskUnit.getOutputSourceVertex();
			if (sv != null) {
				for (XmlSourceField sourceField : sv.xmlSource
						.getSOURCEFIELD()) {
					if (!outputPorts.contains(sourceField.getNAME())) {
						SimpleDataPort maskPort = new SimpleDataPort(sv,
								sourceField.getNAME(),
								sv.xmlSource.getDATABASETYPE(),
								sourceField.getDATATYPE(),
								sourceField.getPRECISION(),
								sourceField.getSCALE());
						dataMaskUnit.addMaskingPort(maskPort);
					}
				}
			}
			// Each connection sets three session properties (name, database type, connection type)
			// chosen by its context; a context mapped to any other constant throws
			// CaughtException.
			for (XmlConnection connection : advancedAssignment
					.getCONNECTION()) {
				TDMConnectionTypeEnum connectionType = TDMConnectionTypeEnum
						.getEnumForName(connection.getCONTEXT());
				switch (connectionType) {
				case STORAGE:
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.STORAGE_CONNECTION,
							connection.getVALUE());
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.STORAGE_CONNECTION_DATABASE_TYPE,
							connection.getDATABASETYPE());
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.STORAGE_CONNECTION_TYPE,
							connection.getTYPE());
					break;
				case DICTIONARY:
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.DICTIONARY_CONNECTION,
							connection.getVALUE());
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE,
							connection.getDATABASETYPE());
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.DICTIONARY_CONNECTION_TYPE,
							connection.getTYPE());
					break;
				case EMAIL_DICTIONARY:
					dataMaskUnit
							.addSessionProperty(
									WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION,
									connection.getVALUE());
					dataMaskUnit
							.addSessionProperty(
									WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_DATABASE_TYPE,
									connection.getDATABASETYPE());
					dataMaskUnit
							.addSessionProperty(
									WorkflowAttributes.EMAIL_DICTIONARY_CONNECTION_TYPE,
									connection.getTYPE());
					break;
				case LOOKUP:
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.LOOKUP_CONNECTION,
							connection.getVALUE());
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.LOOKUP_CONNECTION_DATABASE_TYPE,
							connection.getDATABASETYPE());
					dataMaskUnit.addSessionProperty(
							WorkflowAttributes.LOOKUP_CONNECTION_TYPE,
							connection.getTYPE());
					break;
				default:
					throw new CaughtException();
				}
			}		
			advAssignmentToDataMaskUnitMap.put(
					advancedAssignment.getRULENAME(), dataMaskUnit);
		}		
	}

	/**
	 * Returns null for a null name and the name itself when no port of the unit has that unique
	 * name. Otherwise it follows each port's first mapped input until it reaches an INPUT port,
	 * and returns that port's first mapped input. For example, OUT_X from V1, V1 from IN_X, and
	 * IN_X from X returns X. It throws when the input port has no mapped inputs or the chain names
	 * a port outside the unit.
	 */
	public String recurseForInputPort(String portName,
			DataMaskUnit dataMaskUnit) throws IllegalStateException {
		if (portName == null) {
			return portName;
		}
		// Rebuilt on every call, so each lookup costs time proportional to the unit's port count.
		Map<String, DataPort> portMap = buildMap(dataMaskUnit.getMaskingPorts());
		DataPort currentPort = portMap.get(portName);
		if (currentPort == null) {
			return portName;
		}
		String currentPortName;
		// follow the first mapped input of each port back to an input port
		while (currentPort != null) {
			if (currentPort.getDataMaskPortType() == DataMaskPortType.INPUT) {
				if (currentPort.getMappedInputPorts().isEmpty()) {
					throw new IllegalStateException(
							ExceptionEnum.InputPortNotFoundException);
				}
				currentPortName = currentPort.getMappedInputPorts().get(0);
				return currentPortName;

			}
			currentPortName = currentPort.getMappedInputPorts().get(0);
			currentPort = portMap.get(currentPortName);
		}
		throw new IllegalStateException(
				ExceptionEnum.InputPortNotFoundException);
	}

	/**
	 * Keyed by unique name; a later port with the same unique name replaces an earlier one.
	 */
	private Map<String, DataPort> buildMap(List<DataPort> ports) {
		Map<String, DataPort> retVal = new HashMap<String, DataPort>();
		for (DataPort dataPort : ports) {
			String key = dataPort.getUniqueName();
			retVal.put(key, dataPort);
		}
		return retVal;
	}

	/**
	 * Returns the first field whose name matches case-insensitively, or null when none does.
	 */
	private XmlAdvancedAssignmentField getAssignmentFieldForName(
			XmlAdvancedAssignment advancedAssignment, String name) {
		for (XmlAdvancedAssignmentField adv : advancedAssignment
				.getASSIGNMENTFIELD()) {
			if (adv.getFIELD().equalsIgnoreCase(name)) {
				return adv;
			}
		}
		return null;
	}

	/**
	 * Splits MAPPEDFIELD on commas and spaces. If any token names a field of the same assignment
	 * with a non-blank condition, it copies the raw mapped-field text into this field's EXPRESSION
	 * and returns true. For example, "A, B" where B has a condition makes the expression "A, B". A
	 * null field or mapped field returns false with no change.
	 */
	private boolean isConditionalOutputPort(
			XmlAdvancedAssignment advancedAssignment,
			XmlAdvancedAssignmentField assignmentField) {
		if (assignmentField == null || assignmentField.getMAPPEDFIELD() == null) {
			return false;
		}
		StringTokenizer token = new StringTokenizer(
				assignmentField.getMAPPEDFIELD(), ", ");
		String tokenString = null;
		while (token.hasMoreElements()) {
			tokenString = token.nextToken();
			XmlAdvancedAssignmentField inAdvAsgnmntField = getAssignmentFieldForName(
					advancedAssignment, tokenString);
			if (inAdvAsgnmntField != null) {
				if (inAdvAsgnmntField.getCONDITION() != null
						&& !inAdvAsgnmntField.getCONDITION().trim().isEmpty()) {
					assignmentField.setEXPRESSION(assignmentField
							.getMAPPEDFIELD());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first SHUFFLE or SUBSTITUTION port sets the chain's start only when no start exists yet.
	 * A DEPENDENT port drops its first mapped input and gets a new variable port __tdmvar_<count>
	 * reading from the current chain name, which then becomes the chain name. After a substitution
	 * on A, two dependent ports read __tdmvar_0 (from A) and __tdmvar_1 (from __tdmvar_0).
	 */
	private String updateSubstitutionDependentPort(
			XmlAdvancedAssignmentField assignmentField,
			String substitutionDependentPortString, DataMaskUnit dataMaskUnit,
			DataPort vDataPort) throws NumberFormatException, SystemException {
		if ((MaskingTechniqueType.getMaskingTechniqueType(assignmentField.getMASKINGTECHNIQUE(), true)
				== MaskingTechniqueType.SHUFFLE || MaskingTechniqueType.getMaskingTechniqueType(assignmentField.getMASKINGTECHNIQUE(), true)
				== MaskingTechniqueType.SUBSTITUTION)
				&& substitutionDependentPortString == null) {
			substitutionDependentPortString = dataMaskUnit.getUniqueNameForPort(assignmentField.getMAPPEDFIELD());
		}
		if (MaskingTechniqueType
				.getMaskingTechniqueType(assignmentField.getMASKINGTECHNIQUE(), true) == MaskingTechniqueType.DEPENDENT) {
			// The dependent port's original first input is replaced by the generated variable port
			// added below.
			vDataPort.getMappedInputPorts().remove(0);
			VariableDataPort dummyVDataPort = new VariableDataPort(
					"__tdmvar_" + count,
					dataMaskUnit.getUniqueNameForPort(substitutionDependentPortString),
					assignmentField.getDATATYPE(),
					assignmentField.getPRECISION(), assignmentField.getSCALE());
			dataMaskUnit.addMaskingPort(dummyVDataPort);
			dummyVDataPort.setConditionOutputPort(false);
			substitutionDependentPortString = "__tdmvar_" + count;
			vDataPort.addMappedInputPorts(substitutionDependentPortString);
			count++;
		}
		return substitutionDependentPortString;
	}

	/**
	 * Builds a StandardDataMaskUnit for a source. Each assigned field becomes an
	 * InputOutputDataPort with its parameters, except relational substitutions, which get their
	 * own advanced unit when the source also has a shuffle field. It then indexes ports by
	 * dictionary and fills in shuffle dictionary parameters from the table or flat-file name.
	 */
	private void addDataMaskUnits(XmlSource xmlSource, SourceVertex v) throws NumberFormatException, SystemException {
		DataMaskUnit dataMaskUnit = new StandardDataMaskUnit();
		List<XmlSourceField> sourceFields = xmlSource.getSOURCEFIELD();
		String dbdName = xmlSource.getDBDNAME();
		String sourceName = xmlSource.getNAME();
		List<SimpleDataPort> unmaskedPortList = new ArrayList<SimpleDataPort>();
		boolean hasShuffleMaskingPorts = hasShuffleMaskingPorts(xmlSource);
		boolean hasRelationalSubstitutionPorts = hasRelationalSubstitutionPorts(xmlSource);		
		for(XmlSourceField sourceField: sourceFields){
			XmlSourceFieldAssignment assignment = sourceField.getASSIGNMENT();
			if(assignment != null){
				// The diverted field is kept only as a plain pass-through port in this unit, since
				// its masking lives in the separate substitution unit.
				if (hasRelationalSubstitutionPorts && hasShuffleMaskingPorts && isRelationalSubstitution(assignment)) {
					createAdvancedMaskUnitForSubstitution(xmlSource, v, sourceField, assignment);
					SimpleDataPort maskPort = new SimpleDataPort(v, sourceField.getNAME(),
							xmlSource.getDATABASETYPE(), sourceField.getDATATYPE(), sourceField.getPRECISION(), sourceField.getSCALE());
					unmaskedPortList.add(maskPort);
					
				} else {
					InputOutputDataPort maskPort = new InputOutputDataPort(v, sourceField.getNAME(), assignment.getMASKINGTYPE(),
							xmlSource.getDATABASETYPE(), sourceField.getDATATYPE(), sourceField.getPRECISION(), sourceField.getSCALE());
					List<XmlAssignmentParameter> assignmentParameters = assignment.getASSIGNMENTPARAMETERS();
					for(XmlAssignmentParameter assignmentParameter: assignmentParameters){
						maskPort.addProperty(assignmentParameter.getNAME(), assignmentParameter.getVALUE());
					}
					dataMaskUnit.addMaskingPort(maskPort);
					sourceFieldToDataPortMap.add(dbdName, sourceName, sourceField.getNAME(), maskPort);
				}

			} else{
				SimpleDataPort maskPort = new SimpleDataPort(v, sourceField.getNAME(),
						xmlSource.getDATABASETYPE(), sourceField.getDATATYPE(), sourceField.getPRECISION(), sourceField.getSCALE());
				unmaskedPortList.add(maskPort);
			}
		}
		// Unmasked pass-through ports join the unit only when at least one field became a masking
		// port; with three fields and one masked, two simple ports are added, and with none masked
		// the unit gets no ports.
		if (unmaskedPortList.size() != sourceFields.size()) {
			for (SimpleDataPort port : unmaskedPortList) {
				dataMaskUnit.addMaskingPort(port);
			}
		}
		Boolean isRelational = true;
		String fileEncoding = null;
		// For flat files the shuffle dictionary becomes the file name, and the code page name is
		// converted to an encoding ID.
		if(xmlSource.getFLATFILE() != null) {
			isRelational = false;
			sourceName = xmlSource.getFLATFILE().getFILENAME();
			fileEncoding = xmlSource.getFLATFILE().getCODEPAGE();
			fileEncoding = FileEncodingUtil.getEncodingIDFromName(fileEncoding);
		}
		
		for (DataPort dataPort : dataMaskUnit.getMaskingPorts()) {
			// We are going create the map from here only since this involves
			// only field names.
			Map<MaskingParameter, String> paramMap = dataPort.getParamMap();
			// Dictionary indexing runs before the shuffle step below, so a shuffle port is indexed
			// under the DICTIONARY_NAME it already carried, not under the source name set
			// afterwards.
			if (dataPort.getParamMap().containsKey(MaskingParameter.DICTIONARY_NAME)) {
				String dicName = paramMap.get(MaskingParameter.DICTIONARY_NAME);
				Set<DataPort> ports;
				if ((ports = dictionaryToDataPortMap.get(dicName)) == null) {
					ports = new HashSet<DataPort>();
					dictionaryToDataPortMap.put(dicName, ports);
				}
				ports.add(dataPort);
			}
			if (dataPort.getParamMap().containsKey(MaskingParameter.DOMAIN_DIC_NAME)) {
				String dicName = paramMap.get(MaskingParameter.DOMAIN_DIC_NAME);
				Set<DataPort> ports;
				if ((ports = dictionaryToDataPortMap.get(dicName)) == null) {
					ports = new HashSet<DataPort>();
					dictionaryToDataPortMap.put(dicName, ports);
				}
				ports.add(dataPort);
			}
			/**********SHUFFLE DEPENDENCY STUFF***********/
			if(dataPort.getMaskingType() == MaskingTechniqueType.SHUFFLE){
				dataPort.getParamMap().put(MaskingParameter.DICTIONARY_NAME, sourceName);
				if (isRelational) {
					dataPort.getParamMap().put(MaskingParameter.IS_RELATIONAL_TABLE, "TRUE");
					dataPort.getParamMap().put(MaskingParameter.IS_FLAT_FILE, "FALSE");
				} else {
					dataPort.getParamMap().put(MaskingParameter.IS_RELATIONAL_TABLE, "FALSE");
					dataPort.getParamMap().put(MaskingParameter.IS_FLAT_FILE, "TRUE");
					dataPort.getParamMap().put(MaskingParameter.FILE_ENCODING, (fileEncoding));
				}
			}
		}
	}
	/**
	 * Builds a two-port unit for one field: input "IN"+field reads the field, and output
	 * "OUT"+field applies SUBSTITUTION with an empty condition and the assignment's parameters.
	 * Types are normalised through QualifiedType, and Integer.parseInt throws
	 * NumberFormatException on non-numeric precision or scale. The unit is registered under DBD,
	 * source and field names joined.
	 */
	private AdvancedDataMaskUnit createAdvancedMaskUnitForSubstitution(
			XmlSource xmlSource, SourceVertex v, XmlSourceField sourceField,
			XmlSourceFieldAssignment assignment) throws SystemException {
		AdvancedDataMaskUnit advancedDataMaskUnit = new AdvancedDataMaskUnit();
		QualifiedType qualifiedType = new QualifiedType(PowerCenterUtils
				.getPCType(sourceField.getDATATYPE()), Integer
				.parseInt(sourceField.getPRECISION()),
				Integer.parseInt(sourceField.getSCALE()));
		
		InputDataPort iDataPort = new InputDataPort("IN"+sourceField.getNAME(),sourceField.getNAME(),v,
				qualifiedType.getBaseType().getName(),
				PowerCenterUtils.getPrecisionStr(qualifiedType), 
				PowerCenterUtils.getScaleStr(qualifiedType));
		
		OutputDataPort oDataPort = new OutputDataPort("OUT"+sourceField.getNAME(),iDataPort.getName(), sourceField.getNAME(), 
				v, MaskingTechniqueType.SUBSTITUTION.getName(),
				"", 
				qualifiedType.getBaseType().getName(),
				PowerCenterUtils.getPrecisionStr(qualifiedType), 
				PowerCenterUtils.getScaleStr(qualifiedType));
		List<XmlAssignmentParameter> assignmentParameters = assignment.getASSIGNMENTPARAMETERS();

		for (XmlAssignmentParameter assignmentParameter : assignmentParameters) {
			oDataPort.addProperty(assignmentParameter.getNAME(), assignmentParameter.getVALUE());
		}
		advancedDataMaskUnit.addMaskingPort(iDataPort);
		advancedDataMaskUnit.addMaskingPort(oDataPort);
		new AdvancedRuleGraph(advancedDataMaskUnit);
		advAssignmentToDataMaskUnitMap.put(xmlSource.getDBDNAME()+xmlSource.getNAME()+sourceField.getNAME(), advancedDataMaskUnit);
		return advancedDataMaskUnit;
	}

	/**
	 * True as soon as one field's assignment resolves to SHUFFLE; false for a source with no such
	 * assignment.
	 */
	private boolean hasShuffleMaskingPorts(XmlSource xmlSource) {
		for (XmlSourceField sourceField : xmlSource.getSOURCEFIELD()) {
			XmlSourceFieldAssignment assignment = sourceField.getASSIGNMENT();
			if (assignment != null && MaskingTechniqueType.getMaskingTechniqueType(assignment.getMASKINGTYPE(), true) == MaskingTechniqueType.SHUFFLE) {
				return true;
			}
		}
		return false;
	}

	private boolean hasRelationalSubstitutionPorts(XmlSource xmlSource) {
		for (XmlSourceField sourceField : xmlSource.getSOURCEFIELD()) {
			XmlSourceFieldAssignment assignment = sourceField.getASSIGNMENT();
			// isRelationalSubstitution returns false for a null assignment, so unassigned fields
			// are skipped here.
			if (isRelationalSubstitution(assignment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for a SUBSTITUTION assignment with an IS_RELATIONAL_TABLE parameter (name matched
	 * case-insensitively) whose value is "true" in any case.
	 */
	private boolean isRelationalSubstitution(XmlSourceFieldAssignment assignment) {
		if(assignment != null && MaskingTechniqueType.getMaskingTechniqueType(assignment.getMASKINGTYPE(),true) == MaskingTechniqueType.SUBSTITUTION){
			for (XmlAssignmentParameter parameter : assignment.getASSIGNMENTPARAMETERS()) {
				if(MaskingParameter.IS_RELATIONAL_TABLE.getName().equalsIgnoreCase(parameter.getNAME()) && "True".equalsIgnoreCase(parameter.getVALUE()))
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the value of the first parameter whose name matches case-insensitively, or null for
	 * a null assignment or no match.
	 */
	private String getParameterValue(XmlSourceFieldAssignment assignment,
			String paramterName) {
		if(assignment != null) {
			for(XmlAssignmentParameter parameter:assignment.getASSIGNMENTPARAMETERS()) {
				if(paramterName.equalsIgnoreCase(parameter.getNAME())) {
					return parameter.getVALUE();
				}
			}
		}
		return null;
	}

	/**
	 * Null until createEntityGraphFromXML has completed.
	 */
	public EntityGraph getEntityGraph() {
		return entityGraph;
	}

	/**
	 * Returns the live map, so callers see and share later additions.
	 */
	public Map<String, Set<DataPort>> getDictionaryToDataPortMap() {
		return dictionaryToDataPortMap;
	}

	public LevelHashMap<DataPort> getSourceFieldToDataPortMap() {
		return sourceFieldToDataPortMap;
	}

	public Map<String, DataMaskUnit> getAdvAssignmentToDataMaskUnitMap() {
		return advAssignmentToDataMaskUnitMap;
	}
}
