/*
 * A forwarding-only MapgenException subtype; with the no-argument or cause-only constructor the
 * message key stays the base default, so getExceptionCode reports that default index.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions;

import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

public class DDLGenerationException extends MapgenException {

	private static final long serialVersionUID = 1L;

	public DDLGenerationException() {
		super();
	}

	public DDLGenerationException(MessageInterface mi, Object... object) {
		super(mi, object);
	}

	public DDLGenerationException(Throwable t) {
		super(t);
	}

	public DDLGenerationException(Throwable t, MessageInterface mi, Object... object) {
		super(t, mi, object);
	}
}
