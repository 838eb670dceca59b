/*
 * Maps each data type name to the masking technique names allowed for it. All instances share one
 * static map, and only the first constructor call fills it; later instances return early. The
 * technique sets grow from DATE to NUMERIC to STRING, while BINARY gets its own two-entry set.
 * initMapper points the inherited mapper at the shared map and builds the reverse map once.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.DMODataType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.DefaultMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DataTypeToMaskingTechniqueMap extends DefaultMap
{

	/** DMODatatype value --> Set[MaskingTechnique] Map */
	protected static HashMap< String, Set<String>> map = new HashMap< String, Set<String>>();		

	/** Reverse of the DMODatatype value --> Set[MaskingTechnique] Map */
	protected static HashMap< String, Set<String>> reverseMap = null;
	
	/**
	 * Fills the shared {@link map} on first construction
	 */
	public DataTypeToMaskingTechniqueMap()
    {
		// Check is the map is already initialized
		if ( map.keySet().size() > 0 )
		{
			// If yes , do nothing
			return;
		}
		// if no, iniitalize the main Map
		
		Set<String> tempSet = new HashSet<String>();
		tempSet.add(MaskingTechniqueType.EXPRESSION.getName());
		tempSet.add(MaskingTechniqueType.NULLIFICATION.getName());
		
		putAll(DMODataType.BINARY.getName(),tempSet);
		
		// A fresh set is needed because the BINARY set object was just passed to putAll and must
		// not gain the DATE techniques.
		tempSet = new HashSet<String>();
		tempSet.add(MaskingTechniqueType.EXPRESSION.getName());
		tempSet.add(MaskingTechniqueType.RANDOM.getName());
		tempSet.add(MaskingTechniqueType.KEY.getName());
		tempSet.add(MaskingTechniqueType.SUBSTITUTION.getName());
		tempSet.add(MaskingTechniqueType.DEPENDENT.getName());
		tempSet.add(MaskingTechniqueType.SHUFFLE.getName());
		tempSet.add(MaskingTechniqueType.NULLIFICATION.getName());
		
		putAll(DMODataType.DATE.getName(),tempSet);
		
		// Copying the DATE set before adding ENCRYPTION leaves the set passed for DATE untouched,
		// so NUMERIC gets the seven DATE techniques plus encryption.
		tempSet = new HashSet<String>(tempSet);
		tempSet.add(MaskingTechniqueType.ENCRYPTION.getName());
		
		putAll(DMODataType.NUMERIC.getName(),tempSet);
		
		// Same copy-then-add step: STRING gets everything NUMERIC allows plus the seven
		// format-specific techniques added below.
		tempSet = new HashSet<String>(tempSet);
		tempSet.add(MaskingTechniqueType.CREDIT_CARD.getName());
		tempSet.add(MaskingTechniqueType.EMAIL_ADDRESS.getName());
		tempSet.add(MaskingTechniqueType.IP_ADDRESS.getName());
		tempSet.add(MaskingTechniqueType.PHONE.getName());
		tempSet.add(MaskingTechniqueType.SSN.getName());
		tempSet.add(MaskingTechniqueType.URL.getName());
		tempSet.add(MaskingTechniqueType.SIN.getName());
		
		putAll(DMODataType.STRING.getName(),tempSet);
    }
	
	/**
	 * Initlize and fill the {@link mapper} and {@link reverseMapper}
	 */
	@Override
	protected void initMapper()
	{
		// The inherited mapper refers to the shared static map itself, not to a per-instance copy.
		mapper = DataTypeToMaskingTechniqueMap.map;
		
		// Only the first call builds the reverse map; the value read from reverseMapper after
		// createReverseMap is then kept in the static field.
		if ( reverseMap == null )
		{
			createReverseMap();
			reverseMap = reverseMapper;
		}		
	}
	
	/**
	 * @return RulePackage resides Message
	 */
	@Override
	public MessageInterface getMapDefinition() 
	{
		return RuleMessageEnum.DataTypeToMaskingTechniqueMap;
	}

	/**
	 * No error text is defined for this map, so callers get null.
	 */
	@Override
	public String getErrorMessage(Object key, Object value) {
		return null;
	}
}
