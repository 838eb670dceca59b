/*
 * Contract for a message: a lookup key, a fallback pattern, and localized formatting.
 */
package com.valmeto.ilm.tdms.mapgen.messages.engine;

public interface MessageInterface {
	String messageIndex();
	String messageCode();
	
	String getLocalizedMessage(Object... params);
}
