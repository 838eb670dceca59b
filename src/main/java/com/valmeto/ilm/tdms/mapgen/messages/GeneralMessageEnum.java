/*
 * Lists general status and display messages for mapgen under the WF_GNRL_ code prefix. They are
 * built the same way as the other message enums: a number padded to five digits names the message
 * and an English template supplies its text.
 */
package com.valmeto.ilm.tdms.mapgen.messages;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageUtilities;

/**
 * List of General Messages
 */
public enum GeneralMessageEnum implements MessageInterface{

	defaultMessage(0, "Default Test : {0}"),
	RULE_DESCIPTION_TEXT(1, "Rule Description : "),
	STATUS_MESSAGE_TEXT(2, "Status Message : "),
	SUCCESS_MESSAGE_TEXT(3, "SUCCESS"),
	IDENTIFIER_CONTEXT_TEXT(4, "IDENTIFIER CONTEXT"),
	PARAMETER_CONTEXT_TEXT(5, "Parameter Contexts : "),
	XML_VALIDATION_MESSAGE(6, "Xml Validation Passed : {0}"),
	HAS_CYCLIC_RELATION(7, "{0} - Cyclic Relationships Found : {1}"),
	MAPPING_CREATED_SUCCESSFULLY(8, "Mapping Created Successfully for the Unit XML : {0}"),
	GRAPH_VIZUALIZATION(9, "Graph : {0}"),
	/**
	 * The template is only {0}, so the caller supplies the whole text as its one argument.
	 */
	EMPTY_MESSAGE(10, "{0}");

	private String codePrefix = new String("WF_GNRL_");
	private int code;
	private String message;
	
	private GeneralMessageEnum(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String messageIndex() {
		// For example, code 8 gives WF_GNRL_00008.
		return new StringBuilder().append(codePrefix)
				.append(String.format("%5d", code).replaceAll(" ", "0"))
				.toString();
	}

	@Override
	public String messageCode() {
		return message;
	}

	public String getLocalizedMessage(Object... args) {
		return MessageUtilities.getLocalisedMessage(this, args);
	}
	
}
