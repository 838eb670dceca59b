/*
 * A MapgenException subtype with only forwarding constructors, so its code, its localized text and
 * its logging all come from MapgenException unchanged.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class ValidationException extends MapgenException {
	
	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

	public ValidationException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public ValidationException(Throwable t) {
		super(t);
	}

	public ValidationException(Throwable t, MessageInterface mi, Object... object) {
		super(t, mi, object);
	}
}
