package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

public class UpdateEntityGraphSteps {

	/**
	 * Checks whether all Source Vertices of the entity share the same values for the following properties: <br/> 
	 * <code>XMLSource.getOWNERNAME(), sourceConnectionName, sourceOwnerName</code> <br/>
	 * If they do, a null or empty source owner name is set to an empty string on every vertex.
	 * @param entityGraph
	 */
	public static void toUpdateSourceOwnerName(EntityGraph entityGraph){
		// Reference values come from the first vertex; every later vertex is compared against
		// them.
		String xmlOwnerName = null;
		String connectionName = null;
		String sourceOwnerName = null;
		boolean isFirstPass = true;
		boolean needDiscreteOwnerName = false;
		for (SourceVertex sv : entityGraph.getVertices()){
			// The first vertex only records the reference values, so an entity with zero or one
			// vertex never mismatches and always gets its owner names normalized.
			if(isFirstPass){
				xmlOwnerName = sv.xmlSource.getOWNERNAME();
				connectionName = sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION);
				sourceOwnerName = sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME);
				isFirstPass = false;
				continue;
			}
			
			try {
				// A later vertex with a null owner name or connection, or a null source owner name
				// on only one side, throws here and lands in the catch; two null source owner
				// names count as equal.
				if(!(sv.xmlSource.getOWNERNAME().equals(xmlOwnerName) &&
						sv.properties.get(WorkflowAttributes.SOURCE_CONNECTION).equals(connectionName) &&
						(sourceOwnerName == null && sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME) == null || 
							sourceOwnerName.equals(sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME))))){
					
					needDiscreteOwnerName = true;
					
					break;
				}
			} catch (NullPointerException npe) {
				
				// A comparison that hits a null is treated as a mismatch, and the owner names are
				// then left as they are.
				needDiscreteOwnerName = true;
				
				break;
			}
		}
		if(!needDiscreteOwnerName){ // Setting the properties to empty string if they are null or empty.
			for (SourceVertex sv : entityGraph.getVertices()){
				if(sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME) == null ||
						sv.properties.get(WorkflowAttributes.SOURCE_OWNER_NAME).isEmpty()){
					sv.properties.put(WorkflowAttributes.SOURCE_OWNER_NAME, "");
				}
			}			
		}
	}
}
