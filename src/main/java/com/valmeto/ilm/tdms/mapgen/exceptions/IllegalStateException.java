/*
 * A checked MapgenException subtype; inside this package its simple name resolves here before
 * java.lang.IllegalStateException, so unqualified uses in the same package mean this class.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class IllegalStateException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public IllegalStateException() {
		super();
	}

	public IllegalStateException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public IllegalStateException(Throwable t) {
		super(t);
	}

	public IllegalStateException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
