/*
 * Fails the mapping when the foreign key graph built by ConstructConstraintGraphRule contains a
 * cycle and the settings needed to load cyclic data are missing. The cycle test runs once per
 * cache, and its result is stored in hasCycles, so edges added after the first call are not seen.
 * When there are cycles, disable constraints must be "true" and staging DDL must be non-empty.
 * Staging and JDBC connections must also be flagged in the cache, and each unmet condition adds
 * one line to the message.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.utils.GraphUtils;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CyclicConstraintValidations extends ValidationCallbackImpl{

	MapgenLogger logger = MapgenLogger.get(CyclicConstraintValidations.class);

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {

		int numOfArgs = input.length;
		// The cache is always read from the last position; a valid call carries exactly three
		// arguments: disable-constraints flag, staging DDL, then the cache.
		ValidationCache validationCache = (ValidationCache)input[numOfArgs-1];

		if(numOfArgs!=3)
			return false;
		setErrorMessage(defaultMsg);

		String errMsg="";

		// A null hasCycles means the graph has not been checked yet, so the graph must be complete
		// before the first call.
		if(validationCache.hasCycles==null){
			//check whether cyclic path exists in constraint graph
			validationCache.hasCycles=GraphUtils.checkCycle(validationCache.constraintGraphVertices, validationCache.constraintGraphEdges, true);
		}

		if(validationCache.hasCycles){ // if it has cycles, then validate for disable constraints, staging ddl, stagingDDL connection and JDBC connection
			String disableConstraint = (String)input[0];
			String stagingDDL = (String)input[1];

			// Example: disable constraints "false" together with no JDBC connection gives a
			// two-line message and false; when all four conditions are met, the call returns true
			// and marks coverage.
			if(disableConstraint==null || !disableConstraint.equalsIgnoreCase("true"))
				errMsg+="Disable Constraints should be true, as there are cyclic references\n";
			if(stagingDDL==null || stagingDDL.length()==0)
				errMsg+="Generate Staging DDL is mandatory, as there are cyclic references\n";

			if(!validationCache.stagingConnectionProvided)
				errMsg+="Staging Connection is mandatory, as there are cyclic references\n";
			if(!validationCache.jdbcConnectionProvided)
				errMsg+="JDBC Connection is mandatory, as there are cyclic references\n";	

			if(errMsg.length()>0){
				setErrorMessage(errMsg);
				return false;
			}
		}

		//required for ruleCoverage
		if(validationCache.isRuleCoverageEnabled()){
			if(getUniqueIdentifier()!=null)
				validationCache.getRuleCoverageMap().get(getUniqueIdentifier()).put("Visited",true);
		}


		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.CyclicConstraintValidations;
	}

}
