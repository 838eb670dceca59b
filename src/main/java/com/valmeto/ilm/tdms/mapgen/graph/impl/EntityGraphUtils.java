package com.valmeto.ilm.tdms.mapgen.graph.impl;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntitySource;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntitySourceCriteria;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.exceptions.GraphOperationNotSupportedException;
import com.valmeto.ilm.tdms.mapgen.executor.MappingGenerator;
import com.valmeto.ilm.tdms.mapgen.graph.ConstraintEdge;
import com.valmeto.ilm.tdms.mapgen.graph.Criteria;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.EquivalenceCriteriaExpression;
import com.valmeto.ilm.tdms.mapgen.graph.EquivalenceFilterCriteriaExpression;
import com.valmeto.ilm.tdms.mapgen.graph.EquivalenceSemiJoinCriteriaExpression;
import com.valmeto.ilm.tdms.mapgen.graph.GroupGraph;
import com.valmeto.ilm.tdms.mapgen.graph.OutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.ValueCascadeEdge;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintBehaviorEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintEdgeTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.constants.SourceVertexTypeEnum;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class EntityGraphUtils {

	/**
	 * -- Utilities for traversing and modifying Entity graph
	 */

	private static enum VertexStateEnum{
		WHITE, GRAY, BLACK
	};
	private MapgenLogger logger = MapgenLogger.get(MappingGenerator.class);

	// returns all the root Entity Vertices of Entity graph -- vertices which has no outgoing edges
	public static List<SourceVertex> getRootEntityVertices(EntityGraph graph){
		List<SourceVertex> rootEntityVertices = new ArrayList<SourceVertex>();
		for(SourceVertex v : graph.getVertices()){
			if(v.getType()== SourceVertexTypeEnum.ENTITY&& (v.outGoingEdgeVertexMap == null || v.outGoingEdgeVertexMap.isEmpty())){
				rootEntityVertices.add(v);
			}
		}
		return rootEntityVertices;
	}

	// returns vertices having criteria -- user input vertices
	public static List<SourceVertex> getVerticesHavingCriteria(EntityGraph graph){
		List<SourceVertex> criteriaVertices = new ArrayList<SourceVertex>();
		for(SourceVertex v : graph.getVertices()){
			if(v.criterias != null && !v.criterias.isEmpty()){
				criteriaVertices.add(v);
			}
		}
		return criteriaVertices;
	}

	//	- returns group (non-entity) vertices -- core masking vertices
	public static List<SourceVertex> getNonEntityVertices(EntityGraph graph){
		List<SourceVertex> nonEntityVertices = new ArrayList<SourceVertex>();
		for(SourceVertex v: graph.getVertices()){
			if(v.getType()==SourceVertexTypeEnum.GROUP){
				nonEntityVertices.add(v);
			}
		}
		return nonEntityVertices;
	}

	/**
	 * - method which checks whether the graph has any cyclic relationship
	 */

	// Approach Used here is BACK EDGE CHECK. A back edge exists if direction of edge and path from source to target creates cycle
	private static boolean hasCyclicConstraintRelationshipDFS(SourceVertex v, Map<SourceVertex, VertexStateEnum> vertexStateMap){
		vertexStateMap.put(v, VertexStateEnum.GRAY);
		for(ConstraintEdge outE : v.outGoingEdgeVertexMap.keySet()){
			SourceVertex nextVertex = outE.sourcePair.second;
			if(vertexStateMap.get(nextVertex) == VertexStateEnum.WHITE){
				if(hasCyclicConstraintRelationshipDFS(nextVertex, vertexStateMap)){
					return true;
				}
			}else if(vertexStateMap.get(nextVertex) == VertexStateEnum.GRAY){
				return true;
			}
		}
		vertexStateMap.put(v, VertexStateEnum.BLACK);
		return false;
	}

	//- public method to be invoked from outside
	public static boolean hasCyclicEntityRelationship(EntityGraph graph){
		// The result is cached on the graph. Before the first check, transitive closure runs,
		// which deletes vertices and edges, so calling this can change the graph.
		if(graph.isCyclicConstraintCheckValidated()){
			return graph.isCyclicConstraint();
		}
		if(!graph.isTransitiveClosureEvaluated()){
			EntityGraphUtils.transitiveClosureForGraph(graph);
		}

		Map<SourceVertex, VertexStateEnum> vertexStateMap = new HashMap<SourceVertex, VertexStateEnum>();
		for(SourceVertex v : graph.getVertices()){
			vertexStateMap.put(v, VertexStateEnum.WHITE);
		}

		for(SourceVertex v : graph.getVertices()){
			// GROUP vertices are never DFS roots, but they are still walked when an edge reaches
			// them.
			if(v.getType()!= SourceVertexTypeEnum.GROUP && vertexStateMap.get(v) == VertexStateEnum.WHITE){
				if(hasCyclicConstraintRelationshipDFS(v, vertexStateMap)){
					graph.setCyclicConstraint(true);
					return true;
				}
			}
		}
		graph.setCyclicConstraint(false);
		return false;
	}

	/**
	 * - cloned and modified version of the original graph which is used for generate maps
	 */
	public static void expand(EntityGraph graph)throws GraphOperationNotSupportedException{
		expand(graph, false);
	}
	/**
	 * The public overload passes false, so the graph is rewritten in place.
	 */
	private static EntityGraph expand(EntityGraph graph, boolean newInstance)throws GraphOperationNotSupportedException{
		EntityGraph g = null;
		if(newInstance)
			g = graph.clone();
		else
			g = graph;
		if(g.isExpanded()){
			return g;
		}

		// data-structures to maintain status during expand phase
		LinkedHashMap<SourceVertex, SourceVertex> primeVertexMap = new LinkedHashMap<SourceVertex, SourceVertex>();
		HashMap<ConstraintEdge, String> edgeStatusMap = new HashMap<ConstraintEdge, String>();

		// based on post order order vertices of graph
		for(SourceVertex v : postOrderVertexOrder(graph)){
			// for all major outgoing edges
			for(ConstraintEdge edgeA_B : v.outGoingEdgeVertexMap.keySet()){
				if(!edgeA_B.getBehavior().equals(ConstraintBehaviorEnum.MAJOR)){
					continue;
				}

				SourceVertex vertexAPrime = null;
				// source of edge is considered to be Vertex A
				// if prime vertex A' doesn't exists for vertex A, create one
				if((vertexAPrime = primeVertexMap.get(edgeA_B.sourcePair.first)) == null){
					vertexAPrime = edgeA_B.sourcePair.first.createPrimeVertex(g);
					primeVertexMap.put(edgeA_B.sourcePair.first, vertexAPrime);
				}

				// create new prime edge B --> A'
				ConstraintEdge edgeB_APrime = edgeA_B.createExtendedEdge(g, ConstraintEdgeTypeEnum.PK_FK);
				edgeB_APrime.sourcePair = new Pair<SourceVertex, SourceVertex>(edgeA_B.sourcePair.second, vertexAPrime);
				edgeA_B.sourcePair.second.outGoingEdgeVertexMap.put(edgeB_APrime, vertexAPrime);
				vertexAPrime.inComingEdgeVertexMap.put(edgeB_APrime, edgeA_B.sourcePair.second);

				// for all outgoing edges of vertex a other than a --> b
				for(ConstraintEdge edgeA_X : edgeA_B.sourcePair.first.outGoingEdgeVertexMap.keySet()){
					if(edgeA_X == edgeA_B){
						edgeStatusMap.put(edgeA_X, "EDGE_MARK_FOR_MINOR");
						continue;
					}
					// create prime edge A' --> X
					ConstraintEdge edgeAPrime_X = edgeA_X.createExtendedEdge(g, ConstraintEdgeTypeEnum.FK_PK);
					edgeAPrime_X.sourcePair = new Pair<SourceVertex, SourceVertex>(vertexAPrime, edgeA_X.sourcePair.second); 
					edgeAPrime_X.sourcePair.first.outGoingEdgeVertexMap.put(edgeAPrime_X, edgeAPrime_X.sourcePair.second);
					edgeAPrime_X.sourcePair.second.inComingEdgeVertexMap.put(edgeAPrime_X, edgeAPrime_X.sourcePair.first);

					// mark old outgoing edges for demotion or deletion
					if(edgeA_X.getBehavior().equals(ConstraintBehaviorEnum.MAJOR))
						edgeStatusMap.put(edgeA_X, "EDGE_MARK_FOR_MINOR");
					else
						edgeStatusMap.put(edgeA_X, "EDGE_MARK_FOR_DELETE");
				}
			}
		}

		// Only two markers are ever stored: MAJOR originals become MINOR, and non-MAJOR originals
		// are removed in favour of their A' copies.
		for(ConstraintEdge edge : edgeStatusMap.keySet()){
			if(edgeStatusMap.get(edge).equals("EDGE_MARK_FOR_DELETE")){
				edge.deleteEdge(g);
			}else if(edgeStatusMap.get(edge).equals("EDGE_MARK_FOR_MINOR")){
				edge.setBehavior(ConstraintBehaviorEnum.MINOR);
			}
		}
		// Edges and vertices changed, so both cached results must be recomputed on next use.
		graph.setCyclicConstraintCheckValidated(false);
		graph.setTransitiveClosureEvaluated(false);
		return g;
	}

	/**
	 *  - Transitive Closure of Graph, removing all the Vertices/Edges which are not correlated with any of the Vertices having Criteria
	 */
	private static void transitiveClosureForVertex(SourceVertex vertex,  Set<SourceVertex> visitedVertieces, Set<ConstraintEdge> visitedEdges){
		if(visitedVertieces.contains(vertex)){
			return;
		}

		// if vertex doesn't have any outgoing or incoming major edges, add it to visited set
		if(vertex.outGoingEdgeVertexMap.isEmpty() && !vertex.hasIncomingMajorEdges()){
			visitedVertieces.add(vertex);
			return;
		}

		// for all the outgoing edges in graph
		for(ConstraintEdge outE : vertex.outGoingEdgeVertexMap.keySet()){
			if(!visitedEdges.contains(outE)){
				visitedEdges.add(outE);
				transitiveClosureForVertex(outE.sourcePair.second, visitedVertieces, visitedEdges);
			}
		}

		// for all incoming major edges
		for(ConstraintEdge inE : vertex.inComingEdgeVertexMap.keySet()){
			if(!inE.getBehavior().equals(ConstraintBehaviorEnum.MAJOR) || visitedEdges.contains(inE)){
				continue;
			}
			transitiveClosureForVertex(inE.sourcePair.first, visitedVertieces, visitedEdges);
			visitedEdges.add(inE);
		}
		visitedVertieces.add(vertex);
	}

	// Graph-level Transitive Closure
	public static void transitiveClosureForGraph(EntityGraph graph){
		if(graph.isTransitiveClosureEvaluated()){
			return;
		}

		Set<SourceVertex> visitedVertieces = new HashSet<SourceVertex>();
		Set<ConstraintEdge> visitedEdges = new HashSet<ConstraintEdge>();

		// for all vertices with criteria, perform transitive closure
		for(SourceVertex v : getVerticesHavingCriteria(graph)){
			transitiveClosureForVertex(v, visitedVertieces, visitedEdges);
		}

		for(SourceVertex v : getNonEntityVertices(graph)){
			transitiveClosureForVertex(v, visitedVertieces, visitedEdges);
		}

		// remove all vertices and edges in graph not participating in this process
		LinkedHashSet<ConstraintEdge> tempEdges = new LinkedHashSet<ConstraintEdge>(graph.getEdges());
		for(ConstraintEdge edge : tempEdges){
			if(!visitedEdges.contains(edge) && (!visitedVertieces.contains(edge.sourcePair.first) || !visitedVertieces.contains(edge.sourcePair.second))){
				edge.deleteEdge(graph);
			}
		}

		LinkedHashSet<SourceVertex> tempVertieces = new LinkedHashSet<SourceVertex>(graph.getVertices());
		for(SourceVertex vertex: tempVertieces){			
			if(!visitedVertieces.contains(vertex)){
				vertex.deleteVertex(graph);
			}
		}
		graph.setTransitiveClosureEvaluated(true);
	}


	/**
	 *  - Methods to traverse graph and build up qualification set
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void updateQualificationSetForVertex(SourceVertex v, EquivalenceCriteriaExpression<?, ?> exp, Set<ConstraintEdge> visitedEdges, Set<SourceVertex>visitedVertices, Criteria rootCriteria){
		// outgoing edges of A
		for(ConstraintEdge outE : v.outGoingEdgeVertexMap.keySet()){
			visitedVertices.add(outE.sourcePair.second);
			// visitedEdges is per root criteria, so each criteria spreads independently, but
			// within one criteria an edge is used once.
			if(!visitedEdges.contains(outE)){
				EquivalenceCriteriaExpression criteria = new EquivalenceSemiJoinCriteriaExpression(outE.sourcePair.second, exp, outE);
				if(outE.sourcePair.second.qualificationCriteriaMap.get(rootCriteria)==null){
					List<EquivalenceCriteriaExpression> list = new ArrayList();
					outE.sourcePair.second.qualificationCriteriaMap.put(rootCriteria, list);
				}
				outE.sourcePair.second.qualificationCriteriaMap.get(rootCriteria).add(criteria);
				visitedEdges.add(outE);
				updateQualificationSetForVertex(outE.sourcePair.second, criteria, visitedEdges, visitedVertices, rootCriteria);
			}
		}
	}

	/**
	 * - Method to traverse graph and build up disqualification set
	 */
	private static void updateDisqualificationSetForVertex(SourceVertex v){
		for(ConstraintEdge inE : v.inComingEdgeVertexMap.keySet()){
			// A child that already has disqualifications passes one to each parent.
			if(!v.disqualificationCriteriaMap.isEmpty()){
				inE.sourcePair.first.addDisqualificationCriteria(v, inE);
			}
			for(List<EquivalenceCriteriaExpression> cExs : v.qualificationCriteriaMap.values()){
				for(EquivalenceCriteriaExpression exp : cExs){
					// A parent is also disqualified when it lacks the child's wrapped expression
					// (expression2) under the same filter criteria.
					if(inE.sourcePair.first.qualificationCriteriaMap.get(exp.getFilterCriteria())==null || !inE.sourcePair.first.qualificationCriteriaMap.get(exp.getFilterCriteria()).contains(exp.expression2)){
						inE.sourcePair.first.addDisqualificationCriteria(v, inE);
					}
				}
			}
			updateDisqualificationSetForVertex(inE.sourcePair.first);
		}
	}

	// - create qualification and disqualification sets for graph
	public static void updateQualificationAndDisqualificationSet(EntityGraph graph){
		for(SourceVertex v : getVerticesHavingCriteria(graph)){
			// for all the criteria for vertex v, add qualification and disqualification expressions along with it's outgoing edges
			for(Criteria c : v.criterias){
				EquivalenceCriteriaExpression criteria = new EquivalenceFilterCriteriaExpression(v, c);
				if(v.qualificationCriteriaMap.get(c)==null){
					List<EquivalenceCriteriaExpression> list = new ArrayList();
					v.qualificationCriteriaMap.put(c, list);
				}		
				v.qualificationCriteriaMap.get(c).add(criteria);
				// Only ENTITY vertices spread qualification along edges; GROUP vertices keep just
				// their own filter expression.
				if(v.getType()==SourceVertexTypeEnum.ENTITY){
					updateQualificationSetForVertex(v, criteria, new HashSet<ConstraintEdge>(), new HashSet<SourceVertex>(), c);
				}
			}
		}

		// Disqualification starts from roots, which have no outgoing edges, and spreads backwards.
		for(SourceVertex v : getRootEntityVertices(graph)){
			if(v.getType()==SourceVertexTypeEnum.ENTITY){
				updateDisqualificationSetForVertex(v);
			}
		}
	}

	/**
	 * Post Order traversal of the graph
	 */
	private static void doPostOrderTraversal(SourceVertex v, Set<SourceVertex> orderedVertices){
		if(orderedVertices.contains(v)){
			return;
		}
		for(SourceVertex inV : v.inComingEdgeVertexMap.values()){
			if(!inV.inComingEdgeVertexMap.isEmpty()){
				doPostOrderTraversal(inV, orderedVertices);
			}
			orderedVertices.add(inV);
		}
	}

	public static List<SourceVertex> postOrderVertexOrder(EntityGraph g)throws GraphOperationNotSupportedException{
		if(!g.isCyclicConstraintCheckValidated()){
			hasCyclicEntityRelationship(g);
		}

		// Refused on a cycle, since the traversal has no visited marker on the recursion path and
		// would not end.
		if(g.isCyclicConstraint()){
			throw new GraphOperationNotSupportedException(ExceptionEnum.GraphOpreationNotSupportedException, 
					"PostOrderVertexTraversal", g.getName());
		}

		// Insertion order keeps the post-order; duplicates reached from several roots keep their
		// first position.
		Set<SourceVertex> orderedVertices = new LinkedHashSet<SourceVertex>();
		for(SourceVertex rootV : getRootEntityVertices(g)){
			doPostOrderTraversal(rootV, orderedVertices);
			orderedVertices.add(rootV);
		}

		return new ArrayList<SourceVertex>(orderedVertices);
	}


	/** 
	 * Method to pretty-print the graph as a DOT Graph
	 * </p>
	 * Source Vertex as Nodes
	 * Constraint Constraint as edges with direction from target to source
	 * Graph would have all Major and Minor Edges which actually qualifies an entity is a vertex for a maplet
	 */
	public static void createDotGraphVisualization(EntityGraph graph, File dotFilePath){
		try {
			// IO errors are only printed, not passed to the caller.
			BufferedWriter out = new BufferedWriter(new FileWriter(dotFilePath));
			try {
				out.write(getDotGraphVisualization(graph));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getDotGraphVisualizationForCascades(EntityGraph graph){
		StringBuffer gvBuffer = new StringBuffer();
		gvBuffer.append("digraph graphname { ");

		int count = 0;
		// for all vertices in graph, construct vertex-strings
		HashMap<SourceVertex, Integer> vertexIntMap = new HashMap<SourceVertex, Integer>();
		for(SourceVertex v: graph.getVertices()){
			vertexIntMap.put(v, count);
			String label = v.getSourceName();
			gvBuffer.append(count+"[label=\""+label+"\"];");
			count++;
		}

		// construct edge-strings and reference to vertex-strings
		for(ValueCascadeEdge edge : graph.getValueCascades()){
			String color = "orange";
			String label = edge.getFieldName()+"-"+edge.getRefFieldName();

			// Vertices are numbered in iteration order; an endpoint not in the graph prints as
			// "null".
			gvBuffer.append(vertexIntMap.get(edge.getSourceVertex())+"->"+vertexIntMap.get(edge.getRefSourceVertex())+
					"[color="+color+"][label=\""+label+"\"];");
		}

		gvBuffer.append("}");
		return gvBuffer.toString();
	}

	public static String getDotGraphVisualization(EntityGraph graph){
		StringBuffer gvBuffer = new StringBuffer();
		gvBuffer.append("digraph graphname { ");

		int count = 0;
		// for all vertices in graph, construct vertex-strings
		HashMap<SourceVertex, Integer> vertexIntMap = new HashMap<SourceVertex, Integer>();
		for(SourceVertex v: graph.getVertices()){
			vertexIntMap.put(v, count);
			String label = v.getSourceName();
			// The extra attributes are spliced into the label text: the appended quote closes the
			// label, so the output reads label="...}", shape="record".
			if(!v.criterias.isEmpty() || !v.qualificationCriteriaMap.isEmpty() || !v.disqualificationCriteriaMap.isEmpty()){
				label = label.concat(" | { Properties ");
				for(Criteria c : v.criterias){
					label = label.concat("|");
					label = label.concat("CR : "+c.getCriteriaName());
				}
				for(List<EquivalenceCriteriaExpression> cExs : v.qualificationCriteriaMap.values()){
					for(EquivalenceCriteriaExpression c : cExs){
						label = label.concat("|");
						label = label.concat("QSet : ");
						label = label.concat(" "+c.getEquivalenceCriteria());
					}
				}
				for(SourceVertex parentV : v.disqualificationCriteriaMap.keySet()){
					for(ConstraintEdge e :  v.disqualificationCriteriaMap.get(parentV)){
						label = label.concat("|");
						label = label.concat("DQSet : "+parentV.getSourceName()+", ");
						String fieldPair ="";
						for(Pair<String, String> pair : e.fieldPairs){
							fieldPair = fieldPair.concat(pair.first+"-"+pair.second);
						}
						label = label.concat(fieldPair);
					}
				}
				label = label.concat("}\", shape=\"record");
			}				
			if(v.isPrime()){
				label = label.concat("\",  fillcolor=\"grey\", style=\"filled");
			}
			gvBuffer.append(count+"[label=\""+label+"\"];");
			count++;
		}

		// construct edge-strings and reference to vertex-strings
		for(ConstraintEdge edge : graph.getEdges()){
			// Prime edges are green, MINOR blue, MAJOR or null behaviour red, and any other
			// behaviour stays orange.
			String color = "orange";
			if(edge.isPrime())
				color = "green";
			else if(edge.getBehavior()!= null && !edge.getBehavior().equals(ConstraintBehaviorEnum.MAJOR)){
				if(edge.getBehavior().equals(ConstraintBehaviorEnum.MINOR))
					color = "blue";
			}else
				color = "red";
			String label = "|";
			for(Pair<String, String> field : edge.fieldPairs){
				label = label.concat(field.first+"-"+field.second+"|");
			}

			// Written as second->first with dir=back, so the arrowhead is drawn at
			// sourcePair.second.
			gvBuffer.append(vertexIntMap.get(edge.sourcePair.second)+"->"+vertexIntMap.get(edge.sourcePair.first)+
					"[color="+color+"][dir=back][label=\""+label+"\"];");
		}

		gvBuffer.append("}");
		return gvBuffer.toString();
	}

	/**
	 * Group Graph creation
	 * 
	 * - Convert to Entity Graph to a Group Graph
	 * - Group Graph would have only Major and Minor edges
	 * 
	 * @param entityGraph
	 */
	public static GroupGraph convertToGroupGraph(EntityGraph entityGraph){
		Map<String,List<SourceVertex>> sourceVertexMap = new LinkedHashMap<String, List<SourceVertex>>();
		// Computed before any clearing, because it reads the source fields of the current
		// vertices.
		Map<String,HashSet<String>> criteriaColumnsMap = getCriteriaColumns(entityGraph);

		// Removing Cascade Edges and Constraint Edges
		entityGraph.getEdges().clear();
		entityGraph.getValueCascades().clear();

		LinkedHashSet<SourceVertex> newVertices = new LinkedHashSet<SourceVertex>();

		// for all input vertex
		for(SourceVertex vertex: entityGraph.getVertices()){
			/**
			 *  - Creating new group vertex
			 *  	+ each group vertex is a copy of entity vertex with only key and criteria columns present
			 */
			SourceVertex sourceVertex = new SourceVertex(vertex.getDBDName(), vertex.getSourceName(), vertex.xmlSource);
			sourceVertex.properties.putAll(vertex.properties);
			sourceVertex.pks.addAll(vertex.pks);
			sourceVertex.setType(SourceVertexTypeEnum.GROUP);
			sourceVertex.globalProperties = vertex.globalProperties;
			sourceVertex.referringDataMaskingUnits.clear();
			sourceVertex.referringCascadeVertexMap.clear();
			// retaining only key and criteria columns in xmlSource
			Set<String> keyFields = vertex.getKeySourceFields();
			Set<String> criteriaFields = criteriaColumnsMap.get(vertex.getQualifiedName());
			// Fields are collected into a separate list first, so the field list can then be
			// cleared and refilled with only key and criteria columns.
			List<XmlSourceField> newFields = new ArrayList<XmlSourceField>(); 
			for (XmlSourceField xmlField : vertex.xmlSource.getSOURCEFIELD()) {
				if(keyFields.contains(xmlField.getNAME())|| (criteriaFields != null && criteriaFields.contains(xmlField.getNAME()))){
					newFields.add(xmlField);
				}
			}
			sourceVertex.xmlSource.getSOURCEFIELD().clear();
			sourceVertex.xmlSource.getSOURCEFIELD().addAll(newFields);
			
			// -- create a copy of SourceVetex without criteria
			List<SourceVertex> vertices = new ArrayList<SourceVertex>();
			vertices.add(sourceVertex);
			newVertices.add(sourceVertex);
			
			// - for non-entity sources, criteria would be there
			// - for entity sources, multiple criteria should be splited up into each source vertex
			List<Criteria> criterias = new ArrayList<Criteria>(vertex.criterias);
			// One extra vertex per criteria, each holding just that criteria. ORDERS with C1 and
			// C2 maps to [ORDERS, ORDERS_C1, ORDERS_C2], in that order.
			for(Criteria criteria : criterias){
				// -- create a copy of SourceVetex with criteria
				sourceVertex = new SourceVertex(vertex.getDBDName(), vertex.getSourceName()+"_"+criteria.getCriteriaName(), vertex.xmlSource);
				sourceVertex.properties.putAll(vertex.properties);
				sourceVertex.pks.addAll(vertex.pks);
				sourceVertex.setType(SourceVertexTypeEnum.GROUP);
				sourceVertex.criterias.add(criteria);
				sourceVertex.globalProperties = vertex.globalProperties;
				sourceVertex.xmlSource.getSOURCEFIELD().clear();
				sourceVertex.xmlSource.getSOURCEFIELD().addAll(newFields);
				newVertices.add(sourceVertex);
				vertices.add(sourceVertex);
			}
			sourceVertexMap.put(vertex.getQualifiedName(), vertices);
		}
		entityGraph.getVertices().clear();
		entityGraph.getVertices().addAll(newVertices);
		return new GroupGraph(entityGraph, sourceVertexMap);
	}
	
	public static void setLoadOrderBasedOnConstraints(EntityGraph entityGraph){
		/**
		 *  Do DFS for Group Graph with Constraint Edges and parent entries in load order
		 */
		Set<SourceVertex> visitedVertices = new HashSet<SourceVertex>();
		List<SourceVertex> orderList = new ArrayList<SourceVertex>();
		LinkedHashSet<SourceVertex> vertices = entityGraph.getVertices();
		LinkedHashSet<SourceVertex> startVertices = new LinkedHashSet<SourceVertex>();
		for(SourceVertex vertex : vertices){
			// Only vertices with no incoming edge start a walk, so a vertex reachable from none of
			// them gets no load order.
			if(vertex.inComingEdgeVertexMap.isEmpty()){
				startVertices.add(vertex);
			}
		}
		
		for(SourceVertex vertex : startVertices){
			loadOrderBasedOnConstraintsDFS(vertex, visitedVertices, orderList);
		}
		int order = 1;
		// set order value to tables in order list
		for(SourceVertex vertex : orderList){
			vertex.setLoadOrder(order++);
		}
	}
	
	private static void loadOrderBasedOnConstraintsDFS(SourceVertex vertex, Set<SourceVertex> visitedVertices, List<SourceVertex> orderList){
		// visitedVertices would be just used to find if the vertex is visited or not
		if(visitedVertices.contains(vertex)){
			return;
		}
		visitedVertices.add(vertex);
		// traversing in opposite direction of edge
		for(ConstraintEdge outE : vertex.outGoingEdgeVertexMap.keySet()){
			SourceVertex nextVertex = outE.sourcePair.second;
			loadOrderBasedOnConstraintsDFS(nextVertex, visitedVertices, orderList);
		}
		// add to ordered vertex list when all outgoing neighbours are completely visited
		orderList.add(vertex);
	}
	
	/**
	 *  - Create PKs if not existing
	 * 
	 */
	public static void createPKsIfNotExisting(EntityGraph entityGraph){
		for(SourceVertex vertex: entityGraph.getVertices()){
			// With no key, all source fields together form one composite key.
			if(vertex.pks==null||vertex.pks.isEmpty()){
				List<String> pkList = new ArrayList<String>();
				for(XmlSourceField field : vertex.xmlSource.getSOURCEFIELD()){
					pkList.add(field.getNAME());
				}
				vertex.pks.add(pkList);
			}
		}
	}
	
	/**
	 * Collects, per entity source, the source fields referenced in its criteria expressions
	 * 
	 * @param entityGraph
	 * @return map of qualified source name to criteria field names
	 */
	public static Map<String,HashSet<String>> getCriteriaColumns(EntityGraph entityGraph){
		Map<String, HashSet<String>> sourceToSourceFields = new HashMap<String, HashSet<String>>();
		for(SourceVertex vertex: entityGraph.getVertices()){
			HashSet<String> fields = new HashSet<String>();
			// Fields are collected per vertex so they can be matched against the criteria text of
			// the same source.
			sourceToSourceFields.put(vertex.getQualifiedName(), fields);
			for (XmlSourceField xmlField : vertex.xmlSource.getSOURCEFIELD()) {
				fields.add(xmlField.getNAME());
			}
		}
		
		Map<String, HashSet<String>> srcToCriteriaColMap =  new HashMap<String, HashSet<String>>();
		
		for(XmlEntity xmlEntity : entityGraph.getEntityList()){
			for(XmlEntitySource xmlEntitySource : xmlEntity.getENTITYSOURCE()){
				String entitySourceName = SourceVertex.getQualifiedName(xmlEntitySource.getDBDNAME(), xmlEntitySource.getSOURCE());
				HashSet<String> criteriaFields = null;
				// Every entity source gets an entry, empty when no field is referenced.
				if((criteriaFields = srcToCriteriaColMap.get(entitySourceName)) == null){
					criteriaFields = new HashSet<String>();
					srcToCriteriaColMap.put(entitySourceName, criteriaFields);
				}
				
				for (XmlEntitySourceCriteria xmlSourceCriteria: xmlEntitySource.getSOURCECRITERIA() ){
					String expression = xmlSourceCriteria.getEXPRESSION();
					if(expression==null)
						continue;
					for(String field : sourceToSourceFields.get(entitySourceName)){
						// TODO: Handles only simple expressions, improve parsing
						if(expression.toUpperCase().matches(".*\\b"+Pattern.quote(field.toUpperCase())+"\\b.*")){
							criteriaFields.add(field);
						}
					}
				}
			}
		}
		return srcToCriteriaColMap;
	}

	public static boolean hasSubsetOrMaskingComponents(EntityGraph entityGraph){
		if(!entityGraph.getEntityList().isEmpty()){
			return true;
		}
		for(SourceVertex vertex : entityGraph.getVertices()){
			if(!vertex.referringDataMaskingUnits.isEmpty()){
				return true;
			}
		}
		return false;
	}
	
	public static void updateAllCascades(EntityGraph entityGraph){
		// The instance exists only to reach the non-static logger.
		EntityGraphUtils utils = new EntityGraphUtils();
		Map<String, SourceVertex> sourceNameToVertexMap = new HashMap<String, SourceVertex>();
		for(SourceVertex sv : entityGraph.getVertices()){
			sourceNameToVertexMap.put(sv.getQualifiedName(), sv);
		}
		
		boolean update = true;
		// Repeats until a full pass finds every candidate cascade already present. Only the first
		// field pair of each edge is considered.
		while(update){
			update = false;
			for(ConstraintEdge edge : entityGraph.getEdges()){
				for(DataMaskUnit maskingUnit : edge.sourcePair.second.referringDataMaskingUnits){
					for(DataPort port : maskingUnit.getMaskingPorts()){
						// A cascade comes from an edge when a masking unit on its target writes
						// the edge's target field. INPUT_OUTPUT ports are judged by their first
						// mapped input.
						if(port.getDataMaskPortType()==DataMaskPortType.OUTPUT || port.getDataMaskPortType()==DataMaskPortType.INPUT_OUTPUT){
							String mappedPort = "";
							if(port.getDataMaskPortType()==DataMaskPortType.OUTPUT)
								mappedPort = ((OutputDataPort)port).getMappedOutputPort();
							else // We only cascades maskings which input from a source field
								mappedPort = port.getMappedInputPorts().get(0);
							if(mappedPort.equalsIgnoreCase(edge.fieldPairs.get(0).second)){
								ValueCascadeEdge dummyEdge = new ValueCascadeEdge(
										new Pair<SourceVertex, SourceVertex>(edge.sourcePair.first, edge.sourcePair.second), 
										edge.fieldPairs.get(0).first, edge.fieldPairs.get(0).second);
								if(!entityGraph.getValueCascades().contains(dummyEdge)){
									entityGraph.getValueCascades().add(dummyEdge);
									// Endpoints are looked up by qualified name, so the map is
									// updated on the vertex registered in this graph.
									sourceNameToVertexMap.get(edge.sourcePair.first.getQualifiedName())
										.referringCascadeVertexMap.put(dummyEdge, sourceNameToVertexMap.get(edge.sourcePair.second.getQualifiedName()));
									update = true;
								} 
							}
						}
					}
				}
			}
			
			// Iterates a copy because new cascades are added to the same collection in the loop.
			// This pushes a cascade one step back along any incoming edge that lands on the
			// cascaded field.
			List<ValueCascadeEdge> temp = new ArrayList<ValueCascadeEdge>(entityGraph.getValueCascades());
			for(ValueCascadeEdge edge : temp){
				for(ConstraintEdge cEdge : edge.getSourceVertex().inComingEdgeVertexMap.keySet()){
					if(cEdge.fieldPairs.get(0).second.equalsIgnoreCase(edge.getFieldName())){
						ValueCascadeEdge dummyEdge = new ValueCascadeEdge(
								new Pair<SourceVertex, SourceVertex>(cEdge.sourcePair.first, cEdge.sourcePair.second), 
								cEdge.fieldPairs.get(0).first, cEdge.fieldPairs.get(0).second);
						if(!entityGraph.getValueCascades().contains(dummyEdge)){
							entityGraph.getValueCascades().add(dummyEdge);
							sourceNameToVertexMap.get(cEdge.sourcePair.first.getQualifiedName())
								.referringCascadeVertexMap.put(dummyEdge, sourceNameToVertexMap.get(cEdge.sourcePair.second.getQualifiedName()));
							update = true;
						} 
					}
				}
			}
		}
		
		utils.logger.debug("Entity Graph (Cascades) : " + EntityGraphUtils.getDotGraphVisualizationForCascades(entityGraph));
	}
}
