/*
 * Defines the three SQL strings that in-place masking needs for each source vertex: a forward
 * select that reads the source, a reverse select that yields batch ranges, and an update that
 * writes masked values back.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;

public interface MaskingDMLGenerator {
	public abstract String generateForwardSourceScript(
			SourceVertex vertex) throws MapgenInplaceMaskingException;

	public abstract String generateReverseSourceScript(
			SourceVertex vertex) throws MapgenInplaceMaskingException;

	public abstract String generateUpdateScript(
			SourceVertex vertex) throws MapgenInplaceMaskingException;
}
