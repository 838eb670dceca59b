/*
 * Translates a command-task operator into a workflow Command task. The task carries the operator's
 * command pairs in listed order, has its fail option set, and has both fail-parent instance
 * properties set to YES.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.WorkflowTask;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.powercenter.sdk.mapfwk.core.Command;
import com.valmeto.powercenter.sdk.mapfwk.core.Task;

public class CommandTaskToWorkflowTaskTranslator extends WorkflowTask {

	private final CommandTaskOperator ctoperator;

	public CommandTaskToWorkflowTaskTranslator(CommandTaskOperator ctoperator) {
		super(TYPE.COMMAND);
		this.ctoperator = ctoperator;
	}

	@Override
	public Task translate() throws Exception {
		// The operator name serves as all three constructor arguments.
		Command command = new Command(ctoperator.getOpName(), ctoperator.getOpName(), ctoperator.getOpName());
		command.setFailTaskOption(true);
		command.setTaskInstanceProperty("FAILPARENTIFINSTANCEDIDNOTRUN", "YES");
		command.setTaskInstanceProperty("FAILPARENTIFINSTANCEFAILS", "YES");
		for (Pair<String, String> c : ctoperator.getCommands()) {
			command.addCommand(c.first, c.second);
		}
		return command;
	}

}
