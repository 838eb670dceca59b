/*
 * Models a port whose field is read and then written back after masking, tied to one source
 * vertex. Its name is the mapped input field itself, and getSourceFieldsParticipatingInMasking
 * reports that field for the vertex whatever the supportive-port flag.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public class InputOutputDataPort extends DataPort {

	private SourceVertex sourceVertex;

	public InputOutputDataPort(SourceVertex sourceVertex, String mappedInputPort, String maskingType, String dbType,
			String dataType, String precision, String scale) throws NumberFormatException, SystemException {
		this.mappedInputPorts.add(mappedInputPort);
		this.uniqueName = mappedInputPort;
		this.sourceVertex = sourceVertex;
		this.maskingType = MaskingTechniqueType.getMaskingTechniqueType(maskingType, true);
		// Unlike the input and output ports, the type is resolved from the source's database type
		// string plus its native datatype, not from a PowerCenter type name; non-numeric precision
		// or scale throws NumberFormatException.
		this.qualifiedType = PowerCenterUtils.createType(DataSourceType.fromSourceTargetTypeString(dbType), dataType,
				Integer.valueOf(precision), Integer.valueOf(scale));
		this.dataMaskPortType = DataMaskPortType.INPUT_OUTPUT;
	}

	public SourceVertex getSourceVertex() {
		return sourceVertex;
	}

	public void setSourceVertex(SourceVertex sourceVertex) {
		this.sourceVertex = sourceVertex;
	}

}
