package com.valmeto.ilm.tdms.mapgen.constants;

/**
 * Constants used in validation engine
 *
 */
public interface ValidationConstants {

	/**
	 * Default visited flag
	 */
	String DEFAULT_VISITED_FLAG = "Visited";

	/**
	 * Maximum exception cache limit
	 */
	int EXCEPTION_CACHE_LIMIT = 101;
}
