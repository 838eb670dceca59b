/*
 * Maps a native column type to a form the mapping generator supports and returns it in a
 * NativeQualifiedType that also carries the source, precision and scale. The four-argument method
 * rewrites type names per source and then passes the result to updateDataTypeForHighPrecisions.
 * For numeric types, that method calls enableHighPrecisions, which may set the high-precision flag
 * or replace the type with the source's string type. The three-argument overload applies only the
 * number rules with DataSourceType.Unknown and skips the high-precision step. Only the returned
 * object is changed.
 */
package com.valmeto.ilm.tdms.mapgen.xml.tasks;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.NativeQualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public class DataTypeConverter {

    /**
     * Precision and scale are numeric strings; when they are non-blank and not integers,
     * Integer.parseInt throws NumberFormatException.
     */
    public static NativeQualifiedType getConvertedDataType(DataSourceType dataSourceType, String dataType, String precision, String scale){
        NativeQualifiedType nativeQualifiedType = new NativeQualifiedType(dataSourceType, dataType, precision, scale);
        switch(dataSourceType){
            case Oracle :
                // Number becomes number(p,s) only when both precision and scale are given and the
                // precision exceeds the normal limit or the scale is positive; for example,
                // precision "10" and scale "2" qualifies because of the scale.
                if(dataType.equalsIgnoreCase("number") && precision!=null && precision.trim().length()>0
                        && scale!=null && scale.trim().length()>0
                        && (Integer.parseInt(precision.trim())>MapgenGlobalConstants.PC_SUPPORTED_NORMAL_PRECISION || Integer.parseInt(scale.trim())>0)){
                    nativeQualifiedType.setDataType("number(p,s)");
                } else if(dataType.toLowerCase().matches("interval year\\([0-9]+\\) to month") ||
                  dataType.toLowerCase().matches("timestamp with time zone") ||
                  dataType.toLowerCase().matches("interval day\\([0-9]+\\) to second\\([0-9]+\\)") ||
                  dataType.toLowerCase().matches("timestamp with local time zone") ||
                  dataType.toLowerCase().matches("rowid") ||
                  dataType.toLowerCase().matches("urowid")){
                    nativeQualifiedType.setDataType("varchar2");
                } else if (dataType.equalsIgnoreCase("bfile")){
                    nativeQualifiedType.setDataType("long raw");
                } else if (dataType.equalsIgnoreCase("float")){
                    nativeQualifiedType.setDataType("number");
                }
                                
                // This tests the original dataType argument, so a precision of "0" is replaced
                // with "15" even when the type was just rewritten to number(p,s).
                if(dataType.equalsIgnoreCase("number") && precision!=null && precision.trim().length()>0 && 
                        Integer.parseInt(precision.trim())== 0){
                    nativeQualifiedType.setPrecision("15");
                }
                break;
            case Microsoft_SQL_Server :
            case Sybase :
                if(dataType.equalsIgnoreCase("DATE")){
                    nativeQualifiedType.setDataType("datetime");
                }else if(dataType.equalsIgnoreCase("TIME")){
                    nativeQualifiedType.setDataType("datetime");
                }else if(dataType.equalsIgnoreCase("VARCHAR(MAX)") || (dataType.equalsIgnoreCase("VARCHAR") && precision!=null && precision.trim().length()>0 && Integer.parseInt(precision.trim())==0)){
                    nativeQualifiedType.setDataType("text");
                    nativeQualifiedType.setPrecision("4000");
                }
                break;
            case DB2 :
                // REAL and DOUBLE become decimal, which the high-precision step then treats as
                // numeric.
                if(dataType.equalsIgnoreCase("REAL") || dataType.equalsIgnoreCase("DOUBLE")){
                    nativeQualifiedType.setDataType("decimal");
                }
                break;
            default : break;
        }
        // This runs after the rewrites, so it sees the new names; an Oracle float, now number, is
        // checked for high precision.
        updateDataTypeForHighPrecisions(nativeQualifiedType);
        return nativeQualifiedType;
    }

    /**
     * Incase dataSourceType cannot be determined from type of XMLConnection
     */
    public static NativeQualifiedType getConvertedDataType(String dataType, String precision, String scale) {
        NativeQualifiedType nativeQualifiedType = new NativeQualifiedType(DataSourceType.Unknown, dataType,
                precision, scale);
        // These are the same two number rules as in the Oracle branch, with the same parse
        // exceptions for non-integer input.
        if (dataType.equalsIgnoreCase("number") && precision != null && precision.trim().length() > 0
                && scale != null && scale.trim().length() > 0
                && (Integer.parseInt(precision.trim()) > MapgenGlobalConstants.PC_SUPPORTED_NORMAL_PRECISION || Integer.parseInt(scale.trim()) > 0)) {
            nativeQualifiedType.setDataType("number(p,s)");
        }

        if (dataType.equalsIgnoreCase("number") && precision != null && precision.trim().length() > 0 
                && Integer.parseInt(precision.trim()) == 0) {
            nativeQualifiedType.setPrecision("15");
        }

        return nativeQualifiedType;
    }

    /**
     * Enables high precision handling for numeric types of the given data source
     * @param nativeQT
     */
    private static void updateDataTypeForHighPrecisions(NativeQualifiedType nativeQT) {
        // Each case lists the numeric type names that may need more than normal precision. DB2 has
        // no real entry, because the Oracle-free DB2 branch above already turned REAL into
        // decimal.
        switch (nativeQT.getDataSource()) {
            case Flat_File:
                if (nativeQT.getDataType().equalsIgnoreCase("number")) {
                    enableHighPrecisions(nativeQT);
                }
                break;
            case Oracle:
                if (nativeQT.getDataType().equalsIgnoreCase("number")
                        || nativeQT.getDataType().equalsIgnoreCase("number(p,s)")) {
                    enableHighPrecisions(nativeQT);
                }
                break;
            case Microsoft_SQL_Server:
            case Sybase:
                if ((nativeQT.getDataType().equalsIgnoreCase("decimal"))
                        || (nativeQT.getDataType().equalsIgnoreCase("float"))
                        || (nativeQT.getDataType().equalsIgnoreCase("numeric"))
                        || (nativeQT.getDataType().equalsIgnoreCase("real"))) {
                    enableHighPrecisions(nativeQT);
                }
                break;
            case DB2:
                if ((nativeQT.getDataType().equalsIgnoreCase("decimal"))
                        || (nativeQT.getDataType().equalsIgnoreCase("float"))
                        || (nativeQT.getDataType().equalsIgnoreCase("numeric"))) {
                    enableHighPrecisions(nativeQT);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Marks nativeQT as needing high precision if precision is above 15; above 28 it is
     * also changed to the native string type with precision 255 and scale 0
     * @param nativeQT
     * @return nativeQT
     */
    private static NativeQualifiedType enableHighPrecisions(NativeQualifiedType nativeQT) {
        // A null or blank precision leaves the type untouched; a non-integer precision throws
        // NumberFormatException.
        if (nativeQT.getPrecision() != null && !nativeQT.getPrecision().trim().isEmpty()) {
            int precision = Integer.valueOf(nativeQT.getPrecision().trim());
            if (precision > MapgenGlobalConstants.PC_SUPPORTED_NORMAL_PRECISION) {
                // A type above the high limit is both turned into a string and flagged, because
                // the flag is set whether or not the type was replaced; the return value is
                // ignored by its caller.
                if (precision > MapgenGlobalConstants.PC_SUPPORTED_HIGH_PRECISION) {
                    nativeQT.setDataType(PowerCenterUtils.getNativeType(nativeQT.getDataSource(), Type.STRING));
                    nativeQT.setPrecision("255");
                    nativeQT.setScale("0");
                }
                nativeQT.setNeedHighPrecision(true);
            }

        }
        return nativeQT;
    }

    public static void main(String[] args) {
        // Checks a sample interval name against the Oracle interval pattern; this prints true.
        System.out.println("interval year(122) to month".toLowerCase().matches("interval year\\([0-9]+\\) to month"));
    }
}
