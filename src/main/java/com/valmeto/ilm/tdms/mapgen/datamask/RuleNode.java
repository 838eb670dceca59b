package com.valmeto.ilm.tdms.mapgen.datamask;

import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 
 * The class holds the information related to Rule Ports and its connecting ports in the source analyzer. In the class the Ports are provided per source vertex and corresponding type, namely Input or Output. Here the Input means 
 * the incoming ports in the source perspective
 * 
 * The {@link #inputPoints} and {@link #outputPoints} hold the incoming and outgoing connection for source vertex mapped for the given rule.   
 * 
 * This way we can map the interdependence among the different {@link RuleNode} and encapsulate the dependency among them.
 *
 */

public class RuleNode {
	/**
	 * Both sets are LinkedHashSets, so they keep insertion order and ignore duplicate pairs.
	 */
	public Set<Pair<String, SourceVertex>> inputPoints;
	public Set<Pair<String, SourceVertex>> outputPoints;
	
	public final DataMaskUnit dataMaskUnit;
	
	public SourceVertex masterVertex;
	public SourceVertex detailVertex;
	
	public RuleNode(final DataMaskUnit dataMaskUnit){
		inputPoints = new LinkedHashSet<Pair<String, SourceVertex>>();
		outputPoints = new LinkedHashSet<Pair<String, SourceVertex>>();
		this.dataMaskUnit = dataMaskUnit;
		// detailVertex ends up as the last referenced vertex that differs from the master, or null
		// if there is none.
		masterVertex = dataMaskUnit.getOutputSourceVertex();
		detailVertex = null;
		for(SourceVertex sv : dataMaskUnit.getSourceVerticesReference()){
			if(!sv.equals(masterVertex))
				detailVertex = sv;
		}
	}
	
	/**
	 * This is the cascade form: dataMaskUnit stays null, and toString relies on that null to print
	 * the cascade layout.
	 */
	public RuleNode(SourceVertex masterVertex,SourceVertex detailVertex){
		inputPoints = new LinkedHashSet<Pair<String, SourceVertex>>();
		outputPoints = new LinkedHashSet<Pair<String, SourceVertex>>();
		this.dataMaskUnit = null;
		this.masterVertex = masterVertex;
		this.detailVertex = detailVertex;
	}
	
	/**
	 * The returned pair is always newly built, even when an equal pair was already present and the
	 * set did not change.
	 */
	public Pair<String, SourceVertex> addInputPoint(String name, SourceVertex sv){
		Pair<String, SourceVertex> pair = new Pair<String, SourceVertex>(name, sv);
		inputPoints.add(pair);
		return pair;
	}
	
	public Pair<String, SourceVertex> addOutputPoint(String name, SourceVertex sv){
		Pair<String, SourceVertex> pair = new Pair<String, SourceVertex>(name, sv);
		outputPoints.add(pair);
		return pair;
	}
	
	/**
	 * Returns the first input, in insertion order, that is not also an output. Returns null if
	 * there are no inputs or every input is also an output.
	 */
	public Pair<String, SourceVertex> getCascadeProvider(){
		Iterator<Pair<String, SourceVertex>> iterator = inputPoints.iterator();
		while(iterator.hasNext()){
			Pair<String, SourceVertex> p = iterator.next();
			if(!outputPoints.contains(p))
				return p;
		}
		return null;
	}
	
	/**
	 * Returns the first output on the master vertex, or null if there is none.
	 */
	public Pair<String, SourceVertex> getCascadeConsumer(){
		Iterator<Pair<String, SourceVertex>> iterator = outputPoints.iterator();
		while(iterator.hasNext()){
			Pair<String, SourceVertex> p = iterator.next();
			if(p.second.equals(masterVertex))
				return p;
		}
		return null;
	}
	@Override
	public String toString() {
		// The cascade branch may print null where no provider or consumer is found.
		return "RuleNode \n[\n\tdataMaskUnit" + 
				"\n\tTYPE::" + ((dataMaskUnit == null)?"Cascade::Field" + getCascadeConsumer() + ".REFFIELD::" + getCascadeProvider():(dataMaskUnit.getUnitType().name() + dataMaskUnit.getMaskingPorts())) +
				"\n\tPORTS::" +
				", \n\tmasterVertex=" + ((masterVertex == null)?"Not Present":masterVertex.getQualifiedName()) +
				", \n\tdetailVertex=" + ((detailVertex == null)?"Not Present":detailVertex.getQualifiedName()) + "\n" +
				"\tinputPoints=" + inputPoints + ", \n\toutputPoints=" + outputPoints  + "\n" +
				"]";
	}
}
