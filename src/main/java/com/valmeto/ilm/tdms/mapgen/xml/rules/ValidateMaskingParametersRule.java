/*
 * Checks one masking assignment on a port: the masking type and data type must resolve, the
 * technique must be allowed for that data type, and the technique's options are then checked by a
 * DMOValidator with the parsed precision. Before those option checks run, the rule instance's
 * source is recorded in the ValidationCache, and for repeatable substitution or expression masking
 * so is the port. Each failure sets its own message and returns false.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.DMODataType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataTypeToMaskingTechniqueMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateMaskingParametersRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateMaskingParametersRule.class);

	@Override
	public MessageInterface getRuleDescription() {

		return RuleMessageEnum.ValidateMaskingParametersRule;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {

		int nArgs = args.length;
		// Values come from fixed slots 0 to 5 and the cache from the last slot, so at least seven
		// arguments are needed.
		ValidationCache cache = (ValidationCache) args[nArgs - 1];

		String portName = (String) args[0];
		String assignmentName = (String) args[1];
		String maskingTypeString = (String) args[2];
		String dataTypeString = (String) args[3];
		String precisionString = (String) args[4];
		CaseInsensitiveHashMap<String> parameters = (CaseInsensitiveHashMap<String>) args[5];

		String errMsg="";
		// Start from the default message; each failure below replaces it with its own text.
		setErrorMessage(defaultMsg);
		
		MaskingTechniqueType techniqueType  = MaskingTechniqueType.getMaskingTechniqueType(maskingTypeString, true);
		if(techniqueType == null) {
			setErrorMessage(maskingTypeString + " is not a valid masking type\n");
			return false;
        }
		
		Type pcType = PowerCenterUtils.getPCType(dataTypeString);
		if(pcType == null) {
			setErrorMessage(dataTypeString + " is not a valid data type\n");
			return false;
        }
		// The PowerCenter type is turned into the masking data type whose name keys the
		// applicability check.
		DMODataType dataType = DMODataType.fromPCType(pcType);
		
		DataTypeToMaskingTechniqueMap map = new DataTypeToMaskingTechniqueMap( ) ;
		boolean result = map.validateKeyValuePair(dataType.getName(), techniqueType.getName());
		if(!result) {
			setErrorMessage(techniqueType.getName() + " is not applicable for datatype " + dataTypeString + "\n");
			return false;
		}
		
		// "10" parses to 10; any value Long.parseLong rejects ends the check as a pass before the
		// cache or the option checks are touched.
		long precision = 0;
		try{
			precision = Long.parseLong(precisionString);
		}catch(NumberFormatException ne) {
			// a non-numeric precision is not validated here
			return true;
		}		
		// For identifiers X and Y the source key recorded below is "X.Y".
		String[] identifiers = getRuleInstanceReference().getIdentifierList();
		
		if((techniqueType == MaskingTechniqueType.SUBSTITUTION || techniqueType == MaskingTechniqueType.EXPRESSION) &&
							"True".equalsIgnoreCase(parameters.get(MaskingParameter.REPEATABLE_OUTPUT.getName()))) {
			cache.storageMap.add(identifiers[0], identifiers[1], portName, true);
		}
		cache.sourcesWithAssignments.add(identifiers[0] + "." + identifiers[1]);
		
		
		// Empty text from the option checks means success; anything else becomes the error
		// message.
		String optionError = new DMOValidator().validate(techniqueType, dataType, precision, parameters, cache);
		errMsg += optionError;
		
		if (errMsg.length() > 0) {
			setErrorMessage(errMsg);
			return false;
		}
		// Marked only on success; the coverage map must already hold an entry for this rule's
		// identifier.
		if(cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			CaseInsensitiveHashMap<Boolean> coverageMap = cache.getRuleCoverageMap().get(getUniqueIdentifier());
			coverageMap.put("Visited", true);
		}
		return true;
	}

	/**
	 * Override only if additional coverage information needs to be returned.
	 * Otherwise the default coverage map will be returned
	 */
	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}
}
