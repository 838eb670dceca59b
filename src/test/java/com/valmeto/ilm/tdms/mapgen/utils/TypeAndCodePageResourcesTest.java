/*
 * Checks how PowerCenterUtils.createType turns a source's native type name into a QualifiedType
 * and how getNativeType maps back, that maximalBaseType gives the same result in either order, and
 * that FileEncodingUtil maps a code page name to its id.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

/**
 * The bundled user-defined type conversions and code page list, as the code reads them, and the
 * type maps they sit beside.
 */
class TypeAndCodePageResourcesTest {

	@Test
	void oracleUserDefinedTypeTakesItsBaseTypeAndPrecision() throws Exception {
		// The precision and scale passed are 0, so the TEXT(4000) result comes from the type
		// conversion for xmltype and not from the arguments.
		assertEquals(new QualifiedType(Type.TEXT, 4000, 0), PowerCenterUtils.createType(DataSourceType.Oracle, "xmltype", 0, 0));
	}

	@Test
	void typesWidenAlikeInEitherOrderAndNativeNamesReadBack() throws Exception {
		assertEquals(Type.BIGINT, QualifiedType.maximalBaseType(Type.BIGINT, Type.INTEGER));
		assertEquals(Type.BIGINT, QualifiedType.maximalBaseType(Type.INTEGER, Type.BIGINT));
		// Converting a native name back into a type must yield the original SMALLINT with the
		// given precision.
		assertEquals(new QualifiedType(Type.SMALLINT, 5, 0), PowerCenterUtils.createType(DataSourceType.Informix,
				PowerCenterUtils.getNativeType(DataSourceType.Informix, Type.SMALLINT), 5, 0));
		assertEquals("CHAR", PowerCenterUtils.getNativeType(DataSourceType.SAP_R3, Type.STRING));
	}

	@Test
	void flatFileCodePageNameGivesItsId() {
		assertEquals("106", FileEncodingUtil.getEncodingIDFromName("UTF-8"));
		// An unknown name gives null rather than an exception.
		assertNull(FileEncodingUtil.getEncodingIDFromName("no such code page"));
	}
}
