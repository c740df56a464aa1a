/*
 * Wraps one read-only Boolean named enabled, with no other state.
 */
package com.bridabex.android.event

class EnabledFlag(val enabled: Boolean)
