/*
 * A MapgenException subtype with no added fields.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class DuplicateTaskRegisterationException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public DuplicateTaskRegisterationException() {
		super();
	}

	/**
	 * The arguments are kept unformatted in the base class and substituted into the key's text
	 * each time getLocalizedMessage runs.
	 */
	public DuplicateTaskRegisterationException(MessageInterface mi,
			Object... object) {
		super(mi, object);
	}

	public DuplicateTaskRegisterationException(Throwable t) {
		super(t);
	}

	public DuplicateTaskRegisterationException(Throwable t,
			MessageInterface mi, Object... object) {
		super(t, mi, object);
	}

}
