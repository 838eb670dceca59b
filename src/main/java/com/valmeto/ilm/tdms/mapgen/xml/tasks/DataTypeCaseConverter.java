/*
 * Normalizes the letter case of a native data type name for a given data source. Flat files and
 * the listed relational and Teradata sources get the whole name in lowercase. Informix and SAS get
 * a fixed mixed-case spelling when the name matches one of their known types, ignoring case. Any
 * other name or source is returned as passed in. For example, Oracle "VARCHAR2" gives "varchar2",
 * Informix "nvarchar" gives "NVarchar", and Informix "lvarchar" is returned unchanged.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public class DataTypeCaseConverter {

    /**
     * dataSourceType must be non-null, because the switch on it throws NullPointerException on
     * null; dataType must be non-null for every source that has a case here.
     */
    public static String getCaseSensitiveDataType(DataSourceType dataSourceType, String dataType){
        switch(dataSourceType){
            case Flat_File :
            case Oracle :
            case Microsoft_SQL_Server:
            case Sybase :
            case DB2:
            case Teradata:
            case ODBC:
            case Teradata_PT_Connection:
            case Teradata_FastExport_Connection:
            case Teradata_FastLoad_External_Loader:
            case Teradata_Mload_External_Loader:
                // These sources all collapse to lowercase, so "Number" and "NUMBER" both become
                // "number".
                return dataType.toLowerCase();
            case Informix:
                // Comparison ignores case but the returned spelling is fixed, so "DATETIME YEAR TO
                // FRACTION" becomes "Datetime year to fraction"; an unmatched name breaks out and
                // is returned as given.
                if (dataType.equalsIgnoreCase("Byte")) return "Byte";
                else if (dataType.equalsIgnoreCase("Char")) return "Char";
                else if (dataType.equalsIgnoreCase("Date")) return "Date";
                else if (dataType.equalsIgnoreCase("Datetime year to fraction")) return "Datetime year to fraction";
                else if (dataType.equalsIgnoreCase("Decimal")) return "Decimal";
                else if (dataType.equalsIgnoreCase("Float")) return "Float";
                else if (dataType.equalsIgnoreCase("Int8")) return "Int8";
                else if (dataType.equalsIgnoreCase("Integer")) return "Integer";
                else if (dataType.equalsIgnoreCase("Money")) return "Money";
                else if (dataType.equalsIgnoreCase("NVarchar")) return "NVarchar";
                else if (dataType.equalsIgnoreCase("Serial")) return "Serial";
                else if (dataType.equalsIgnoreCase("SmallFloat")) return "SmallFloat";
                else if (dataType.equalsIgnoreCase("SmallInt")) return "SmallInt";
                else if (dataType.equalsIgnoreCase("Text")) return "Text";
                else if (dataType.equalsIgnoreCase("Varchar")) return "Varchar";
                else break;
            case SAS :
                // SAS accepts only these five names; "date" becomes "Date", while "char" falls to
                // the break and comes back as "char".
                if (dataType.equalsIgnoreCase("DateTime")) return "DateTime";
                else if (dataType.equalsIgnoreCase("Number")) return "Number";
                else if (dataType.equalsIgnoreCase("String")) return "String";
                else if (dataType.equalsIgnoreCase("Date")) return "Date";
                else if (dataType.equalsIgnoreCase("Time")) return "Time";
                else break;
            default :
                break;
        }
        // Reached only on a break, for unmatched Informix or SAS names and for sources with no
        // case; it may return null for those sources if dataType is null.
        return dataType;
    }
}
