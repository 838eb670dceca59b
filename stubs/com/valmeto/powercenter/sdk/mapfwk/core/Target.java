/*
 * Stand-in for the outside mapping SDK's Target: a small working replacement,
 * written from the project's callers. A target definition and its instance in a mapping:
 * columns, connections, metadata extensions, session instance properties, groups and load order.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;

public class Target {
	private String name;
	private String businessName;
	private String description;
	private String instanceName;
	private int targetLoadOrder;
	private final List<ConnectionInfo> connInfos = new ArrayList<ConnectionInfo>();
	private final List<Field> fields = new ArrayList<Field>();
	private List<MetaExtension> metaExtensions = new ArrayList<MetaExtension>();
	private final Map<String, String> sessionTransformInstanceProperties = new LinkedHashMap<String, String>();
	private final List<TargetGroup> groups = new ArrayList<TargetGroup>();

	public Target(String name, String businessName, String description, String instanceName,
			ConnectionInfo connInfo) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
		this.instanceName = instanceName;
		if (connInfo != null)
			connInfos.add(connInfo);
	}

	/** Adds a column; it takes this target's database type. */
	public void addField(Field field) {
		if (field.getDataBaseType() == null)
			field.setDataBaseType(getDatabaseType());
		fields.add(field);
	}

	/** The live list of columns. */
	public List<Field> getFields() {
		return fields;
	}

	public ConnectionInfo getConnInfo() {
		return connInfos.isEmpty() ? null : connInfos.get(0);
	}

	/** The live list of connections. */
	public List<ConnectionInfo> getConnInfos() {
		return connInfos;
	}

	public SourceTargetType getDatabaseType() {
		ConnectionInfo ci = getConnInfo();
		return ci == null || ci.getConnType() == null ? SourceTargetType.Unknown : ci.getConnType();
	}

	/** The live list of metadata extensions. */
	public List<MetaExtension> getMetaExtensions() {
		return metaExtensions;
	}

	public void setMetaExtensions(List<MetaExtension> metaExtensions) {
		this.metaExtensions = metaExtensions;
	}

	public void setSessionTransformInstanceProperty(String propName, String value) {
		sessionTransformInstanceProperties.put(propName, value);
	}

	/** The live session-level properties of this instance. */
	public Map<String, String> getSessionTransformInstanceProperties() {
		return sessionTransformInstanceProperties;
	}

	public int getTargetLoadOrder() {
		return targetLoadOrder;
	}

	public void setTargetLoadOrder(int targetLoadOrder) {
		this.targetLoadOrder = targetLoadOrder;
	}

	/** The live list of groups (multi-group targets). */
	public List<TargetGroup> getGroups() {
		return groups;
	}

	public void addGroup(TargetGroup group) {
		for (TargetGroup g : groups)
			if (g.getName().equals(group.getName()))
				return;
		groups.add(group);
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

	public String getDescription() {
		return description;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
}
