/*
 * Models a port that writes into a field of outputVertex, either as the masked result of a mapped
 * input under a condition, or as a supportive port computed from an expression with no mapped
 * input and no masking. containsDataPort matches it by outputVertex, and the masking field
 * collection reports mappedOutputPort rather than the input.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;

public class OutputDataPort extends DataPort {
	/**
	 * The vertex written to, compared by qualified name in SourceVertex.containsDataPort.
	 */
	private SourceVertex outputVertex;
	/**
	 * Field name on the output vertex that is reported as masked for OUTPUT ports.
	 */
	private String mappedOutputPort;

	public OutputDataPort(String name, String mappedInputPort, String mappedOutputPort, SourceVertex outputVertex,
			String maskingType, String condition, String dataType, String precision, String scale)
			throws NumberFormatException, SystemException {
		this.outputVertex = outputVertex;
		this.addMappedInputPorts(mappedInputPort);
		this.mappedOutputPort = mappedOutputPort;
		this.uniqueName = name;
		this.maskingType = MaskingTechniqueType.getMaskingTechniqueType(maskingType, true);
		// Precision and scale must parse as integers, or NumberFormatException escapes; dataType
		// is lowercased before the lookup.
		this.qualifiedType = PowerCenterUtils.createTypeFromPCType(dataType.toLowerCase(), Integer.valueOf(precision),
				Integer.valueOf(scale));
		this.condition = condition;
		this.dataMaskPortType = DataMaskPortType.OUTPUT;
	}

	// This is for supportive port creation with expression. Supportive ports
	// won't have any mapped input ports
	public OutputDataPort(String name, SourceVertex outputVertex, String mappedOutputPort, String expression,
			String dataType, String precision, String scale) throws NumberFormatException, SystemException {
		this.outputVertex = outputVertex;
		this.uniqueName = name;
		this.mappedOutputPort = mappedOutputPort;
		this.maskingType = MaskingTechniqueType.NO_MASKING;
		this.qualifiedType = PowerCenterUtils.createTypeFromPCType(dataType.toLowerCase(), Integer.valueOf(precision),
				Integer.valueOf(scale));
		this.expression = expression;
		this.dataMaskPortType = DataMaskPortType.OUTPUT;
	}

	public String getMappedOutputPort() {
		return mappedOutputPort;
	}

	public SourceVertex getOutputVertex() {
		return outputVertex;
	}

}
