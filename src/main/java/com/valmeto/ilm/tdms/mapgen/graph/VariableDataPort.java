/*
 * Defines a data port of the variable kind, built from string settings. The first constructor
 * links one mapped input port, resolves a masking technique from its name and stores a condition.
 * The second stores an expression with no masking. Both convert the type settings into a qualified
 * type.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;

public class VariableDataPort extends DataPort{

	/**
	 * Constructor for the port in case of a condition port.
	 */
	public VariableDataPort(String name, String mappedInputPort, String maskingType, String condition, String dataType, String precision, String scale) throws NumberFormatException, SystemException{
		this.uniqueName = name;
		this.addMappedInputPorts(mappedInputPort);
		this.maskingType = MaskingTechniqueType.getMaskingTechniqueType(maskingType, true);
		// The data type is lowercased before conversion, and precision and scale must be decimal
		// integer text, so a value such as "10.5" throws NumberFormatException.
		this.qualifiedType = PowerCenterUtils.createTypeFromPCType(dataType.toLowerCase(), Integer.valueOf(precision), Integer.valueOf(scale));
		this.condition = condition;
		this.dataMaskPortType = DataMaskPortType.VARIABLE;
	}

	/**
	 * Constructor for an unmasked port that holds an expression.
	 */
	public VariableDataPort(String name, String expression, String dataType, String precision, String scale) throws NumberFormatException, SystemException{
		this.uniqueName = name;
		// This port has no mapped input port and no condition; it is fixed to no masking whatever
		// the expression holds.
		this.maskingType = MaskingTechniqueType.NO_MASKING;
		this.qualifiedType = PowerCenterUtils.createTypeFromPCType(dataType.toLowerCase(), Integer.valueOf(precision), Integer.valueOf(scale));
		this.expression = expression;
		this.dataMaskPortType = DataMaskPortType.VARIABLE;
	}
}
