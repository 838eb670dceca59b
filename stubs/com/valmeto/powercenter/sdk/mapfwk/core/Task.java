/*
 * Stand-in for the outside mapping SDK's Task: a small working replacement,
 * written from the project's callers. A workflow task: its name, instance properties and the
 * links to the tasks that follow it.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Task {
	/** A link from this task to the next one, run when the condition holds. */
	public static class TaskLink {
		private final Task toTask;
		private final String condition;

		public TaskLink(Task toTask, String condition) {
			this.toTask = toTask;
			this.condition = condition;
		}

		public Task getToTask() {
			return toTask;
		}

		public String getCondition() {
			return condition;
		}
	}

	private String name;
	private String businessName;
	private String description;
	private final Map<String, String> taskInstanceProperties = new LinkedHashMap<String, String>();
	private final List<TaskLink> links = new ArrayList<TaskLink>();

	protected Task(String name, String businessName, String description) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
	}

	public void connectToTask(Task next, String linkCondition) {
		links.add(new TaskLink(next, linkCondition));
	}

	/** The live list of outgoing links. */
	public List<TaskLink> getLinks() {
		return links;
	}

	public void setTaskInstanceProperty(String propName, String value) {
		taskInstanceProperties.put(propName, value);
	}

	/** The live instance properties. */
	public Map<String, String> getTaskInstanceProperties() {
		return taskInstanceProperties;
	}

	/** Kind of task ("Session", "Command", "Email"). */
	public abstract String getTaskType();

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
}
