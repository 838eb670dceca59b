/*
 * Describes a column type in a data source's own terms. The source is fixed at construction, while
 * the type name, precision, scale and high-precision flag can be changed later.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

/**
 * A native database type of a data source, with precision and scale kept as text, and whether
 * it needs high precision.
 */
public class NativeQualifiedType {

	private final DataSourceType dataSource;
	private String dataType;
	/**
	 * Like scale, precision is kept as text and is never parsed or range-checked here.
	 */
	private String precision;
	private String scale;
	/**
	 * This flag starts false because the constructor never sets it; only setNeedHighPrecision
	 * changes it.
	 */
	private boolean needHighPrecision;

	public NativeQualifiedType(DataSourceType dataSource, String dataType, String precision,
			String scale) {
		this.dataSource = dataSource;
		this.dataType = dataType;
		this.precision = precision;
		this.scale = scale;
	}

	public DataSourceType getDataSource() {
		return dataSource;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public boolean needHighPrecision() {
		return needHighPrecision;
	}

	public void setNeedHighPrecision(boolean needHighPrecision) {
		this.needHighPrecision = needHighPrecision;
	}
}
