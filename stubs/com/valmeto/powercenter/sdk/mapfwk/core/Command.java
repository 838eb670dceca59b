/*
 * Stand-in for the outside mapping SDK's Command: a small working replacement,
 * written from the project's callers. A command task: named shell commands, in order.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class Command extends Task {
	private boolean failTaskOption;
	private final Map<String, String> commands = new LinkedHashMap<String, String>();

	public Command(String name, String businessName, String description) {
		super(name, businessName, description);
	}

	public void addCommand(String commandName, String commandText) {
		commands.put(commandName, commandText);
	}

	/** The live map of command name to command text, in the order added. */
	public Map<String, String> getCommands() {
		return commands;
	}

	public boolean isFailTaskOption() {
		return failTaskOption;
	}

	public void setFailTaskOption(boolean failTaskOption) {
		this.failTaskOption = failTaskOption;
	}

	@Override
	public String getTaskType() {
		return "Command";
	}
}
