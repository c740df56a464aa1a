/*
 * Holds a time value and an enabled flag, both of which can be reassigned after creation.
 */
package com.bridabex.android.event

class TimedFlag(var time: Long, var enabled: Boolean)
