/*
 * Records connections as supplied by removing them from the cache's per-DBD map of outstanding
 * connections. It also sets the JDBC and staging flags and the masking type in the cache. In
 * global mode the removal applies to every DBD. Otherwise values[0] names one DBD and the
 * remaining values shift one place to the right. Given attribute names, a non-null value at a
 * position removes the attribute at that position; without them, the value itself is removed. The
 * rule never fails.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class UpdateDbdToConnectionMapRule extends ValidationCallbackImpl {
	MapgenLogger logger = MapgenLogger.get(UpdateDbdToConnectionMapRule.class);
	
	private boolean isGlobal = false;
	private boolean hasAttributes = false;
	/**
	 * Positions line up with values: in global mode attributes[i] pairs with values[i], and per
	 * DBD with values[i+1].
	 */
	private String [] attributes = null;
	
	public UpdateDbdToConnectionMapRule(boolean global, String... attributes) {
		this.isGlobal = global;
		this.hasAttributes = true;
		this.attributes = attributes;
	}
	
	public UpdateDbdToConnectionMapRule(boolean global) {
		this.isGlobal = global;
	}
	
	@Override
	public boolean handleValidationCallback(Object... values) throws Exception {
		int nArgs =  values.length;
		
		ValidationCache vc = (ValidationCache)values[nArgs-1];
		if(isGlobal) {
			if(hasAttributes) {
				
				// Only the first attribute name drives the flags; the masking type is stored only
				// when its value is non-null.
				if(attributes[0].equalsIgnoreCase("JDBC Connection")){
					vc.jdbcConnectionProvided = true;
				} else if (attributes[0].equalsIgnoreCase(WorkflowAttributes.MASKING_TYPE.getName()) && values[0] != null) {
					vc.maskingType = (String)values[0];
				}
				
				for (String dbdName: vc.dbdNameToConnectionsMap.keySet()) {
					int i = 0;
					for(String attribute: attributes) {
						String value = (String)values[i];
						if(value != null) {
							vc.dbdNameToConnectionsMap.get(dbdName).remove(attribute);
						}
						i++;
					}
				}
			} else {
				// This branch calls equalsIgnoreCase on values[0], so it needs a non-null value.
				String value = (String)values[0];
				if(value.equalsIgnoreCase("Staging")) {
					vc.stagingConnectionProvided = true;
				}
				
				for (String dbdName: vc.dbdNameToConnectionsMap.keySet()) {
					vc.dbdNameToConnectionsMap.get(dbdName).remove(value);
				}
			}
		} else {
			String dbdName = (String)values[0];
			if(hasAttributes) {
				
				// A DBD name missing from the map is skipped silently. Example: attributes
				// {"Source","Target"} with values ("DB1", "c1", null, cache) removes only "Source"
				// from DB1's entry.
				if(vc.dbdNameToConnectionsMap.get(dbdName) != null) {
					int i = 1;
					for(String attribute: attributes) {
						String value = (String)values[i];
						if(value != null) {
							vc.dbdNameToConnectionsMap.get(dbdName).remove(attribute);
						}
						i++;
					}
				}
			} else {
				String value = (String)values[1];
				if(vc.dbdNameToConnectionsMap.get(dbdName) != null )
					vc.dbdNameToConnectionsMap.get(dbdName).remove(value);
			}
		}
		
		// The message is reset to the default here because no path reports an error.
		setErrorMessage(defaultMsg);
		
		if(vc.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			CaseInsensitiveHashMap<Boolean> localCM = vc.getRuleCoverageMap().get(getUniqueIdentifier());
			localCM.put("Visited",true);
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
