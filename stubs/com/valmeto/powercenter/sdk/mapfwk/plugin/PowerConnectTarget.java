/*
 * Stand-in for the outside mapping SDK's PowerConnectTarget: a small working replacement,
 * written from the project's callers. A plug-in target: columns in groups, writer name.
 */
package com.valmeto.powercenter.sdk.mapfwk.plugin;

import com.valmeto.powercenter.sdk.mapfwk.core.Field;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldKeyType;
import com.valmeto.powercenter.sdk.mapfwk.core.FieldType;
import com.valmeto.powercenter.sdk.mapfwk.core.Target;
import com.valmeto.powercenter.sdk.mapfwk.core.TargetGroup;

public class PowerConnectTarget extends Target {
	private final String pluginType;
	private final String writerName;

	public PowerConnectTarget(String pluginType, String name, String businessName, String description,
			String instanceName, String writerName) {
		super(name, businessName, description, instanceName, new PowerConnectConInfo(pluginType));
		this.pluginType = pluginType;
		this.writerName = writerName;
	}

	public String getPluginType() {
		return pluginType;
	}

	/** The writer the target is loaded with; null for the default writer. */
	public String getWriterName() {
		return writerName;
	}

	/** Creates a column (in group, when given) and adds it to this target. */
	public Field createField(String name, TargetGroup group, String businessName, String description,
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
