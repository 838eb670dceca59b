/*
 * Abstract base for a data source in the algebra, holding its ordered fields, source groups,
 * connection properties, metadata extensions and connection settings. Fields and meta extensions
 * are created and appended by addField and addMetaExtension, and both are looked up by a linear
 * name scan that returns the first match or null. Connection properties live in a private map: the
 * setters replace its whole content, and getConnectionProperties hands out a new Properties copy
 * on each call. Source groups are a list, and the single-group accessors read its first entry or
 * replace the list's content with one entry.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class Datasource extends AbstractSource {
	/**
	 * The list object is final; setFields clears and refills it, so a list obtained earlier from
	 * getFields sees the new content.
	 */
	private final List<SourceField> fields = new ArrayList<SourceField>();
	/**
	 * setSourceGroups stores the given list itself, so a later setSourceGroup clears and refills
	 * that same caller-owned list.
	 */
	private List<SourceGroup> sourceGroups = new ArrayList<SourceGroup>();
	private String businessName;
	private String description;

	private DataSourceType connType;
	private String connSubType;
	private String sessionExtentionName;

	public List<SourceField> getFields() {
		return fields;
	}

	public void setFields(List<SourceField> f) {
		fields.clear();
		fields.addAll(f);

	}

	public SourceField addField(String name, String businessName,
			String dataType, int prec, int scale, boolean key,
			int fieldNumber, boolean hidden) {
		SourceField field = new SourceField();
		field.setName(name);
		field.setBusinessName(businessName);
		field.setDataType(dataType);
		field.setPrecision(prec);
		field.setScale(scale);
		field.setKey(key);
		field.setFieldNumber(fieldNumber);
		field.setHidden(hidden);
		fields.add(field);
		return field;
	}

	/**
	 * Compares names with equals in insertion order, so with duplicate names the first added field
	 * wins; no match returns null.
	 */
	public SourceField getFieldForName(String name) {
		for (SourceField sf : fields)
			if (sf.getName().equals(name))
				return sf;
		return null;
	}

	/**
	 * Only name, value, data type, precision and reusable are set; the other extension attributes
	 * stay null.
	 */
	public void addMetaExtension(String name, String value, String dataType,
			String prec, boolean isReusable) {
		DataSourceMetaExtension dsMetaExt = new DataSourceMetaExtension();
		dsMetaExt.setName(name);
		dsMetaExt.setValue(value);
		dsMetaExt.setDataType(dataType);
		dsMetaExt.setPrecision(prec);
		dsMetaExt.setReusable(isReusable);
		metaExtensions.add(dsMetaExt);
	}

	/**
	 * Backing map for getConnectionProperties; being a HashMap it keeps no insertion order.
	 */
	private Map<String, String> connProps = new HashMap<String, String>();
	private List<DataSourceMetaExtension> metaExtensions = new ArrayList<DataSourceMetaExtension>();
	private int loadOrderNumber;

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Each entry is copied into a new Properties, so changes to the returned object never reach
	 * this source.
	 */
	public Properties getConnectionProperties() {
		Properties props = new Properties();
		if (connProps != null) {
			for (String key : connProps.keySet()) {
				props.setProperty(key, connProps.get(key));
			}
			return props;

		}
		return props;
	}

	public void setConnectionProperties(Properties props) {
		connProps.clear();
		// propertyNames also lists keys that come only from the Properties defaults, and
		// getProperty falls back to them, so default values are copied into the map too.
		Enumeration<?> names = props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = props.getProperty(name);
			connProps.put(name, value);
		}
	}

	public void setConnectionProperties(Map<String, String> props) {
		connProps.clear();
		connProps.putAll(props);

	}

	/**
	 * Returns the live list, the same one returned by getDataSourceMetaExtensions, so additions
	 * through it are found by getDataSourceMetaExtension.
	 */
	public List<DataSourceMetaExtension> getMetaExtensions() {
		return metaExtensions;
	}

	public DataSourceType getConnectionType() {
		return connType;
	}

	public void setConnectionType(DataSourceType connType) {
		this.connType = connType;
	}

	public DataSourceMetaExtension getDataSourceMetaExtension(
			String extensionName) {
		// extensionName must be non-null because equals is called on it; an extension whose name
		// is null never matches.
		for (DataSourceMetaExtension dsMetaExt : metaExtensions)
			if (extensionName.equals(dsMetaExt.getName()))
				return dsMetaExt;

		return null;

	}

	public List<DataSourceMetaExtension> getDataSourceMetaExtensions() {
		return metaExtensions;
	}

	/**
	 * Only the first group is returned; null when the list is empty.
	 */
	public SourceGroup getSourceGroup() {
		if (sourceGroups != null && !sourceGroups.isEmpty())
			return sourceGroups.get(0);
		return null;
	}

	/**
	 * Replaces every existing group with the single one given.
	 */
	public void setSourceGroup(SourceGroup sourceGroup) {
		this.sourceGroups.clear();
		this.sourceGroups.add(sourceGroup);
	}

	public List<SourceGroup> getSourceGroups() {
		return this.sourceGroups;
	}

	public void setSourceGroups(List<SourceGroup> sourceGroups) {
		this.sourceGroups = sourceGroups;

	}

	public String getConnectionSubType() {
		return connSubType;
	}

	public void setConnectionSubType(String connSubType) {
		this.connSubType = connSubType;
	}

	public String getSessionExtentionName() {
		return sessionExtentionName;
	}

	public void setSessionExtentionName(String sessionExtentionName) {
		this.sessionExtentionName = sessionExtentionName;
	}

	public int getLoadOrderNumber() {
		return loadOrderNumber;
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException.
	 */
	public void setLoadOrderNumber(Integer loadOrderNumber) {
		this.loadOrderNumber = loadOrderNumber;
	}

}
