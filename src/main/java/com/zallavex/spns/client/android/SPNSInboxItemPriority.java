/*
 * Maps priority strings to enum constants: parse compares each constant's value with
 * case-sensitive equals, so "high" gives HIGH, while "HIGH", null or an unknown string gives
 * DEFAULT.
 */
package com.zallavex.spns.client.android;

public enum SPNSInboxItemPriority {
    LOW("low"),
    DEFAULT("default"),
    HIGH("high");

    private String value;

    SPNSInboxItemPriority(String value) {
        this.value = value;
    }

    public static SPNSInboxItemPriority parse(String value) {
        SPNSInboxItemPriority[] priorities = values();
        int length = priorities.length;

        for(int i = 0; i < length; ++i)
        {
            SPNSInboxItemPriority priority = priorities[i];
            if (priority.value.equals(value)) {
                return priority;
            }
        }

        return DEFAULT;
    }
}
