/*
 * Fails when any entity's sources do not form one connected group under the constraint graph edges
 * held in the ValidationCache, which is taken from the second argument. Every entity is checked
 * before returning, so one message lists all disconnected entities with their groups.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.utils.GraphUtils;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.util.HashSet;
import java.util.Set;

public class ValidateNoDanglingEntitySourceRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateNoDanglingEntitySourceRule.class);
	
	@Override
	public MessageInterface getRuleDescription() {		
		return RuleMessageEnum.ValidateNoDanglingEntitySourceRule;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {

		ValidationCache cache = (ValidationCache) args[1];


		setErrorMessage(defaultMsg);

		String errMsg = "";
		for (String entityName : cache.entitySources.keySet()) {
			
			// The entity's sources are grouped over the shared edge set; for sources A, B and C
			// with a single edge between A and B the result is {A, B} and {C}, two groups, which
			// is reported.
			Set<HashSet<String>> _sourceSetsPerEntity = GraphUtils.getConnectedComponents(
					cache.entitySources.get(entityName), cache.constraintGraphEdges, false);

			if (_sourceSetsPerEntity.size() > 1) {
				errMsg += "All entity sources for entity '" + entityName + "' are not connected. It contains " +
								_sourceSetsPerEntity.size() + " groups: " + _sourceSetsPerEntity + "\n";
			}
		}
		if (errMsg.length() > 0) {
			setErrorMessage(errMsg);
			return false;
		}
		// Coverage is recorded only when no entity was reported, and needs an existing coverage
		// entry for this rule's identifier.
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
