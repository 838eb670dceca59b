/*
 * Stand-in for the outside mapping SDK's RowSet: a small working replacement,
 * written from the project's callers. One group of ports of one instance: its name is the
 * producing instance's name, groupName is set for multi-group outputs. Links are resolved by
 * (instance name, port name), so callers may clone a RowSet and put new Fields in it.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class RowSet implements Cloneable {
	/** Instance types (the project itself uses 3 for a transformation). */
	public static final int SOURCE_INSTANCE = 1;
	public static final int TARGET_INSTANCE = 2;
	public static final int TRANSFORMATION_INSTANCE = 3;
	public static final int MAPPLET_INSTANCE = 4;

	private String name;
	private String businessName;
	private String groupName;
	private int instanceType = TRANSFORMATION_INSTANCE;
	private List<Field> fields = new ArrayList<Field>();
	private Source source;

	public RowSet() {
	}

	public RowSet(String name, String groupName, int instanceType) {
		this.name = name;
		this.businessName = name;
		this.groupName = groupName;
		this.instanceType = instanceType;
	}

	/** A copy whose field list is a new list holding the same Field objects. */
	@Override
	public Object clone() {
		try {
			RowSet rs = (RowSet) super.clone();
			rs.fields = new ArrayList<Field>(fields);
			return rs;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addField(Field f) {
		fields.add(f);
	}

	public void addFields(List<Field> list) {
		fields.addAll(list);
	}

	/** First field with this name, or null. */
	public Field getField(String fieldName) {
		for (Field f : fields)
			if (f.getName() != null && f.getName().equals(fieldName))
				return f;
		return null;
	}

	/** The live field list. */
	public List<Field> getFields() {
		return fields;
	}

	public int size() {
		return fields.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(int instanceType) {
		this.instanceType = instanceType;
	}

	/** The Source that produces this row set, when it is a source instance's columns. */
	public Source getSource() {
		return source;
	}

	void setSource(Source source) {
		this.source = source;
	}
}
