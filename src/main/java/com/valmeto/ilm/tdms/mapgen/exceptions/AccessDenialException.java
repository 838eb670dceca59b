/*
 * A MapgenException subtype with no state of its own; each of its four constructors (empty,
 * message key with arguments, cause, or cause with key) forwards unchanged to the base class.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class AccessDenialException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public AccessDenialException() {
		super();
	}

	public AccessDenialException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public AccessDenialException(Throwable t) {
		super(t);
	}

	public AccessDenialException(Throwable t, MessageInterface mi, Object... object) {
		super(t, mi, object);
	}

}
