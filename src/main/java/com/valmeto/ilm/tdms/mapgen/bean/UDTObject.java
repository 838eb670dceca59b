package com.valmeto.ilm.tdms.mapgen.bean;

/**
 * One user-defined data type of a database, as UDTUtils reads it from a
 * <DataSourceType>_UDT_Native_Conversions.properties line "datatype;precision;sourceConverter;targetConverter".
 * The converters are expressions in which %port% stands for the column.
 */
public class UDTObject {

	private String datatype;
	private String precision;
	private String sourceConverter;
	private String targetConverter;

	public UDTObject(String datatype, String precision, String sourceConverter, String targetConverter) {
		this.datatype = datatype;
		this.precision = precision;
		this.sourceConverter = sourceConverter;
		this.targetConverter = targetConverter;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getPrecision() {
		return precision;
	}

	public String getSourceConverter() {
		return sourceConverter;
	}

	public String getTargetConverter() {
		return targetConverter;
	}
}
