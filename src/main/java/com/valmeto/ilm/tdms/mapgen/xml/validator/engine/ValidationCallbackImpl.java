package com.valmeto.ilm.tdms.mapgen.xml.validator.engine;

import com.valmeto.ilm.tdms.mapgen.constants.ValidationConstants;
import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;

/**
 * The Class ValidationCallbackImpl.
 */
public abstract class ValidationCallbackImpl implements ValidationCallback, ValidationConstants {
	
	/** The Constant defaultMsg. */
	public static final String defaultMsg = "\t\t" + GeneralMessageEnum.SUCCESS_MESSAGE_TEXT.getLocalizedMessage(); 
	
	/** The error message. */
	private String errorMessage = defaultMsg;
	
	/** Unique identifier to identify the rule instance*/
	private String uniqueIdentifier;
	
	/**
	 * Set by RuleInstance.execute before each callback, as a copy of the param contexts in
	 * argument order.
	 */
	private String[] fieldNames;
	
	/**
	 * Set by the RuleInstance constructor. If one callback serves several instances, the last one
	 * constructed wins.
	 */
	private RuleInstance ruleInstanceReference;
	
	/* (non-Javadoc)
	 * @see com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallback#handleValidationCallback(java.lang.Object[])
	 */
	@Override
	public abstract boolean handleValidationCallback(Object... arguments) throws Exception;
	
	/* (non-Javadoc)
	 * @see com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallback#getValidationReport(com.valmeto.ilm.tdms.mapgen.xml.validator.engine.RuleInstance)
	 */
	@Override
	public String getValidationReport(RuleInstance ruleInstance) {
		// The status is whatever errorMessage currently holds. It starts as defaultMsg and keeps
		// any message set until setErrorMessage is called again.
		return GeneralMessageEnum.RULE_DESCIPTION_TEXT.getLocalizedMessage() + getRuleDescription().getLocalizedMessage() + "\n" + ruleInstance.getIdentifier() + "\n" + GeneralMessageEnum.STATUS_MESSAGE_TEXT.getLocalizedMessage() + getErrorMessage() + "\n";
	}
	
	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Sets the error message.
	 *
	 * @param errorCode the new error message
	 */
	public void setErrorMessage(String errorCode) {
		this.errorMessage = errorCode;
	}
	
	/**
	 * Gets the default coverage.
	 *
	 * @return the default coverage
	 */
	public CaseInsensitiveHashMap<Boolean> getDefaultCoverage() {
		// A single "Visited" entry, initially false.
		CaseInsensitiveHashMap<Boolean> map = new CaseInsensitiveHashMap<Boolean>();
		String key = "Visited";
		map.put(key, false );
		return map;
	}
	
	/**
	 * Update coverage.
	 *
	 * @param cache the cache
	 * @param key the key
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void updateCoverage(ValidationCache cache, String key) {
		((CaseInsensitiveHashMap)cache.getRuleCoverageMap().get(getRuleDescription().messageIndex())).put(key, Boolean.TRUE); 
	}

	@Override
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public RuleInstance getRuleInstanceReference() {
		return ruleInstanceReference;
	}

	public void setRuleInstanceReference(RuleInstance ruleInstanceReference) {
		this.ruleInstanceReference = ruleInstanceReference;
	}
	
	
	
}
