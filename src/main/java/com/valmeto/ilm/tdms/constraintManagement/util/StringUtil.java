/*
 * Small string helpers for wrapping a value in a marker and joining items with ", ".
 */
package com.valmeto.ilm.tdms.constraintManagement.util;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class StringUtil {

    /**
     * Wraps only when the value neither starts nor ends with the wrapper. With a quote as wrapper,
     * "abc" gives "\"abc\"", while "\"abc" is returned unchanged, and null stays null.
     */
    public static String surroundWith(String value, String wrapper)
    {
        String retVal = value;

        if(value != null && 
            !value.startsWith(wrapper) &&
            !value.endsWith(wrapper))
        {
            retVal = wrapper + value + wrapper;
        }

        return retVal;
    }

    public static String surroundStringWithQuotes(String value)
    {
        String quotes = "\"";
        return surroundWith(value, quotes);
    }

    /**
     * Puts ", " before every item except the first, so [a, b] gives "a, b" and an empty list gives
     * the empty string.
     */
    public static  String getCommaSeparatedString(List<String> values)
    {
        String retVal = "";
        boolean firstFlag = true;
        for(String value: values)
        {
            if(!firstFlag)
            {
                retVal += ", ";
            }
            retVal += value;
            firstFlag = false;
        }

        return retVal;
    }

    public static  String getCommaSeparatedString(Set<String> values)
    {
        String retVal = "";
        boolean firstFlag = true;
        for(String value: values)
        {
            if(!firstFlag)
            {
                retVal += ", ";
            }
            retVal += value;
            firstFlag = false;
        }

        return retVal;
    }

    /**
     * Items are appended through string concatenation, so each uses its toString and a null item
     * becomes "null". The List and Set overloads are chosen first for arguments of those static
     * types.
     */
    public static  String getCommaSeparatedString(Collection values)
    {
        String retVal = "";
        boolean firstFlag = true;
        for(Object value: values)
        {
            if(!firstFlag)
            {
                retVal += ", ";
            }
            retVal += value;
            firstFlag = false;
        }

        return retVal;
    }
}
