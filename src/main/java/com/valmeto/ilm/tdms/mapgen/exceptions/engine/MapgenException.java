/*
 * Common checked base for the mapgen exceptions: it pairs a message key and its arguments with an
 * optional cause, renders text through MessageUtilities in the thread's locale or the default one,
 * reports a code from the key, and logs itself through MapgenLogger.
 */
package com.valmeto.ilm.tdms.mapgen.exceptions.engine;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageUtilities;

public abstract class MapgenException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the default message, so the empty and cause-only constructors still yield a code
	 * and text.
	 */
	MessageInterface mi = ExceptionEnum.defaultMessage;

	Object[] objects;

	Throwable t;

	protected MapgenException() {
		super();
	}

	protected MapgenException(MessageInterface mi, Object... object) {
		// The default locale is used when the thread has no locale set.
		super(MessageUtilities.getLocalisedMessage(mi, MapgenLogger.threadLocale.get() == null ? MapgenGlobalConstants.getDEFAULT_LOCALE() : MapgenLogger.threadLocale.get(), object));
		this.mi = mi;
		this.objects = object;
	}

	protected MapgenException(Throwable t) {
		super(t);
		this.t = t;
	}

	protected MapgenException(Throwable t, MessageInterface mi, Object... object) {
		super(MessageUtilities.getLocalisedMessage(mi, MapgenLogger.threadLocale.get() == null ? MapgenGlobalConstants.getDEFAULT_LOCALE() : MapgenLogger.threadLocale.get(), object), t);
		this.mi = mi;
		this.objects = object;
		this.t = t;
	}

	/**
	 * When there is a cause, the cause is logged instead of this exception; objects is null when
	 * only a cause was given.
	 */
	public void logError(MapgenLogger logger) {
		if(t != null)
			logger.error(t, mi, objects);
		else
			logger.error(this, mi, objects);
	}

	/**
	 * This is recomputed on each call, so the text follows the locale of the calling thread rather
	 * than the locale in use at construction.
	 */
	@Override
	public String getLocalizedMessage() {
		return MessageUtilities.getLocalisedMessage(mi, MapgenLogger.threadLocale.get() == null ? MapgenGlobalConstants.getDEFAULT_LOCALE() : MapgenLogger.threadLocale.get(), objects);
	}

	public String getExceptionCode() {
		return mi.messageIndex();
	}
}
