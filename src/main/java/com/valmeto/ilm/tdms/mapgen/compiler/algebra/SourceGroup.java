package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * A group of a multi-group datasource; the name is the table part of "group:table". The order
 * stays null unless given.
 */
public class SourceGroup {

	private String name;

	private String order;

	public SourceGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getOrder() {
		return order;
	}
}
