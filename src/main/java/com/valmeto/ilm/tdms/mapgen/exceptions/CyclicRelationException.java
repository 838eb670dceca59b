/*
 * A MapgenException subtype that only forwards to the base constructors.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class CyclicRelationException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public CyclicRelationException() {
		super();
	}

	public CyclicRelationException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public CyclicRelationException(Throwable t) {
		super(t);
	}

	/**
	 * The cause is kept for logError, while the key and arguments are formatted into the localized
	 * message.
	 */
	public CyclicRelationException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
