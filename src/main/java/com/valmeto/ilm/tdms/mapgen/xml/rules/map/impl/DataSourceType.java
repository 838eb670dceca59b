/*
 * Enumerates the data source types the map generator accepts, tagging each as a normal or
 * PowerConnect kind through SourceTypeEnum; Unknown carries no kind. toString gives the display
 * name used as keys in the rule maps, and the static name set and the lookups compare against that
 * form or the enum name. Lookups from a connection or a string fall back to Unknown.
 * getSourceTargetType sends every PowerConnect kind to SourceTargetType.Unknown and converts the
 * rest by display name, while isRelational and canManageConstraints classify a display name by
 * case-insensitive match.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;
import com.valmeto.powercenter.sdk.mapfwk.plugin.PowerConnectConInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Since SourceTargetType does not contain all the datasource
 * types we support, they are enumerated under our own type to provide the
 * full list of supported databases. Types that have no SourceTargetType
 * counterpart use SourceTypeEnum.PowerConnectSourceTargetType.
 */
public enum DataSourceType {
	/**
	 * PWX_DB2zOS is tagged normal, not PowerConnect, so its display name becomes "PWX DB2zOS" and
	 * getSourceTargetType converts it by name.
	 */
	Flat_File(SourceTypeEnum.NormalSourceTargetType), Oracle(
			SourceTypeEnum.NormalSourceTargetType), Microsoft_SQL_Server(
					SourceTypeEnum.NormalSourceTargetType), Sybase(
							SourceTypeEnum.NormalSourceTargetType), DB2(
									SourceTypeEnum.NormalSourceTargetType), Teradata(
											SourceTypeEnum.NormalSourceTargetType), ODBC(
													SourceTypeEnum.NormalSourceTargetType), Relational(
															SourceTypeEnum.NormalSourceTargetType), Informix(
																	SourceTypeEnum.NormalSourceTargetType), VSAM(
																			SourceTypeEnum.NormalSourceTargetType), Netezza(
																					SourceTypeEnum.NormalSourceTargetType), SAP_R3(
																							SourceTypeEnum.NormalSourceTargetType), SAPTableWriter(
																									SourceTypeEnum.NormalSourceTargetType), FTP(
																											SourceTypeEnum.NormalSourceTargetType), Teradata_PT_Connection(
																													SourceTypeEnum.NormalSourceTargetType), Teradata_FastExport_Connection(
																															SourceTypeEnum.NormalSourceTargetType), Teradata_FastLoad_External_Loader(
																																	SourceTypeEnum.NormalSourceTargetType), Teradata_Mload_External_Loader(
																																			SourceTypeEnum.NormalSourceTargetType), SAS(
																																					SourceTypeEnum.NormalSourceTargetType), PWX_NRDB_Batch(
																																							SourceTypeEnum.PowerConnectSourceTargetType), PWX_SEQ_NRDB2(
																																									SourceTypeEnum.PowerConnectSourceTargetType), PWX_DATACOM_NRDB2(
																																											SourceTypeEnum.PowerConnectSourceTargetType), PWX_IDMS_NRDB2(
																																													SourceTypeEnum.PowerConnectSourceTargetType), PWX_IMS_NRDB2(
																																															SourceTypeEnum.PowerConnectSourceTargetType), PWX_ADABAS_NRDB2(
																																																	SourceTypeEnum.PowerConnectSourceTargetType), PWX_ORACLE(
																																																			SourceTypeEnum.PowerConnectSourceTargetType), PWX_DB2zOS(
																																																					SourceTypeEnum.NormalSourceTargetType), PWX_SYBASE(
																																																							SourceTypeEnum.PowerConnectSourceTargetType), PWX_VSAM_NRDB2(
																																																									SourceTypeEnum.PowerConnectSourceTargetType), Salesforce(
																																																											SourceTypeEnum.PowerConnectSourceTargetType), PWX_MSSQL_CDC(
																																																													SourceTypeEnum.PowerConnectSourceTargetType),
																																																													PWX_IMS(
																																																															SourceTypeEnum.PowerConnectSourceTargetType),
																																																													PWX_VSAM(
																																																															SourceTypeEnum.PowerConnectSourceTargetType),
																																																													PWX_SEQ(
																																																															SourceTypeEnum.PowerConnectSourceTargetType),
																																																													/**
																																																													 * Unknown has a null kind, so it takes the
																																																													 * underscore-to-space branch of toString and the
																																																													 * by-name branch of getSourceTargetType.
																																																													 */
																																																													Unknown(
																																																															null);

	private SourceTypeEnum sourceType;

	/**
	 * Filled once in the static block with the toString() form of every constant, so it holds
	 * display names such as "Flat File" and "PWX_SEQ_NRDB2", not enum names.
	 */
	private static Set<String> namedSet = new HashSet<String>();
	static {
		for (DataSourceType dataSourceType : DataSourceType.values()) {
			namedSet.add(dataSourceType.toString());
		}
	}

	DataSourceType(SourceTypeEnum sourceType) {
		this.sourceType = sourceType;
	}

	public static SourceTargetType getSourceTargetType(DataSourceType type) {
		// All PowerConnect constants share SourceTargetType.Unknown, and the lookup by display
		// name is skipped for them.
		if (type.sourceType == SourceTypeEnum.PowerConnectSourceTargetType)
			return SourceTargetType.Unknown;// for all the powerexchange type

		return SourceTargetType.getLiteralFromStr(type.toString());// for rest
																	// all types
	}

	/**
	 * PowerConnect connections report their own database type string, and any other connection
	 * uses the string of its connection type. A null argument fails the instanceof test and then
	 * throws NullPointerException at getConnType.
	 */
	public static DataSourceType fromSourceTargetType(ConnectionInfo cInfo) {
		String type = "";
		if (cInfo instanceof PowerConnectConInfo) {
			type = ((PowerConnectConInfo) cInfo).getDatabaseType();
		} else {
			type = cInfo.getConnType().toString();
		}

		return fromSourceTargetTypeString(type);

	}

	public static DataSourceType fromSourceTargetTypeString(String type) {
		// Walks the constants in declaration order and returns the first match, so "flat file" and
		// "Flat_File" both give Flat_File and "SAP R/3" gives SAP_R3. The literal "SAP_R3" does
		// not match, because the name is replaced first, and a null or unmatched string gives
		// Unknown.
		for (DataSourceType dsType : DataSourceType.values()) {
			String typeName = dsType.name();
			if (typeName.equalsIgnoreCase(DataSourceType.SAP_R3.name()))
				typeName = "SAP R/3";

			// Match with underscores read as spaces first, then the plain name
			if (typeName.replaceAll("_", " ").equalsIgnoreCase(type)) {
				return dsType;
			} else if (typeName.equalsIgnoreCase(type)) {
				return dsType;
			}
		}

		return Unknown;
	}

	@Override
	public String toString() {
		// SAP_R3 shows as "SAP R/3", PowerConnect constants keep their enum name, and the rest
		// swap underscores for spaces, so Microsoft_SQL_Server becomes "Microsoft SQL Server".
		if (this.equals(SAP_R3)) {
			return "SAP R/3";
		} else if (this.sourceType == SourceTypeEnum.PowerConnectSourceTargetType) {
			return this.name();
		} else {
			return this.name().replaceAll("_", " ");
		}
	}

	/**
	 * Returns the shared set itself, so a change by one caller is seen by every other caller.
	 */
	public static Set<String> getNamedSet() {
		return namedSet;
	}

	/**
	 * Returns true for relational database types and for names that match
	 * no known type, and false otherwise.
	 */
	public static boolean isRelational(String dataSourceType) {
		DataSourceType source = null;
		// Matching is against toString(), so "microsoft sql server" matches, but
		// "Microsoft_SQL_Server" does not and is then reported relational by the null branch.
		for (DataSourceType ds : DataSourceType.values()) {
			if (ds.toString().equalsIgnoreCase(dataSourceType)) {
				source = ds;
				break;
			}
		}

		if (source == null) {
			// Unmatched names are treated as relational
			return true;
		}

		// Only the nine listed constants count as relational, and every other matched constant,
		// such as PWX_ORACLE or Flat_File, returns false.
		switch (source) {
		case Oracle:
		case Microsoft_SQL_Server:
		case Sybase:
		case DB2:
		case Teradata:
		case ODBC:
		case Informix:
		case Netezza:
		case Teradata_FastExport_Connection:
			return true;
		default: {
			return false;
		}
		}
	}

	/**
	 * Only Oracle, Microsoft SQL Server, Sybase and DB2 return true. The name must equal some
	 * constant's toString(), ignoring case. An unmatched or null name leaves source null, and the
	 * method then returns false.
	 */
	public static boolean canManageConstraints(String dataSourceType) {
		DataSourceType source = null;
		for (DataSourceType ds : DataSourceType.values()) {
			if (ds.toString().equalsIgnoreCase(dataSourceType)) {
				source = ds;
				break;
			}
		}

		if (source == null) {
			return false;
		}

		switch (source) {
		case Oracle:
		case Microsoft_SQL_Server:
		case Sybase:
		case DB2:
			return true;
		default: {
			return false;
		}
		}
	}

	/**
	 * Null for Unknown, which is declared with no kind.
	 */
	public SourceTypeEnum getSourceType() {
		return sourceType;
	}

}
