/*
 * Validates an entity's criteria expression against the criteria names that the validation cache
 * holds for that entity. The rule fails when the cache has no criteria for the entity at all. A
 * blank expression passes. Any other expression is parsed by BooleanExpression against the
 * entity's criteria, and an InvalidBooleanExpression means failure. On success it marks "Visited"
 * in the rule coverage map.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidBooleanExpression;
import com.valmeto.ilm.tdms.mapgen.graph.BooleanExpression;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

/**
 * Checks if a criteria is defined for a given entity
 *
 * <p>
 * Validation argument : String entityName, String criteria, ValidationCache
 * cache
 * </p>
 */
public class ValidateEntityCriteriaRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateEntityCriteriaRule.class);

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		String entityName = (String) args[0];
		String entityCriteria = (String) args[1];

		ValidationCache cache = (ValidationCache) args[2];
		boolean res = true;
		setErrorMessage(defaultMsg);

		// This runs before the blank-expression shortcut, so an entity with no recorded criteria
		// fails even when its expression is empty.
		if (cache.sourceCriterias.get(entityName) == null
				|| cache.sourceCriterias.get(entityName).isEmpty()) {
			setErrorMessage(new StringBuilder("Entity ").append(entityName)
					.append(" should have at least one criteria defined")
					.toString());
			return false;
		}

		// A null or whitespace-only expression passes without recording coverage.
		if (entityCriteria == null || entityCriteria.trim().length() == 0) {
			return res;
		}

		try {
			// The parse result is discarded; only whether parsing throws decides the outcome.
			BooleanExpression.parseBooleanExpression(entityCriteria,
					cache.sourceCriterias.get(entityName));
		} catch (InvalidBooleanExpression e) {
			setErrorMessage(new StringBuilder("Entity ").append(entityName)
					.append(" doesn't have a valid entity criteria expression")
					.toString());
			return false;
		}

		// record coverage
		if (cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			// Expects the coverage map to already hold an entry for this rule's identifier.
			cache.getRuleCoverageMap().get(getUniqueIdentifier())
					.put("Visited", true);
		}
		return true;

	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateEntityCiteriaRule;
	}
}
