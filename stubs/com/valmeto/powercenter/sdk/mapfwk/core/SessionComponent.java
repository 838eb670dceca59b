/*
 * Stand-in for the outside mapping SDK's SessionComponent: a small working replacement,
 * written from the project's callers. A component of a session, such as its on-success e-mail.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class SessionComponent {
	public enum Type {
		Success_Email, Failure_Email
	}

	private final String name;
	private final boolean reusable;
	private final Type type;
	private final List<Task> tasks = new ArrayList<Task>();

	public SessionComponent(String name, boolean reusable, Type type) {
		this.name = name;
		this.reusable = reusable;
		this.type = type;
	}

	public void addTask(Task task) {
		tasks.add(task);
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public String getName() {
		return name;
	}

	public boolean isReusable() {
		return reusable;
	}

	public Type getType() {
		return type;
	}
}
