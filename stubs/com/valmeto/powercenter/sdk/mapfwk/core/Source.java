/*
 * Stand-in for the outside mapping SDK's Source: a small working replacement,
 * written from the project's callers. A source definition and its instance in a mapping:
 * columns, connections (element 0 is the one given at construction), metadata extensions,
 * session instance properties and groups; it builds its source qualifier.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;

public class Source {
	private String name;
	private String businessName;
	private String description;
	private String instanceName;
	private String databaseSubtype;
	private final List<ConnectionInfo> connInfos = new ArrayList<ConnectionInfo>();
	private final List<Field> fields = new ArrayList<Field>();
	private List<MetaExtension> metaExtensions = new ArrayList<MetaExtension>();
	private final Map<String, String> sessionTransformInstanceProperties = new LinkedHashMap<String, String>();
	private final List<SourceGroup> groups = new ArrayList<SourceGroup>();

	public Source(String name, String businessName, String description, String instanceName,
			ConnectionInfo connInfo) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
		this.instanceName = instanceName;
		if (connInfo != null)
			connInfos.add(connInfo);
	}

	/** Adds a column; it takes this source's database type. */
	public void addField(Field field) {
		if (field.getDataBaseType() == null)
			field.setDataBaseType(getDatabaseType());
		fields.add(field);
	}

	/** The live list of columns. */
	public List<Field> getFields() {
		return fields;
	}

	/** A source qualifier reading this source (not yet added to a mapping). */
	public Transformation createDSQTransform() {
		return buildQualifier(new Transformation("SQ_" + instanceName, "SQ_" + instanceName, "",
				Transformation.SOURCE_QUALIFIER));
	}

	/** An application source qualifier of the kind this source's database type needs. */
	public Transformation createASQTransform() {
		String sqName = "SQ_" + instanceName;
		Transformation sq;
		if (getDatabaseType() == SourceTargetType.SAS)
			sq = new SASASQTransformation(sqName, sqName, "");
		else if (getDatabaseType() == SourceTargetType.SAP_R3)
			sq = new SAPASQTransformation(sqName, sqName, "");
		else
			sq = new Transformation(sqName, sqName, "", Transformation.APP_SOURCE_QUALIFIER);
		return buildQualifier(sq);
	}

	/** One input/output port per column; one group per source group when there are groups. */
	protected Transformation buildQualifier(Transformation sq) {
		List<String> groupNames = new ArrayList<String>();
		for (SourceGroup g : groups)
			groupNames.add(g.getName());
		if (groupNames.isEmpty())
			groupNames.add(null);
		for (String g : groupNames) {
			List<Field> ports = sq.addInputSet(new InputSet(getRowSet(g)), g, PortType.INPUT_OUTPUT);
			sq.addOutputGroup(g).getFields().addAll(ports);
		}
		return sq;
	}

	/** The columns of a group (all columns for null) as this instance's row set. */
	public RowSet getRowSet(String groupName) {
		RowSet rs = new RowSet(instanceName, groupName, RowSet.SOURCE_INSTANCE);
		rs.setSource(this);
		for (Field f : fields)
			if (groupName == null || groupName.equals(f.getGroupName()))
				rs.addField(f);
		return rs;
	}

	/** The first connection. */
	public ConnectionInfo getConnInfo() {
		return connInfos.isEmpty() ? null : connInfos.get(0);
	}

	/** The live list of connections. */
	public List<ConnectionInfo> getConnInfos() {
		return connInfos;
	}

	/** Type of the first connection. */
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

	/** The live list of groups (multi-group sources). */
	public List<SourceGroup> getGroups() {
		return groups;
	}

	public void addGroup(SourceGroup group) {
		for (SourceGroup g : groups)
			if (g.getName().equals(group.getName()))
				return;
		groups.add(group);
	}

	public String getDatabaseSubtype() {
		return databaseSubtype;
	}

	public void setDatabaseSubtype(String databaseSubtype) {
		this.databaseSubtype = databaseSubtype;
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
