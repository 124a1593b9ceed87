/*
 * String checks shared by the utilities.
 */
package com.samsung.util;

public final class StringUtil {

    /**
     * @return true if the value is neither null nor empty.
     */
    public static final boolean hasData(String value) {
        return value != null && value.length() > 0;
    }
}
