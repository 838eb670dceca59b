/*
 * Checks that a foreign key never links a source that belongs to an entity with one that does not.
 * Only "Foreign Key" constraints are examined. Both the referring and the referenced source are
 * qualified as dbd.source and looked up in cache.entityComponentSources. The rule fails when
 * exactly one of the two is present, and its message names the source that is not the one present.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateEntitySourceIntegrityRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger
			.get(ValidateEntitySourceIntegrityRule.class);

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		String constraintType = (String) args[0];

		// The match is case-insensitive, and any other constraint type passes before the remaining
		// arguments are read.
		if (!constraintType.equalsIgnoreCase("Foreign Key")) {
			return true;
		}

		String dbdName = (String) args[1];
		String sourceName = (String) args[2];
		String referenceddbdName = (String) args[3];
		String referencedsourceName = (String) args[4];

		ValidationCache cache = (ValidationCache) args[5];

		// String.valueOf and StringBuilder.append both render null as "null", so a missing name
		// yields keys such as "null.ORDERS".
		String qualifiedName = new StringBuilder(String.valueOf(dbdName)).append(".")
				.append(sourceName).toString();
		String referrencedQualifiedName = new StringBuilder(
				String.valueOf(referenceddbdName)).append(".").append(referencedsourceName)
				.toString();

		boolean res = true;
		setErrorMessage(defaultMsg);

		// Exclusive-or: if ORDERS is an entity source and CUSTOMERS is not, true ^ false fails. If
		// both are present or both are absent, the rule passes and records coverage.
		if (cache.entityComponentSources.contains(qualifiedName) ^ cache.entityComponentSources.contains(referrencedQualifiedName)) {
			res = false;
			if (cache.entityComponentSources.contains(qualifiedName)) {
				setErrorMessage(new StringBuilder().append("Source ")
						.append(referrencedQualifiedName)
						.append(" can be part of an entity.").toString());
			} else {
				setErrorMessage(new StringBuilder().append("Source ")
						.append(qualifiedName)
						.append(" should be part of an entity.").toString());
			}
		} else {
			// record coverage
			if (cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
				cache.getRuleCoverageMap().get(getUniqueIdentifier())
						.put("Visited", true);
			}
		}

		return res;

	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateEntitySourceIntegrityRule;
	}
}
