package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlAdvancedAssignment;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlConstraint;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlControlGlobal;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlPlan;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSource;

import java.util.EnumSet;

/* Enum containing all the PDMDS schema contexts in which the rules can be specified. 
 * Each enum field also contains the corresponding class and attributes it supports */
public enum ContextEnum {
	PDMDS(null, null),
	PROJECT(null, null),
	MULTIGROUP(XmlMultiGroup.class, null),
	SOURCE(XmlSource.class, new String[] {
			"SOURCE@dbdname",
			"SOURCE@name"}),
	CONSTRAINT(XmlConstraint.class, new String[] {
			"CONSTRAINT@name"}),
	ENTITY(XmlEntity.class, new String[] {
			"ENTITY@name"}),
	PLAN(XmlPlan.class, new String[] {
			"PLAN@name"}),
	GLOBALCONTROL(XmlControlGlobal.class,null),
	ADVANCEDASSIGNMENT(XmlAdvancedAssignment.class,null),
	EOF(null,null),
	UNKNOWN(null, null);

	/**
	 * The scope class whose instances appear under this context. It is null for contexts without a
	 * scope class.
	 */
	private Class<? extends Object> clazz;
	/**
	 * Entries have the form "ELEMENT@attribute". It is null for contexts that have no identifying
	 * attributes.
	 */
	private String[] identifier;

	private ContextEnum(Class<? extends Object> clazz, String[] identifier) {
		this.clazz = clazz;
		this.identifier = identifier;
	}

	public Class<? extends Object> getClazz() {
		return clazz;
	}

	/* Returns the constant with the given name, or null if there is none */
	public static ContextEnum getByName(String cname) {
		// The match is an exact, case-sensitive comparison of the constant's name.
		for (ContextEnum e : EnumSet.allOf(ContextEnum.class))
			if (e.name().equals(cname))
				return e;

		return null;
	}

	public static boolean isValidRootContext(ContextEnum context) {
		// Every context except PDMDS and PROJECT can be a root.
		return (!EnumSet.of(PDMDS, PROJECT).contains(context));
	}

	public String[] getIdentifier() {
		// Returns the array itself, not a copy. It may be null.
		return identifier;
	}


}
