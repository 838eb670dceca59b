/*
 * Meets the masking DML contract by returning an empty string from every method, so callers get no
 * forward, reverse or update SQL for the vertex.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;

public class MaskingDMLGeneratorDefault extends ScriptGenerator implements
		MaskingDMLGenerator {


	public String generateForwardSourceScript(
			SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}

	public String generateReverseSourceScript(SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();
		
		return sb.toString();
	}

	public String generateUpdateScript(SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();
			
		return sb.toString();
	}

}
