/*
 * A MapgenException subtype that adds nothing beyond forwarding constructors.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class MapgenUploadException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public MapgenUploadException() {
		super();
	}

	/**
	 * The message is localized once here for getMessage, but getLocalizedMessage resolves it again
	 * under whichever thread locale is current when it is called.
	 */
	public MapgenUploadException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public MapgenUploadException(Throwable t) {
		super(t);
	}

	public MapgenUploadException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
