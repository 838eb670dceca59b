/*
 * Models an unmasked input port tied to one source vertex, recording the field it reads and a type
 * built from a PowerCenter datatype name, precision and scale.
 * getSourceFieldsParticipatingInMasking reports its first mapped input only when supportive ports
 * are requested.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;

public class InputDataPort extends DataPort {
	private SourceVertex sourceVertex;

	public InputDataPort(String name, String mappedPortName, SourceVertex sourceVertex, String dataType,
			String precision, String scale) throws NumberFormatException, SystemException {
		this.uniqueName = name;
		this.sourceVertex = sourceVertex;
		this.mappedInputPorts.add(mappedPortName);
		this.maskingType = MaskingTechniqueType.NO_MASKING;
		// Precision and scale must be decimal integer strings, or Integer.valueOf throws
		// NumberFormatException; the datatype is lowercased before the lookup.
		this.qualifiedType = PowerCenterUtils.createTypeFromPCType(dataType.toLowerCase(), Integer.valueOf(precision),
				Integer.valueOf(scale));
		this.dataMaskPortType = DataMaskPortType.INPUT;
	}

	public SourceVertex getSourceVertex() {
		return sourceVertex;
	}

	public void setSourceVertex(SourceVertex sourceVertex) {
		this.sourceVertex = sourceVertex;
	}

}
