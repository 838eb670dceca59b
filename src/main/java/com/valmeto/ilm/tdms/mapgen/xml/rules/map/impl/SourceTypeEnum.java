/*
 * Two plain constants naming kinds of source/target type, with no fields or methods.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

public enum SourceTypeEnum 
{
	NormalSourceTargetType,
	PowerConnectSourceTargetType
}
