/*
 * Deletes entries from the cache's storage LevelHashMap at the level fixed by the constructor:
 * everything, one DBD, one source within a DBD, or one source field. values[0] is a connection
 * context. Only "Storage", in any case, points the deletes at vc.storageMap. Any other context
 * works on a fresh local map, so its deletes leave the cache unchanged. The rule always passes and
 * marks "Visited".
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.LevelHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.ControlLevel;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class UpdateLevelHashMapRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(UpdateLevelHashMapRule.class);
	private ControlLevel level;

	public UpdateLevelHashMapRule(ControlLevel ctrlLevel) {
		level = ctrlLevel;
	}

	@Override
	public boolean handleValidationCallback(Object... values) throws Exception {

		String connectionContext = (String) values[0];
		int nArgs = values.length;
		ValidationCache vc = (ValidationCache) values[nArgs - 1];
		LevelHashMap<Boolean> deleteMap = new LevelHashMap<Boolean>();
		if ("Storage".equalsIgnoreCase(connectionContext)) {
			deleteMap = vc.storageMap;
		}

		// Deeper levels read more arguments before the cache: DBD uses values[1], SOURCE adds
		// values[2], and SOURCEFIELD adds values[3].
		switch (level) {
		case GLOBAL:
			deleteMap.clear();
			break;
		case DBD:
			deleteMap.removeDBD((String) values[1]);
			break;
		case SOURCE:
			deleteMap.removeSource((String) values[1], (String) values[2]);
			break;
		case SOURCEFIELD:
			deleteMap.removeSourceField((String) values[1], (String) values[2], (String) values[3]);
			break;
		}

		setErrorMessage(defaultMsg);

		if (vc.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			CaseInsensitiveHashMap<Boolean> localCM = vc.getRuleCoverageMap().get(getUniqueIdentifier());
			localCM.put("Visited", true);
		}

		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.UpdateDbdToConnectionMapRule;
	}

}
