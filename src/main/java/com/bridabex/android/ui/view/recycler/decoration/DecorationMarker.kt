package com.bridabex.android.ui.view.recycler.decoration

/**
 * Marker interface.
 */
interface DecorationMarker
