/*
 * A thin MapgenException subtype whose constructors only forward their arguments, so message
 * lookup by thread locale, the exception code and logging all come from the base class.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class CaughtException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public CaughtException() {
		super();
	}

	public CaughtException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public CaughtException(Throwable t) {
		super(t);
	}

	public CaughtException(Throwable t, MessageInterface mi, Object... object) {
		super(t, mi, object);
	}

}
