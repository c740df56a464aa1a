/*
 * Wraps one non-null sourceUrl string that cannot be reassigned.
 */
package com.bridabex.android.event

class SourceUrlHolder(val sourceUrl: String)
