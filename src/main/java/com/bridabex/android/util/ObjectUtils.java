/*
 * Null-safe equality: same reference, both null included, or a.equals(b).
 */
package com.bridabex.android.util;

public class ObjectUtils {
    public static boolean objectsEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
