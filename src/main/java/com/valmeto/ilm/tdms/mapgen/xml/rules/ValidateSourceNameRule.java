package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

/**
 * Checks the name of a source or of a source field. The registrar passes the database type of the
 * source, the name and the cache. A name that is empty or only blanks fails, because the name is
 * what the source, its fields and the generated objects are found by.
 */
public class ValidateSourceNameRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateSourceNameRule.class);

	@Override
	public MessageInterface getRuleDescription() {

		return RuleMessageEnum.ValidateSourceNameRule;
	}

	@Override
	public boolean handleValidationCallback(Object... objects) throws Exception {

		int nArgs = objects.length;
		// Database type, name and cache, three arguments, as the registrar passes them.
		ValidationCache cache = (ValidationCache) objects[nArgs - 1];
		if (nArgs != 3) {
			return false;
		}

		setErrorMessage(defaultMsg);

		String databaseType = (String) objects[0];
		String name = (String) objects[1];
		// A null name passes without marking coverage, like the other value rules.
		if (name == null) {
			return true;
		}

		// The name path is the second field, e.g. "SOURCE/SOURCEFIELD@name"; only "name" is shown.
		String[] fieldNameSplitList = this.getFieldNames()[1].split("@");
		String field = fieldNameSplitList[fieldNameSplitList.length - 1];
		if (name.trim().isEmpty()) {
			setErrorMessage("The field " + field + " can't be empty (database type " + databaseType + ")");
			return false;
		}
		if (cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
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
