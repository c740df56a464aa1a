/*
 * Holds one read-only Boolean loading flag and no other state.
 */
package com.bridabex.android.event

class LoadingState(val loading: Boolean)
