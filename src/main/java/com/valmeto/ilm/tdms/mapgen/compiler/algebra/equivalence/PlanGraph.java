package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MappingParameter;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.graph.impl.GraphVizualization;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.SourceTypeEnum;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the plan's root equivalence class references with their targets, the mapping parameters,
 * and the split of roots into groups of indexes that can be loaded in separate sessions.
 */
public class PlanGraph {
	private final List<EquivalenceClassReference> roots;
	private final List<Datasource> rootTargets;
	private final List<MappingParameter> mappingParameters;
	private List<ArrayList<Integer>> parallelGroups;
	private List<Integer> parallelGroupParent;

	public PlanGraph() {
		roots = new ArrayList<EquivalenceClassReference>();
		rootTargets = new ArrayList<Datasource>();
		mappingParameters = new ArrayList<MappingParameter>();
		parallelGroups = new ArrayList<ArrayList<Integer>>();
		parallelGroupParent=new ArrayList<Integer>();
	}

	/**
	 * @return the list of roots. this and rootTargets lists move together
	 */
	public List<EquivalenceClassReference> getRoots() {
		return roots;
	}

	/**
	 * @return the list of rootTargets. this and roots lists move together
	 */
	public List<Datasource> getRootTargets() {
		return rootTargets;
	}

	/**
	 * @return the mappingParameters
	 */
	public List<MappingParameter> getMappingParameters() {
		return mappingParameters;
	}

	/**
	 * @param mappingParameter
	 *            an mappingParameter to add.
	 */
	public void addMappingParameter(final MappingParameter mappingParameter) {
		mappingParameters.add(mappingParameter);
	}

	/**
	 * Returns the EquivalenceClassReference given, together with the references
	 * reachable through its operators' children and its BackReferences.
	 * 
	 * @param eqCR
	 *            The {@link EquivalenceClassReference}
	 * @param eqCRSet
	 *            The Set of {@link EquivalenceClassReference} to add to.
	 * @return The Set of {@link EquivalenceClassReference}
	 */
	private Set<EquivalenceClassReference> getEquivalenceClassReferencesForEqCR(
			final EquivalenceClassReference eqCR,
			final Set<EquivalenceClassReference> eqCRSet) {
		// Back references can point back up the graph, so a reference already in the set is not
		// expanded again. This stops cycles and visits each reference once.
		if (eqCRSet.contains(eqCR)) {
			return eqCRSet;
		}
		eqCRSet.add(eqCR);
		for (final Operator op : eqCR.getEquivalenceClass().getOperators()) {
			for (final EquivalenceClassReference childEqCR : op.getChildren()) {
				getEquivalenceClassReferencesForEqCR(childEqCR, eqCRSet);
			}
		}
		for (final EquivalenceClassReference bckRef : eqCR
				.getEquivalenceClass().getBackReferences()) {
			getEquivalenceClassReferencesForEqCR(bckRef, eqCRSet);
		}
		return eqCRSet;
	}

	/**
	 * Returns All the equivalence class references in the current PlanGraph
	 * 
	 * @return All the equivalence class references in the current PlanGraph
	 */
	public Set<EquivalenceClassReference> getAllEquivalenceClassReferences() {
		// Insertion order keeps the traversal, and so the R/C/OP labels, the same from run to run.
		final Set<EquivalenceClassReference> eqCRSet = new LinkedHashSet<EquivalenceClassReference>();
		for (final EquivalenceClassReference eqCr : getRoots()) {
			getEquivalenceClassReferencesForEqCR(eqCr, eqCRSet);
		}
		return eqCRSet;
	}

	/**
	 * Returns the GraphViz representations for a {@link PlanGraph}
	 * 
	 * @param showEqCR
	 *            Whether to show Equivalence class references(true), or move
	 *            operators directly to Equivalence class(false)
	 * @return The graphviz source code
	 */
	public String getGraphVizRepresentation(final boolean showEqCR) {
		final StringBuffer gvBuffer = new StringBuffer();
		gvBuffer.append(GraphVizualization.getHeader());
		final HashMap<EquivalenceClassReference, String> eqCRNodeMap = new HashMap<EquivalenceClassReference, String>();
		final HashMap<EquivalenceClass, String> eqCNodeMap = new HashMap<EquivalenceClass, String>();
		// Insertion order makes the child edges below come out in operator label order.
		final HashMap<Operator, String> opNodeMap = new LinkedHashMap<Operator, String>();

		int labelCountEqCR = 1, labelCountEqC = 1, labelCountOp = 1;
		for (final EquivalenceClassReference eqCR : getAllEquivalenceClassReferences()) {
			// Looking up the label. If not present give a new label and add the
			// node to gvBuffer
			if (eqCRNodeMap.get(eqCR) == null) {
				eqCRNodeMap.put(eqCR, "R" + labelCountEqCR++);
				if (showEqCR) {
					gvBuffer.append(GraphVizualization.getNode(eqCRNodeMap.get(eqCR), null));
				}
				// Looking up the label for EquivalencyClass
				if (eqCNodeMap.get(eqCR.getEquivalenceClass()) == null) {
					eqCNodeMap.put(eqCR.getEquivalenceClass(), "C"+ labelCountEqC++);
					final StringBuffer bfr=new StringBuffer();
					int size=eqCR.getEquivalenceClass().getOperators().size();
					for (final Operator op:eqCR.getEquivalenceClass().getOperators()){
						bfr.append(op.cost);
						// Adds a separator after every cost but the last, e.g. "3, 5, 2".
						if (--size>0){
							bfr.append(", ");
						}
					}
					gvBuffer.append(GraphVizualization.getNode(eqCNodeMap.get(eqCR.getEquivalenceClass()),
											eqCNodeMap.get(eqCR.getEquivalenceClass())+"("+bfr.toString()+")", 
											"RECTANGLE"));
				}
				// Looking up the label for Operator
				for (final Operator op : eqCR.getEquivalenceClass()
						.getOperators()) {
					if (opNodeMap.get(op) == null) {
						String description="#";
						if (op instanceof SourceOperator){
							description=((SourceOperator) op).getSource().getName();
						}else if (op instanceof JoinOperator){
							description=((JoinOperator) op).getJoinType().name()+ " "+ Arrays.deepToString(((JoinOperator) op).getJoinConditions().toArray());
						}else if (op instanceof SetOperator){
							description=((SetOperator) op).getSetOperation().name();
						}else if (op.getOpcode()==Opcode.SORT){
							description=((SortOperator) op).getSortExpressions().toString();
						}
						opNodeMap.put(op, "OP" + labelCountOp++);
						gvBuffer.append(GraphVizualization.getNode(opNodeMap.get(op),
																opNodeMap.get(op)+" "+op.getOpcode()+" ( id = "+op.id+", "+description+", "+op.cost+", "+op.getNote()+")", 
																"OCTAGON"));	
					}
				}
			}
		}
		// Tracks the edges already added
		final Set<Pair<String, String>> nodePairsSet = new HashSet<Pair<String, String>>();
		Pair<String, String> pair = null;
		// Setting the edges
		for (final EquivalenceClassReference eqCR : getAllEquivalenceClassReferences()) {
			// if showEqCR is true add a outgoing edge to the equivalence class, and incoming edges from backref classes
			if (showEqCR) {
				pair = new Pair<String, String>(eqCRNodeMap.get(eqCR), eqCNodeMap.get(eqCR.getEquivalenceClass()));
				if (!nodePairsSet.contains(pair)) {
					nodePairsSet.add(pair);
					gvBuffer.append(GraphVizualization.getEdge(eqCRNodeMap.get(eqCR), eqCNodeMap.get(eqCR.getEquivalenceClass()), null, null));
				}
				for (final EquivalenceClassReference bEqCR : eqCR.getEquivalenceClass().getBackReferences()) {
					pair = new Pair<String, String>(eqCNodeMap.get(eqCR.getEquivalenceClass()), eqCRNodeMap.get(bEqCR));
					if (!nodePairsSet.contains(pair)) {
						nodePairsSet.add(pair);
						gvBuffer.append(GraphVizualization.getEdge(eqCNodeMap.get(eqCR.getEquivalenceClass()), eqCRNodeMap.get(bEqCR), null, "red"));
					}
				}
			}
			// add an outgoing edge from the equivalence class to all its operators
			for (final Operator op : eqCR.getEquivalenceClass().getOperators()) {
				pair = new Pair<String, String>(eqCNodeMap.get(eqCR.getEquivalenceClass()), opNodeMap.get(op));
				if (!nodePairsSet.contains(pair)) {
					nodePairsSet.add(pair);
					gvBuffer.append(GraphVizualization.getEdge(eqCNodeMap.get(eqCR.getEquivalenceClass()), opNodeMap.get(op), null, null));
				}
			}
		}
		// add incoming edges to the operators from their children
		for (final Operator op : opNodeMap.keySet()) {
			// Each edge is labelled with its child's position. The label only advances when an
			// edge is actually written.
			int label = 0;
			for (final EquivalenceClassReference eqCR : op.getChildren()) {
				pair = new Pair<String, String>(opNodeMap.get(op), eqCRNodeMap.get(eqCR));
				if (!nodePairsSet.contains(pair)) {
					nodePairsSet.add(pair);
					if (showEqCR) {
						gvBuffer.append(GraphVizualization.getEdge(opNodeMap.get(op), eqCRNodeMap.get(eqCR), " "+String.valueOf(label++),null));
					} else {
						gvBuffer.append(GraphVizualization.getEdge(opNodeMap.get(op), eqCNodeMap.get(eqCR.getEquivalenceClass()), " "+String.valueOf(label++),null));
					}
				}
			}
		}
		gvBuffer.append(GraphVizualization.getFooter());
		return gvBuffer.toString();
	}

	/**
	 * Creates a dot file graph visualization for the {@link PlanGraph}
	 * @param dotFilePath 
	 *            The dot file path
	 * @param showEqClassLinks
	 *            Whether to show equivalence class links
	 */
	public void createDotGraphVisualization(final File dotFilePath,
			final boolean showEqClassLinks) {
		// Write failures are only printed, so the caller gets no signal that the file is missing
		// or incomplete.
		try (final BufferedWriter out = new BufferedWriter(new FileWriter(dotFilePath))) {
			out.write(getGraphVizRepresentation(showEqClassLinks));
			out.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the parallelGroups
	 */
	public List<ArrayList<Integer>> getParallelGroups(){
		return parallelGroups;
	}
	
	/**
	 * @param parallelGroup
	 *            the group of root indexes to add to parallelGroups
	 */
	public void addParallelGroup(List<Integer> parallelGroup){
		// Stores a copy, so later changes to the caller's list do not affect this graph.
		parallelGroups.add(new ArrayList<Integer>(parallelGroup));
	}
	
	/**
	 * @return the parallelGroupParent
	 */
	public List<Integer> getParallelGroupParent(){
		return parallelGroupParent;
	}

	/**
	 * Checks for parallelizability in the plan and modifies parallelGroups and parallelGroupParent lists
	 * @param planUnit
	 * @return True if this PlanGraph can be parallelized
	 */
	public boolean analyzeParallelizability(PlanUnit planUnit) {
		// check if constraints will be disabled
		if (!"True".equalsIgnoreCase(planUnit.globalPropertiesMap.get(WorkflowAttributes.DISABLE_CONSTRAINTS)))
			return false;
		
		// check if all targets are relational
		for (Datasource target : rootTargets)
			if (!DataSourceType.isRelational(target.getConnectionType().toString()))
				return false;
		
		// check that the operator tree of every root can be parallelized
		for (EquivalenceClassReference ecr : roots)
			if (!checkRelationalDfs(ecr))
				return false;
		
		// populate the parallelGroups
		int nSessions = Integer.valueOf(planUnit.globalPropertiesMap.get(WorkflowAttributes.MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS));
		if (nSessions < 2)
			return false;
		
		int nTables = rootTargets.size();
		// Capping sessions at the table count keeps every group non-empty. With no targets the
		// loop is skipped and true is returned with no groups added.
		if (nSessions > nTables)
			nSessions = nTables;
		
		Integer i = 0;
		while (nTables > 0) {
			// Spreads the remaining tables as evenly as possible, with earlier groups taking the
			// larger share. For example, 7 targets and 3 sessions give ceil(7/3)=3, then
			// ceil(4/2)=2, then ceil(2/1)=2, so the groups are [0,1,2], [3,4] and [5,6].
			int tablesInCurrentSession = (int) Math.ceil(1.0 * nTables / nSessions);
			nTables -= tablesInCurrentSession;
			nSessions--;
			
			List<Integer> tableIndexes = new ArrayList<Integer>();
			while (tablesInCurrentSession-- > 0)
				tableIndexes.add(i++);
			
			addParallelGroup(tableIndexes);
			// Keeps parallelGroupParent the same length as parallelGroups, with -1 for every
			// group.
			parallelGroupParent.add(-1);
		}
		
		return true;
	}
	
	private boolean checkRelationalDfs(EquivalenceClassReference ecr) {
		// Every operator of the class is checked, so one blocking alternative is enough to make
		// the whole tree non-parallel.
		for (Operator op : ecr.getEquivalenceClass().getOperators()) {
			switch (op.getOpcode()) {
			case CDATAMASK:
			case ADATAMASK:
			case DATAMASK:
			case MULTIGROUPSOURCE:
				// Advanced DataMasking, Splitter and Customized DataMasks
				// prevent parallelizing
				return false;
				
			case CASCADE:
				// if one or more 'CASCADE' transformations are present -- we do
				// not parallelize them
				return false;
				
			case JOIN:
				// the join can be parallelized only if this join is fully
				// pushed down
				if (!op.getPushdown())
					return false;
				break;
				
			case SOURCE:
				// the source operator must be pushed down
				if (!op.getPushdown())
					return false;
				break;
				
			case LIMIT:
				return false;
				
			default:
				break;
			}
			
			// check children
			for (EquivalenceClassReference child : op.getChildren())
				if (!checkRelationalDfs(child))
					return false;
		}
		
		// everything seems to be OK here
		return true;		
	}
	
	/**
	 * Checks for parallelizability in the plan and modifies parallelGroups and parallelGroupParent lists
	 * @param planUnit
	 * @return True if this PlanGraph can be parallelized
	 */
	public boolean analyzeParallelizabilityWithDependentGroups(PlanUnit planUnit) {
	
		// check that every target can be loaded in parallel
		for (Datasource target : rootTargets) {
			DataSourceType targetType = target.getConnectionType();
			// A target is accepted if constraints are disabled and it can manage them, if it is a
			// flat file, or if it is a PowerConnect type.
			if (!("True".equalsIgnoreCase(planUnit.globalPropertiesMap.get(WorkflowAttributes.DISABLE_CONSTRAINTS)) && DataSourceType.canManageConstraints(targetType.toString())) &&
					targetType != DataSourceType.Flat_File &&
					targetType.getSourceType() != SourceTypeEnum.PowerConnectSourceTargetType)
				return false;
		}
		
		// check that the operator tree of every root can be parallelized
		for (EquivalenceClassReference ecr : roots)
			if (!allSourcesPushedDown(ecr))
				return false;
		
		// populate the parallelGroups
		int nSessions = Integer.valueOf(planUnit.globalPropertiesMap.get(WorkflowAttributes.MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS));
		if (nSessions < 2)
			return false;
		
		int nTables = rootTargets.size();
		if (nSessions > nTables)
			nSessions = nTables;
		
		List<LinkedHashSet<Integer>> joinGroups = new ArrayList<LinkedHashSet<Integer>>();
		// Targets bound together by cascades or two-input data masks are grouped first. Each such
		// group takes one session before the rest are spread out.
		createDependentGroups(joinGroups);
		
		// Marks root indexes already placed in a group, so the even split below assigns each
		// remaining target exactly once.
		boolean[] flag = new boolean[nTables];
		for (LinkedHashSet<Integer> group : joinGroups) {
			nTables -= group.size();
			nSessions--;
			
			addParallelGroup(new ArrayList<Integer>(group));
			for (Integer x : group)
				flag[x] = true;
			parallelGroupParent.add(-1);
		}
		
		Integer i = 0;
		// skip tables already placed in a join group
		while (i < rootTargets.size() && flag[i])
			i++;
		while (nTables > 0) {
			int tablesInCurrentSession = (int) Math.ceil(1.0 * nTables / Math.max(nSessions, 1));
			nTables -= tablesInCurrentSession;
			nSessions--;
			
			List<Integer> tableIndexes = new ArrayList<Integer>();
			while (tablesInCurrentSession-- > 0) {
				tableIndexes.add(i);
				flag[i] = true;
				// Moves i past every index already placed, so the next pick is the next unassigned
				// target.
				while (i < rootTargets.size() && flag[i])
					i++;
			}
			
			addParallelGroup(tableIndexes);
			parallelGroupParent.add(-1);
		}
		
		return true;
	}
	
	private void createDependentGroups(List<LinkedHashSet<Integer>> joinGroups) {
		for (int i = 0; i < rootTargets.size(); i++) {
			EquivalenceClassReference ecr = roots.get(i);
			checkJoinGroups(ecr, joinGroups, i);
		}
		
		// Drops any group contained in another. After removing j, j is stepped back so the element
		// shifted into that slot is still compared. After removing i, the inner loop restarts at
		// the same i. Groups that only share a target are merged into i, and the inner loop
		// restarts after i so the grown group is compared with every later group again.
		for (int i = 0; i < joinGroups.size(); i++)
			for (int j = i + 1; j < joinGroups.size(); j++) {
				LinkedHashSet<Integer> group1 = joinGroups.get(i);
				LinkedHashSet<Integer> group2 = joinGroups.get(j);
				
				if (group1.containsAll(group2)) {
					joinGroups.remove(j);
					j--;
				} else if (group2.containsAll(group1)) {
					joinGroups.remove(i);
					i--;
					break;
				} else if (!Collections.disjoint(group1, group2)) {
					group1.addAll(group2);
					joinGroups.remove(j);
					j = i;
				}
			}
	}
	
	private void checkJoinGroups(EquivalenceClassReference ecr, List<LinkedHashSet<Integer>> joinGroups, int i) {
		for (Operator op : ecr.getEquivalenceClass().getOperators()) {
			// A CASCADE, or an ADATAMASK with two inputs, ties this root to every root found
			// beneath it, so those targets must share a session. The search still continues below,
			// so nested ones add their own groups, and createDependentGroups later removes any
			// that are contained in another.
			if (op.getOpcode() == Opcode.CASCADE ||
					op.getOpcode() == Opcode.ADATAMASK && op.getChildren().size() == 2)
			{
				LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
				set.add(i);
				joinGroups.add(set);
				for (EquivalenceClassReference child : op.getChildren())
					recurseJoinGroups(child, set);
			}
			
			for (EquivalenceClassReference child : op.getChildren())
				checkJoinGroups(child, joinGroups, i);
		}
	}
	
	private void recurseJoinGroups(EquivalenceClassReference ecr, LinkedHashSet<Integer> set) {
		for (int i = 0; i < roots.size(); i++) {
			EquivalenceClassReference root = roots.get(i);
			// Matches on the equivalence class itself, not on the reference, so any reference
			// sharing a root's class links that root. Only the first matching root index is added.
			if (root.getEquivalenceClass() == ecr.getEquivalenceClass()) {
				set.add(i);
				break;
			}				
		}

		for (Operator op : ecr.getEquivalenceClass().getOperators()) {
			for (EquivalenceClassReference child : op.getChildren())
				recurseJoinGroups(child, set);
		}
	}
	
	private boolean allSourcesPushedDown(EquivalenceClassReference ecr) {
		// Unlike checkRelationalDfs, only un-pushed-down sources block parallel loading here.
		// Cascades and masks are handled by grouping instead.
		for (Operator op : ecr.getEquivalenceClass().getOperators()) {
			switch (op.getOpcode()) {
			case SOURCE:
				// the source operator must be pushed down
				if (!op.getPushdown())
					return false;
				break;
				
			default:
				break;
			}
			
			// check children
			for (EquivalenceClassReference child : op.getChildren())
				if (!allSourcesPushedDown(child))
					return false;
		}
		
		// everything seems to be OK here
		return true;		
	}
	
	/**
	 * Splits parallelizable plan graph into multiple independent plan graphs
	 * @return one plan graph per parallel group
	 */
	public List<PlanGraph> splitParallelGroups() {
		List<PlanGraph> planGraphs = new ArrayList<PlanGraph>();
		
		// Group entries are positions in roots and rootTargets, so those two lists must stay
		// aligned. Roots are shared with the new graphs, not copied, and every split receives all
		// mapping parameters but no parallel groups.
		for (ArrayList<Integer> grp : parallelGroups) {
			PlanGraph planGraph = new PlanGraph();
			for (Integer indx : grp) {
				planGraph.roots.add(roots.get(indx));
				planGraph.rootTargets.add(rootTargets.get(indx));
			}				
			planGraph.mappingParameters.addAll(mappingParameters);
			planGraphs.add(planGraph);
		}
		
		return planGraphs;
	}
}
