/*
 * Pairs an item of any type with a string reason.
 */
package com.bridabex.android.model.`object`

data class Highlight(val item: Any, val reason: String)
