/*
 * Holds a single read-only enabled Boolean that is set once on construction.
 */
package com.bridabex.android.event

class EnabledState(val enabled: Boolean)
