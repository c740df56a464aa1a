package com.bridabex.android.ui.adapter

/**
 * Marker interface for adapters.
 */
interface Marker
