/*
 * Four plain constants with no fields, methods or display names attached.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

public enum ControlLevel {	 	
	GLOBAL,	DBD, SOURCE, SOURCEFIELD;		
}
