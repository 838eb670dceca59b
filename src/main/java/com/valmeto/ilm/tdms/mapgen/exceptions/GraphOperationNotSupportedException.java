/*
 * A subtype of MapgenException that adds nothing of its own.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class GraphOperationNotSupportedException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public GraphOperationNotSupportedException() {
		super();
	}

	/**
	 * The localized text is built at construction from the thread's locale, or from the default
	 * locale when none is set.
	 */
	public GraphOperationNotSupportedException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public GraphOperationNotSupportedException(Throwable t) {
		super(t);
	}

	public GraphOperationNotSupportedException(Throwable t, MessageInterface mi, Object... object) {
		super(t, mi, object);
	}

}
