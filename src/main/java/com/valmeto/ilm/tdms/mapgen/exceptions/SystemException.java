package com.valmeto.ilm.tdms.mapgen.exceptions;

/**
 * A checked failure of the generator that carries a plain message (an unsupported type, a type
 * that can't be found, a missing cache directory).
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemException() {
		super();
	}

	public SystemException(String message) {
		super(message);
	}
}
