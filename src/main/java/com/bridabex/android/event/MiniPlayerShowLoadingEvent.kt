/*
 * A data class over one loading flag, so equality and hashCode follow that flag.
 */
package com.bridabex.android.event

data class MiniPlayerShowLoadingEvent(val loading: Boolean)
