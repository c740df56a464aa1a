/*
 * Joins strings with commas, so ["a","b"] gives "a,b" and an empty list gives "".
 */
package com.bridabex.android.util

fun List<String>.joinWithComma(): String {
    val stringBuilder = StringBuilder()
    for (item in this) {
        stringBuilder.append(item).append(",")
    }
    return stringBuilder.toString().removeSuffix(",")
}
