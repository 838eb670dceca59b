/*
 * Classifies a slash-separated element path by how its name-value pairs are handled. getByName
 * scans every constant's path list and falls back to DEFAULT, whose list is empty, when nothing
 * matches.
 */
package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

/* Enum Containing types of name-value pairs supported by the PDMDS schema. */
public enum ContextEvaluatorEnum {
	DEFAULT(new String[] {
	}),
	NAMEVALUE(new String[] {
			"GLOBALCONTROL/ATTRIBUTE",
					"GLOBALCONTROL/DBDCONTROL/ATTRIBUTE",
					"GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/ATTRIBUTE",
					"SOURCE/SOURCEFIELD/ASSIGNMENT/ASSIGNMENTPARAMETERS",
	});

	String[] contexts;

	private ContextEvaluatorEnum(String[] contexts) {
		this.contexts = contexts;
	}

	/**
	 * Matching uses String.equals, so "GLOBALCONTROL/ATTRIBUTE" yields NAMEVALUE, while the same
	 * path with a different case or a trailing slash yields DEFAULT.
	 */
	public static ContextEvaluatorEnum getByName(String name) {
		for (ContextEvaluatorEnum i : values())
			for (String e : i.contexts) {
				if (e.equals(name)) {
					return i;
				}
			}

		return DEFAULT;
	}
}
