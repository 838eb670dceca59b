/*
 * Enumerates database and connection subtypes, each pairing a Java constant with the readable
 * display string that getName returns. The enum is pure data: the constructor stores the string
 * and nothing else reads or changes it. No reverse lookup from display string to constant is
 * provided here.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

public enum DatabaseSubtype {

    DB2("DB2"),
    DB2_EE_EXTERNAL_LOADER("DB2 EE External Loader"),
    DB2_EEE_EXTERNAL_LOADER("DB2 EEE External Loader"),
    INFORMIX("Informix"),
    MICROSOFT_SQL_SERVER("Microsoft SQL Server"),
    ODBC("ODBC"),
    ORACLE("Oracle"),
    ORACLE_EXTERNAL_LOADER("Oracle External Loader"),
    PWX_DB2LUW("PWX DB2LUW"),
    PWXDB2I50S("PWX DB2i5OS"),
    PWX_DB2Z0S("PWX DB2zOS"),
    PWX_MSSQLSERVER("PWX MSSQLServer"),
    PWX_ORACLE("PWX Oracle"),
    PWX_SYBASE("PWX Sybase"),
    POWERCHANNEL_FOR_DB2("PowerChannel for DB2"),
    POWERCHANNEL_FOR_MSSQLSERVER("PowerChannel for MS SQL Server"),
    POWERCHANNEL_FOR_ODBC("PowerChannel for ODBC"),
    POWERCHANNEL_FOR_ORACLE("PowerChannel for Oracle"),
    SYBASE("Sybase"),
    SYBASE_IQ_EXTERNAL_LOADER("Sybase IQ External Loader"),
    TERADATA("Teradata"),
    TERADATA_DUAL_LOAD_CONNECTION("Teradata Dual Load Connection"),
    TERADATA_DUAL_LOAD_ODBC_CONNECTION("Teradata Dual Load ODBC Connection"),
    TERADATA_FASTLOAD_EXTERNAL_LOADER("Teradata FastLoad External Loader"),
    TERADATA_MLOAD_EXTERNAL_LOADER("Teradata Mload External Loader"),
    TERADATA_PT_CONNECTION("Teradata PT Connection"),
    TERADATA_PT_CONNECTION_DEPRECATED("Teradata PT Connection Deprecated"),
    TERADATA_TPUMP_EXTERNAL_LOADER("Teradata Tpump External Loader"),
    TERADATA_WAREHOUSE_BUILDER_EXTERNAL_LOADER("Teradata Warehouse Builder External Loader"),
    HP_NEOVIEW_JAVA_TRANSPORTER("HP NeoView Java Transporter"),
    NEOVIEW("NEOVIEW"),
    PWX_NRDB_LOOKUP("PWX NRDB Lookup"),
    NETEZZA("Netezza"),
    PWX_NRDB_BATCH("PWX NRDB Batch"),
    SALESFORCE_CONNECTION("Salesforce connection");
    /**
     * Set only by the constructor. The constant's own name() keeps the underscore form, so the two
     * strings must not be confused.
     */
    private String name;

    private DatabaseSubtype(String name) {
        this.name = name;
    }

    /**
     * For example, TERADATA_PT_CONNECTION returns "Teradata PT Connection", with spaces and mixed
     * case.
     */
    public String getName() {
        return name;
    }
}
