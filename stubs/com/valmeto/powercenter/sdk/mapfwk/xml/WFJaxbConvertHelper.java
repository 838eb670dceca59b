/*
 * Stand-in for the outside mapping SDK's workflow conversion helper (not the maker's code).
 * The project calls it to reset, per workflow, the numbering of default session configurations.
 * The stand-in's writer (repository.RepositoryFileWriter) numbers nothing across workflows, so
 * there is no state to reset.
 */
package com.valmeto.powercenter.sdk.mapfwk.xml;

public class WFJaxbConvertHelper {

	public static void resetDefaultSessionConfigCount() {
		// nothing is kept between workflows
	}
}
