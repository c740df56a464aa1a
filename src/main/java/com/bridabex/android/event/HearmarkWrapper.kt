/*
 * Holds a non-null Hearmark in a read-only property.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Hearmark

class HearmarkWrapper(val hearmark: Hearmark)
