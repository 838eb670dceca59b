/*
 * A forwarding-only MapgenException subtype.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class InvalidArgumentException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public InvalidArgumentException() {
		super();
	}

	public InvalidArgumentException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public InvalidArgumentException(Throwable t) {
		super(t);
	}

	/**
	 * Both the cause and the message key are kept, so logError passes the cause rather than this
	 * exception to the logger.
	 */
	public InvalidArgumentException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
