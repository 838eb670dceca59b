/*
 * A forwarding-only MapgenException subtype.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class MapgenInplaceMaskingException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public MapgenInplaceMaskingException() {
		super();
	}

	public MapgenInplaceMaskingException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public MapgenInplaceMaskingException(Throwable t) {
		super(t);
	}

	/**
	 * Because the cause is stored, logError passes it, not this exception, to the logger along
	 * with this key and these arguments.
	 */
	public MapgenInplaceMaskingException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}
}
