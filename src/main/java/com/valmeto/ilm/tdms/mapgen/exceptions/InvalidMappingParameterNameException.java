/*
 * A MapgenException subtype with no fields or logic of its own; its constructors pass the message
 * key, the substitution arguments and the cause through unchanged, leaving localisation, the
 * exception code and logging to the base class.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class InvalidMappingParameterNameException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public InvalidMappingParameterNameException() {
		super();
	}

	public InvalidMappingParameterNameException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public InvalidMappingParameterNameException(Throwable t) {
		super(t);
	}

	public InvalidMappingParameterNameException(Throwable t, MessageInterface mi,
			Object... object) {
		super(t, mi, object);
	}

}
