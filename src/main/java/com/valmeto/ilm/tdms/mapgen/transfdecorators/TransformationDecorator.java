/*
 * Base for decorators whose jmfFix adjusts a transformation in place; subclasses can build hidden
 * string meta extensions through addStringExtension.
 */
package com.valmeto.ilm.tdms.mapgen.transfdecorators;

import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;

public abstract class TransformationDecorator {

	public abstract void jmfFix(Transformation transformation);
	
	/**
	 * Builds a new STRING extension in the SQL_Transform domain, hidden from and not editable in
	 * the client, with maximum length 50; it is returned unattached, so the caller has to add it
	 * to a transformation.
	 */
	protected MetaExtension addStringExtension(String name, String value) {
		MetaExtension metaExtension = new MetaExtension();
		metaExtension.setDataType("STRING");
		metaExtension.setDomainName("SQL_Transform");
		metaExtension.setClientEditable(false);
		metaExtension.setClientVisible(false);
		metaExtension.setReusable(false);
		metaExtension.setShareRead(true);
		metaExtension.setShareWrite(true);
		metaExtension.setMaxLength("50");
		metaExtension.setVendorName("INFORMATICA");
		metaExtension.setExtensionName(name);
		metaExtension.setValue(value);
		return metaExtension;
	}
}
