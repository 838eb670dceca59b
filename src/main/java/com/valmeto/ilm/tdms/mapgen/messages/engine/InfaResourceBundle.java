package com.valmeto.ilm.tdms.mapgen.messages.engine;

import java.util.ResourceBundle;

/**
 * The message bundles of the generator: getBundle(baseName, locale, loader) is
 * ResourceBundle's own lookup, which throws MissingResourceException when no bundle is found.
 */
public abstract class InfaResourceBundle extends ResourceBundle {
}
