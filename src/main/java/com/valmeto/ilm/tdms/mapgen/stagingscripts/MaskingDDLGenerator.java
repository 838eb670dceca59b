/*
 * Contract for producing staging create and drop scripts from an entity graph, each method
 * returning the path of the written script.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;

public interface MaskingDDLGenerator
{
	
	String generateAndGetCreateDDLPath(EntityGraph entityGraph,String cacheDir) throws MapgenInplaceMaskingException;
	String generateAndGetDropDDLPath(EntityGraph entityGraph,String cacheDir) throws MapgenInplaceMaskingException;
}
