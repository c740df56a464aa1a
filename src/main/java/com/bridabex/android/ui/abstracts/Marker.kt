package com.bridabex.android.ui.abstracts

/**
 * Marker interface for fragments.
 */
interface Marker
