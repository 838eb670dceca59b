/*
 * Base for nodes of an entity criteria tree, each reporting whether it is a single criterion or an
 * AND/OR combination.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

public abstract class EntityCriteriaComponent {
	
	public abstract EntityCriteriaComponentType getType();

	public static enum EntityCriteriaComponentType{
		CRITERIA,AND,OR;
		
		/**
		 * Case-insensitive lookup; an unknown or null name returns null.
		 */
		public static EntityCriteriaComponentType getEnumForName(String name){
			for(EntityCriteriaComponentType e: EntityCriteriaComponentType.values()){
				if(e.name().equalsIgnoreCase(name)){
					return e;
				}
			}
			return null;
		}
	}
}
