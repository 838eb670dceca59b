/*
 * Sets the DB_Type meta extension of an SQL transformation to a fixed numeric code chosen by the
 * transformation's database type, as the jmfFix step of a transformation decorator.
 */
package com.valmeto.ilm.tdms.mapgen.transfdecorators;

import com.valmeto.powercenter.sdk.mapfwk.core.SQLTransformation;
import com.valmeto.powercenter.sdk.mapfwk.core.Transformation;
import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;

public class SQLTransformationDecorator extends TransformationDecorator {

	@Override
	public void jmfFix(Transformation transformation) {
		// Map the transformation's database type to its DB_Type extension code
		for (MetaExtension metaExtension : transformation.getMetaExtensions()) {
			if (metaExtension.getExtensionName().equals("DB_Type")) {
				// The cast runs only once a DB_Type extension is found, so any other
				// transformation kind carrying one throws ClassCastException; database types not
				// listed leave the value as it was.
				switch (((SQLTransformation) transformation).getDBType()) {
				case Oracle:
					metaExtension.setValue(String
							.valueOf(2));
					break;
				case Microsoft_SQL_Server:
					metaExtension.setValue(String
							.valueOf(32));
					break;
				case Sybase:
					metaExtension.setValue(String
							.valueOf(8));
					break;
				case DB2:
					metaExtension.setValue(String
							.valueOf(4));
					break;
				case Teradata:
					metaExtension.setValue(String
							.valueOf(64));
					break;
				case ODBC:
					metaExtension.setValue(String
							.valueOf(128));
					break;
				case Informix:
					metaExtension.setValue(String
							.valueOf(16));
					break;
				default:
					break;
				}
			}
		}
		
	}

}
