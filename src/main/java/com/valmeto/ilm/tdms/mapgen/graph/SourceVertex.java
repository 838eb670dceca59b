/*
 * Represents one source table of an entity graph, identified by DBD name, source name and a prime
 * flag, and holds its constraint edges, value-cascade edges, criteria, key paths and the masking
 * units that refer to it. createPrimeVertex splits a vertex into a target twin and moves its
 * cascade edges over, deleteVertex detaches cascades and drops an edge-free vertex from the graph,
 * and the field queries read the XML source definition. Matching across ports and units goes
 * through getQualifiedName rather than object identity.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlPartition;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintBehaviorEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.constants.SourceVertexTypeEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourceVertex {

	private String dbdName;
	private String sourceName;
	private boolean isTarget;
	private boolean isPrime;

	private String groupName = null;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	private SourceVertexTypeEnum type = SourceVertexTypeEnum.GROUP;

	private Integer loadOrder;

	/* Edge details */
	public LinkedHashMap<ConstraintEdge, SourceVertex> outGoingEdgeVertexMap = new LinkedHashMap<ConstraintEdge, SourceVertex>();

	/**
	 * A MAJOR edge here makes hasIncomingMajorEdges true, and deleteVertex keeps the vertex while
	 * this map or the outgoing one is non-empty.
	 */
	public LinkedHashMap<ConstraintEdge, SourceVertex> inComingEdgeVertexMap = new LinkedHashMap<ConstraintEdge, SourceVertex>();

	/**
	 * Cascade edges in which this vertex is the value source, each mapped to another vertex; their
	 * field names count as masked fields, and they move to the prime twin in createPrimeVertex.
	 */
	public LinkedHashMap<ValueCascadeEdge, SourceVertex> referringCascadeVertexMap = new LinkedHashMap<ValueCascadeEdge, SourceVertex>();

	/* Criteria list containing all the criteria */
	public List<Criteria> criterias = new ArrayList<Criteria>();

	/* List of pk combinations to reach to entity target at top of a hierarchy */
	public List<List<String>> pks = new ArrayList<List<String>>();

	public final XmlSource xmlSource;
	
	public XmlControlPartition xmlPartition;

	public Set<DataMaskUnit> referringDataMaskingUnits = new LinkedHashSet<DataMaskUnit>();
	public Map<WorkflowAttributes,String> properties = new HashMap<WorkflowAttributes,String>();
	/**
	 * Shared by reference with a prime twin, whereas properties is copied entry by entry.
	 */
	public Map<WorkflowAttributes,String> globalProperties;

	public Map<Criteria, List<EquivalenceCriteriaExpression>> qualificationCriteriaMap = new LinkedHashMap<Criteria, List<EquivalenceCriteriaExpression>>();

	public Map<SourceVertex, List<ConstraintEdge>> disqualificationCriteriaMap = new LinkedHashMap<SourceVertex, List<ConstraintEdge>>();

	/**
	 * New vertices start as non-prime targets with load order 1 and type GROUP.
	 */
	public SourceVertex(String dbdName, String sourceName, XmlSource xmlSource) {
		this.dbdName = dbdName;
		this.sourceName = sourceName;
		this.isTarget = true;
		this.isPrime = false;
		this.xmlSource = xmlSource;
		this.loadOrder = 1;
	}

	/**
	 * E.g. dbdName "Sales" and sourceName "Orders" give "DBD::Sales.Source::Orders"; a prime twin
	 * yields the same string, so name comparisons treat it and its original alike.
	 */
	public String getQualifiedName() {
		return "DBD::" + dbdName + ".Source::" + sourceName;
	}

	public static String getQualifiedName(String dbdName, String sourceName) {
		return "DBD::" + dbdName + ".Source::" + sourceName;
	}

	public boolean isTarget() {
		return isTarget;
	}

	public void setTarget(boolean isTarget) {
		this.isTarget = isTarget;
	}

	public boolean isPrime() {
		return isPrime;
	}

	public Integer getLoadOrder() {
		return loadOrder;
	}

	public void setLoadOrder(Integer loadOrder) {
		this.loadOrder = loadOrder;
	}

	/**
	 * Builds a prime twin with the same names and XML source, makes the original a non-target and
	 * the twin a target, and copies properties, type, load order, key paths, masking units, global
	 * properties and group name. Key-path lists and masking units are added by reference;
	 * constraint edges and criteria are not copied, so the twin starts with none. The twin is
	 * added to the graph and returned.
	 */
	public SourceVertex createPrimeVertex(EntityGraph graph) {
		SourceVertex v = new SourceVertex(dbdName, sourceName, xmlSource);
		v.isPrime = true;
		this.isTarget = false;
		v.isTarget = true;
		v.properties.putAll(this.properties);
		v.type = this.type;
		v.loadOrder = this.loadOrder;
		v.pks.addAll(this.pks);
		v.referringDataMaskingUnits.addAll(this.referringDataMaskingUnits);
		v.globalProperties = this.globalProperties;
		v.groupName = this.groupName;
		// The edges hash on their source vertex, so they are repointed before they are put into
		// the prime's map, and the graph's set is rebuilt in its order.
		for (ValueCascadeEdge edge : this.referringCascadeVertexMap.keySet()) {
			edge.updateSourceVertex(v);
		}
		v.referringCascadeVertexMap.putAll(this.referringCascadeVertexMap);
		// The original keeps no cascade edges, so only the twin reports their fields as masked.
		this.referringCascadeVertexMap.clear();
		LinkedHashSet<ValueCascadeEdge> cascades = new LinkedHashSet<ValueCascadeEdge>(graph.getValueCascades());
		graph.getValueCascades().clear();
		graph.getValueCascades().addAll(cascades);
		graph.getVertices().add(v);
		return v;
	}

	/**
	 * Removes from every vertex's cascade map, and from the graph, each cascade edge pointing at a
	 * vertex with this qualified name (case-insensitive), and removes this vertex's own cascade
	 * edges from the graph. The vertex leaves the graph only when it has no constraint edges
	 * either way; the result says whether it did.
	 */
	public boolean deleteVertex(EntityGraph graph) {
		for (SourceVertex sv : graph.getVertices()) {
			// Iterating a copy lets entries be removed from the live map without a
			// ConcurrentModificationException.
			LinkedHashMap<ValueCascadeEdge, SourceVertex> tempMap = new LinkedHashMap<ValueCascadeEdge, SourceVertex>(
					sv.referringCascadeVertexMap);
			for (Map.Entry<ValueCascadeEdge, SourceVertex> entry : tempMap.entrySet()) {
				if (entry.getValue().getQualifiedName().equalsIgnoreCase(this.getQualifiedName())) {
					sv.referringCascadeVertexMap.remove(entry.getKey());
					graph.getValueCascades().remove(entry.getKey());
				}
			}
			for (ValueCascadeEdge edge : this.referringCascadeVertexMap.keySet()) {
				graph.getValueCascades().remove(edge);
			}
		}
		if (this.inComingEdgeVertexMap.isEmpty() && this.outGoingEdgeVertexMap.isEmpty()) {
			graph.getVertices().remove(this);
			return true;
		}
		return false;
	}

	public boolean hasIncomingMajorEdges() {
		if (this.inComingEdgeVertexMap != null) {
			for (ConstraintEdge edge : this.inComingEdgeVertexMap.keySet()) {
				if (edge.getBehavior().equals(ConstraintBehaviorEnum.MAJOR)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getDBDName() {
		return this.dbdName;
	}

	public SourceVertexTypeEnum getType() {
		return type;
	}

	public void setType(SourceVertexTypeEnum type) {
		this.type = type;
	}

	/**
	 * Returns the type of the first field whose name matches case-insensitively, built with the
	 * source's database type, or null when none matches.
	 */
	public QualifiedType getPortQualifiedType(String field) throws NumberFormatException, SystemException {
		for (XmlSourceField f : xmlSource.getSOURCEFIELD()) {
			if (f.getNAME().equalsIgnoreCase(field)) {
				return PowerCenterUtils.createType(DataSourceType.fromSourceTargetTypeString(xmlSource.getDATABASETYPE()),
						f.getDATATYPE(), Integer.valueOf(f.getPRECISION()), Integer.valueOf(f.getSCALE()));
			}
		}
		return null;
	}

	/**
	 * True when a case-insensitively matching field has field type "Primary Key" or "Unique Key"
	 * in any case; an unknown field or a null field type gives false.
	 */
	public boolean isPortValueUnique(String field) {
		for (XmlSourceField f : xmlSource.getSOURCEFIELD()) {
			if (f.getNAME().equalsIgnoreCase(field)) {
				if (f.getFIELDTYPE() != null) {
					if (f.getFIELDTYPE().equalsIgnoreCase("Primary Key") || f.getFIELDTYPE().equalsIgnoreCase("Unique Key")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Creates the list for sourceVertex on first use, then appends the edge only if an equal one
	 * is not already there.
	 */
	public void addDisqualificationCriteria(SourceVertex sourceVertex, ConstraintEdge edge) {
		if (disqualificationCriteriaMap.get(sourceVertex) == null) {
			List<ConstraintEdge> edges = new ArrayList<ConstraintEdge>();
			disqualificationCriteriaMap.put(sourceVertex, edges);
		}
		if (!disqualificationCriteriaMap.get(sourceVertex).contains(edge)) {
			disqualificationCriteriaMap.get(sourceVertex).add(edge);
		}
	}

	private Set<String> getSourceFields() {
		Set<String> allFields = new LinkedHashSet<String>();
		for (XmlSourceField sf : xmlSource.getSOURCEFIELD()) {
			allFields.add(sf.getNAME());
		}
		return allFields;
	}

	/**
	 * Union of every field in the key paths and the first field of each pair on the outgoing
	 * constraint edges; a HashSet, so the result has no order.
	 */
	public Set<String> getKeySourceFields() {
		Set<String> keyFields = new HashSet<String>();
		for (List<String> pks : this.pks) {
			for (String pk : pks) {
				keyFields.add(pk);
			}
		}
		for (ConstraintEdge edge : this.outGoingEdgeVertexMap.keySet()) {
			for (Pair<String, String> fpairs : edge.fieldPairs) {
				keyFields.add(fpairs.first);
			}
		}
		return keyFields;
	}

	/**
	 * Gathers names from the masking units referring to this vertex and from its cascade edges,
	 * then keeps only real source fields. INPUT_OUTPUT ports give their first mapped input, INPUT
	 * ports do so only when includeSupportivePorts is true, OUTPUT ports give their mapped output,
	 * and each port must pass containsDataPort.
	 */
	public Set<String> getSourceFieldsParticipatingInMasking(boolean includeSupportivePorts) {
		Set<String> maskedFields = new HashSet<String>();

		for (DataMaskUnit unit : referringDataMaskingUnits) {
			for (SourceVertex sVertex : unit.getSourceVerticesReference()) {
				if (sVertex.getQualifiedName().equals(this.getQualifiedName())) {
					for (DataPort port : unit.getMaskingPorts()) {
						if (containsDataPort(port)) {
							if ((port.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT)
									|| (includeSupportivePorts && port.getDataMaskPortType() == DataMaskPortType.INPUT)) {
								maskedFields.add(port.getMappedInputPorts().get(0));
							} else if (port.getDataMaskPortType() == DataMaskPortType.OUTPUT) {
								maskedFields.add(((OutputDataPort) port).getMappedOutputPort());
							}
						}
					}
				}
				// Supportive ports are checked once per referenced vertex of the unit, filtered
				// only by containsDataPort, and add their own port name.
				if (includeSupportivePorts) {
					for (DataPort port : unit.getSupportivePorts()) {
						if (containsDataPort(port)) {
							maskedFields.add(port.getName());
						}
					}
				}
			}
		}
		for (ValueCascadeEdge vcEdge : referringCascadeVertexMap.keySet()) {
			maskedFields.add(vcEdge.getFieldName());
		}
		// This filter is case-sensitive and follows the XML field order: e.g. fields [ID, NAME,
		// SSN] with collected {SSN, ID, Id} give [ID, SSN].
		Set<String> orderedMaskedSet = new LinkedHashSet<String>();
		for (String field : this.getSourceFields()) {
			if (maskedFields.contains(field)) {
				orderedMaskedSet.add(field);
			}
		}
		return orderedMaskedSet;
	}

	/**
	 * Compares the port's own vertex (the output vertex for OutputDataPort) by qualified name, so
	 * a prime and its original both match; other port classes give false.
	 */
	public boolean containsDataPort(DataPort port) {
		if (port instanceof InputDataPort) {
			InputDataPort inPort = (InputDataPort) port;
			if (inPort.getSourceVertex().getQualifiedName().equals(this.getQualifiedName())) {
				return true;
			}
		}
		if (port instanceof InputOutputDataPort) {
			InputOutputDataPort inPort = (InputOutputDataPort) port;
			if (inPort.getSourceVertex().getQualifiedName().equals(this.getQualifiedName())) {
				return true;
			}
		}
		if (port instanceof OutputDataPort) {
			OutputDataPort inPort = (OutputDataPort) port;
			if (inPort.getOutputVertex().getQualifiedName().equals(this.getQualifiedName())) {
				return true;
			}
		}
		if (port instanceof SimpleDataPort) {
			SimpleDataPort inPort = (SimpleDataPort) port;
			if (inPort.getSourceVertex().getQualifiedName().equals(this.getQualifiedName())) {
				return true;
			}
		}
		return false;
	}

	public XmlSourceField getSourceFieldForName(String name) {
		for (XmlSourceField sf : xmlSource.getSOURCEFIELD()) {
			if (sf.getNAME().equalsIgnoreCase(name)) {
				return sf;
			}
		}
		return null;
	}

	// A prime vertex needs qualification only if a vertex reachable through its outgoing edges does
	private boolean vertexNeedQualificationIterator(SourceVertex sv) {
		// Walks outgoing edges depth-first: a non-prime vertex needs qualification, a prime one
		// only if a vertex reached from it does, so a prime with no outgoing edges gives false.
		if (sv.isPrime) {
			for (SourceVertex outSV : sv.outGoingEdgeVertexMap.values()) {
				if (vertexNeedQualificationIterator(outSV))
					return true;
			}
			return false;
		} else {
			return true;
		}
	}

	public boolean needsQualification() {
		return vertexNeedQualificationIterator(this);
	}

	/**
	 * Hashes the two names and the prime flag only; isTarget and criterias are left out, so
	 * flipping isTarget in createPrimeVertex keeps the hash stable although equals reads it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dbdName == null) ? 0 : dbdName.hashCode());
		result = prime * result + (isPrime ? 1231 : 1237);
		result = prime * result + ((sourceName == null) ? 0 : sourceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal vertices must also agree on isTarget and the criteria lists, so two vertices with
		// the same names differ once their target flags or criteria differ.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SourceVertex other = (SourceVertex) obj;
		if (criterias == null) {
			if (other.criterias != null)
				return false;
		} else if (!criterias.equals(other.criterias))
			return false;
		if (dbdName == null) {
			if (other.dbdName != null)
				return false;
		} else if (!dbdName.equals(other.dbdName))
			return false;
		if (isPrime != other.isPrime)
			return false;
		if (isTarget != other.isTarget)
			return false;
		if (sourceName == null) {
			if (other.sourceName != null)
				return false;
		} else if (!sourceName.equals(other.sourceName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SourceVertex [" + getQualifiedName() + "]";
	}

}
