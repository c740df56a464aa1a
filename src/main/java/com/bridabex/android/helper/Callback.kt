/*
 * Single-method functional interface for a parameterless action with no result.
 */
package com.bridabex.android.helper

fun interface Callback {
    fun run()
}
