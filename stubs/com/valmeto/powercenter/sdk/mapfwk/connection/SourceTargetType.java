/*
 * Stand-in for the outside mapping SDK's SourceTargetType: a small working replacement,
 * written from the project's callers. Database / connection kinds of sources and targets;
 * toString() gives the display form ("Flat File", "Microsoft SQL Server", "SAP R/3").
 */
package com.valmeto.powercenter.sdk.mapfwk.connection;

public enum SourceTargetType {
	Flat_File, Oracle, Microsoft_SQL_Server, Sybase, DB2, Teradata, ODBC, Informix, Netezza,
	SAP_R3, SAS, VSAM, FTP, SAPTableWriter, Teradata_PT_Connection, Teradata_FastExport_Connection,
	Teradata_FastLoad_External_Loader, Teradata_Mload_External_Loader, Unknown;

	@Override
	public String toString() {
		if (this == SAP_R3)
			return "SAP R/3";
		return name().replace('_', ' ');
	}

	/** Maps a display form or a constant name (case ignored) to its constant; Unknown if none. */
	public static SourceTargetType getLiteralFromStr(String str) {
		if (str == null)
			return Unknown;
		for (SourceTargetType t : values()) {
			if (t.toString().equalsIgnoreCase(str.trim()) || t.name().equalsIgnoreCase(str.trim()))
				return t;
		}
		return Unknown;
	}

	/** True for the relational databases (reached through a relational connection). */
	public static boolean isRelationalDBtype(SourceTargetType type) {
		if (type == null)
			return false;
		switch (type) {
		case Oracle:
		case Microsoft_SQL_Server:
		case Sybase:
		case DB2:
		case Teradata:
		case ODBC:
		case Informix:
		case Netezza:
			return true;
		default:
			return false;
		}
	}
}
