/*
 * Confirms that a referenced source, qualified as dbd.source, appears in cache.sources. A missing
 * source fails with a "Referred Source Not Found" message naming the qualified name. A source that
 * is found records "Visited" coverage.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

/**
 * Check if the source is defined in the plan
 * 
 * <p>
 * Validation argument : String dbdName, String sourceName, ValidationCache
 * cache
 * </p>
 */
public class ValidateExistenceOfReferredSourceRule extends
		ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger
			.get(ValidateExistenceOfReferredSourceRule.class);

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		String dbdName = (String) args[0];
		String sourceName = (String) args[1];
		ValidationCache cache = (ValidationCache) args[2];
		// For example, dbd "HR" and source "EMP" give "HR.EMP", while a null dbd gives "null.EMP".
		String qualifiedName = new StringBuilder(String.valueOf(dbdName)).append(".")
				.append(sourceName).toString();
		boolean fail = false;
		setErrorMessage(defaultMsg);
		if (!cache.sources.contains(qualifiedName)) {
			fail = true;
			setErrorMessage(new StringBuilder(
					"Referred Source Not Found: ").append(qualifiedName).toString());
		} else {
			// record coverage
			if (cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
				cache.getRuleCoverageMap().get(getUniqueIdentifier())
						.put("Visited", true);
			}
		}

		// The fail flag is inverted here because the callback returns true to mean the check
		// passed.
		return !fail;

	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateExistenceOfReferredSourceRule;
	}
}
