/*
 * A thin MapgenException subtype.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class PrimaryKeyNotFoundException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public PrimaryKeyNotFoundException() {
		super();
	}

	/**
	 * Callers pass a message key plus the values for its message; the base class stores both and
	 * builds the localized text from them.
	 */
	public PrimaryKeyNotFoundException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public PrimaryKeyNotFoundException(Throwable t) {
		super(t);
	}

	public PrimaryKeyNotFoundException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
