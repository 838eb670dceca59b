/*
 * Holds six rule priorities numbered 0 to 5 and turns an int into its priority by scanning them in
 * order.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

/**
 * Enum to assign priorities to various rules. Unknown priority numbers map to
 * PRIORITY_5.
 * 
 * 
 */
public enum RulePriorityEnum {
    PRIORITY_0(0), PRIORITY_1(1), PRIORITY_2(2), PRIORITY_3(3), PRIORITY_4(4), PRIORITY_5(5);

    private int priorityValue;

    private RulePriorityEnum(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return priorityValue;
    }

    public static RulePriorityEnum getEnumForNumber(int priority) {
        for (RulePriorityEnum e : values()) {
            if (e.getPriorityValue() == priority) {
                return e;
            }
        }
        // Any other number, such as 7 or -1, falls back to PRIORITY_5.
        return PRIORITY_5;
    }
}
