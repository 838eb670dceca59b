package com.valmeto.ilm.tdms.mapgen.xml.validator.engine;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;

/**
 * The Interface ValidationCallback.
 */
public interface ValidationCallback {
	
	/**
	 * Handle validation callback.
	 *
	 * @param args the args
	 * @return true, if successful
	 * @throws Exception the exception
	 */
	boolean handleValidationCallback(Object...args) throws Exception;
	
	/**
	 * Gets the validation report.
	 *
	 * @param ruleInstance the rule instance
	 * @return the validation report
	 */
	String getValidationReport(RuleInstance ruleInstance);
	
	/**
	 * Gets the rule description.
	 *
	 * @return the rule description
	 */
	MessageInterface getRuleDescription();
	
	/**
	 * Gets the coverage map.
	 *
	 * @return the coverage map
	 */
	CaseInsensitiveHashMap<Boolean> getCoverageMap();
	
	/**
	 * Key for this rule's execution count and time. Instances with the same rule, root context and
	 * param contexts share it.
	 */
	String getUniqueIdentifier();
}
