/*
 * Wraps a single read-only Int count, exposed to Java as a field.
 */
package com.bridabex.android.event

class CountHolder(@JvmField val count: Int)
