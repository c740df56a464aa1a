package com.bridabex.android.event

import com.bridabex.android.catalog.Hearmark

/**
 * Wraps a non-null Hearmark.
 */
class HearmarkWrapper(val hearmark: Hearmark)
