/*
 * A MapgenException subtype whose four constructors mirror the base ones and add no behaviour.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class InvalidBooleanExpression extends MapgenException {

	private static final long serialVersionUID = 1L;

	public InvalidBooleanExpression() {
		super();
	}

	public InvalidBooleanExpression(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	/**
	 * Only the cause is given here, so the message key remains the base default and the arguments
	 * stay null.
	 */
	public InvalidBooleanExpression(Throwable t) {
		super(t);
	}

	public InvalidBooleanExpression(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
