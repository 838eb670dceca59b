/*
 * Models a plain pass-through port on one source vertex: no masking, named after its mapped input
 * field, with its type resolved from the source's database type and native datatype. Its SIMPLE
 * kind matches none of the branches in getSourceFieldsParticipatingInMasking, so it never adds a
 * field there, though containsDataPort still matches it.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public class SimpleDataPort extends DataPort {

	private SourceVertex sourceVertex;

	// This is unit input src port
	public SimpleDataPort(SourceVertex sourceVertex, String mappedInputPort, String dbType, String dataType,
			String precision, String scale) throws NumberFormatException, SystemException {
		this.mappedInputPorts.add(mappedInputPort);
		this.sourceVertex = sourceVertex;
		this.maskingType = MaskingTechniqueType.NO_MASKING;
		this.qualifiedType = PowerCenterUtils.createType(DataSourceType.fromSourceTargetTypeString(dbType), dataType,
				Integer.valueOf(precision), Integer.valueOf(scale));
		this.uniqueName = mappedInputPort;
		this.dataMaskPortType = DataMaskPortType.SIMPLE;
	}

	public SourceVertex getSourceVertex() {
		return sourceVertex;
	}

	public void setSourceVertex(SourceVertex sourceVertex) {
		this.sourceVertex = sourceVertex;
	}

}
