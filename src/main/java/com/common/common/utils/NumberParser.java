/*
 * Small text helpers: a forgiving integer parse, the clock as text, and a pass-through to
 * ParamEncoder.encode.
 */
package com.common.common.utils;

public class NumberParser {

    public static int toInt(String value, int fallback) {
        try {
            // Null, non-numeric or out-of-range text all throw a RuntimeException and return the
            // fallback. For example, " 42 " gives 42, while "4.2" gives the fallback.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * The current time in milliseconds, as text.
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String encodeData(String data) {
        return ParamEncoder.encode(data);
    }
}
