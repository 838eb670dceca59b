/*
 * Stand-in for the outside mapping SDK's PowerConnectSource: a small working replacement,
 * written from the project's callers. A plug-in source: its columns may belong to groups,
 * and its application source qualifier gives one output group per source group.
 */
package com.valmeto.powercenter.sdk.mapfwk.plugin;

import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.Source;
import com.valmeto.powercenter.sdk.mapfwk.core.SourceGroup;

public class PowerConnectSource extends Source {
	private final String pluginType;

	public PowerConnectSource(String pluginType, String name, String businessName, String description,
			String instanceName) {
		super(name, businessName, description, instanceName, new PowerConnectConInfo(pluginType));
		this.pluginType = pluginType;
	}

	/** The plug-in type name, e.g. "PWX_VSAM". */
	public String getPluginType() {
		return pluginType;
	}

	/** Creates a column (in group, when given) and adds it to this source. */
	public Field createField(String name, SourceGroup group, String businessName, String description,
			String dataType, String precision, String scale, FieldKeyType keyType, FieldType fieldType,
			boolean notNull) {
		Field f = new Field(name, businessName, description, dataType, precision, scale, keyType, fieldType, notNull);
		if (group != null) {
			addGroup(group);
			f.setGroupName(group.getName());
		}
		addField(f);
		return f;
	}
}
