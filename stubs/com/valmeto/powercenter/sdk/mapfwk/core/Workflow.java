/*
 * Stand-in for the outside mapping SDK's Workflow: a small working replacement,
 * written from the project's callers. A workflow: its sessions and other tasks in order
 * (their links are on the tasks), attributes and integration service.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class Workflow {
	private String name;
	private String businessName;
	private String description;
	private final WFProperties properties = new WFProperties();
	private final List<Session> sessions = new ArrayList<Session>();
	private final List<Task> tasks = new ArrayList<Task>();
	private String sessionConfigConflictResolution;
	private boolean suspendOnError;
	private String integrationService;
	private String domainName;

	public Workflow(String name, String businessName, String description) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
	}

	public void addSession(Session session) {
		sessions.add(session);
	}

	public void addTask(Task task) {
		tasks.add(task);
	}

	/** The live list of sessions. */
	public List<Session> getSessions() {
		return sessions;
	}

	/** The live list of the other tasks. */
	public List<Task> getTasks() {
		return tasks;
	}

	/** The live workflow attributes. */
	public WFProperties getProperties() {
		return properties;
	}

	public void assignIntegrationService(String integrationService, String domainName) {
		this.integrationService = integrationService;
		this.domainName = domainName;
	}

	public String getIntegrationService() {
		return integrationService;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getSessionConfigConflictResolution() {
		return sessionConfigConflictResolution;
	}

	public void setSessionConfigConflictResolution(String sessionConfigConflictResolution) {
		this.sessionConfigConflictResolution = sessionConfigConflictResolution;
	}

	public boolean isSuspendOnError() {
		return suspendOnError;
	}

	public void setSuspendOnError(boolean suspendOnError) {
		this.suspendOnError = suspendOnError;
	}

	public String getName() {
		return name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getDescription() {
		return description;
	}
}
