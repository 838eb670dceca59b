/*
 * Stand-in for the outside mapping SDK's Session: a small working replacement,
 * written from the project's callers. A session task running one mapping: its properties,
 * the connections and extra properties of each instance (by instance name), and components.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidInputException;

/**
 * Holds one session's mapping, attributes and components, plus the connections and extra
 * properties of each instance, keyed by instance name in insertion order. A transformation is
 * keyed by getName, a target by getInstanceName, and repeated connections pile up in one list per
 * key. Repeated property calls merge into one Properties per instance, later keys winning; a null
 * argument throws InvalidInputException.
 */
public class Session extends Task {
	private Mapping mapping;
	private final TaskProperties properties = new TaskProperties();
	private final Map<String, List<ConnectionInfo>> connectionInfos = new LinkedHashMap<String, List<ConnectionInfo>>();
	private final Map<String, Properties> instanceProperties = new LinkedHashMap<String, Properties>();
	private final List<SessionComponent> sessionComponents = new ArrayList<SessionComponent>();

	public Session(String name, String businessName, String description) {
		super(name, businessName, description);
	}

	public void addConnectionInfoObject(Transformation instance, ConnectionInfo info) throws InvalidInputException {
		if (instance == null || info == null)
			throw new InvalidInputException("Transformation and connection must be given");
		connections(instance.getName()).add(info);
	}

	public void addConnectionInfoObject(Target target, ConnectionInfo info) throws InvalidInputException {
		if (target == null || info == null)
			throw new InvalidInputException("Target and connection must be given");
		connections(target.getInstanceName()).add(info);
	}

	public void addConnectionInfosObject(Transformation instance, List<ConnectionInfo> infos)
			throws InvalidInputException {
		if (instance == null || infos == null)
			throw new InvalidInputException("Transformation and connections must be given");
		for (ConnectionInfo info : infos)
			addConnectionInfoObject(instance, info);
	}

	public void addSessionTransformInstanceProperties(Transformation instance, Properties props)
			throws InvalidInputException {
		if (instance == null || props == null)
			throw new InvalidInputException("Transformation and properties must be given");
		Properties p = instanceProperties.get(instance.getName());
		if (p == null) {
			p = new Properties();
			instanceProperties.put(instance.getName(), p);
		}
		p.putAll(props);
	}

	private List<ConnectionInfo> connections(String instanceName) {
		List<ConnectionInfo> list = connectionInfos.get(instanceName);
		if (list == null) {
			list = new ArrayList<ConnectionInfo>();
			connectionInfos.put(instanceName, list);
		}
		return list;
	}

	/** Connections added for instances, by instance name (live). */
	public Map<String, List<ConnectionInfo>> getConnectionInfos() {
		return connectionInfos;
	}

	/** Extra properties added for instances, by instance name (live). */
	public Map<String, Properties> getSessionTransformInstanceProperties() {
		return instanceProperties;
	}

	public void addSessionComponent(SessionComponent component) {
		sessionComponents.add(component);
	}

	public List<SessionComponent> getSessionComponents() {
		return sessionComponents;
	}

	/** The live session attributes. */
	public TaskProperties getProperties() {
		return properties;
	}

	public Mapping getMapping() {
		return mapping;
	}

	public void setMapping(Mapping mapping) {
		this.mapping = mapping;
	}

	@Override
	public String getTaskType() {
		return "Session";
	}
}
