/*
 * Lazily created default-locale date and date-time formats, shared app-wide.
 */
package com.bridabex.android.helper

import java.text.DateFormat

val DATE_FORMAT by lazy { DateFormat.getDateInstance() }
val DATE_TIME_FORMAT by lazy { DateFormat.getDateTimeInstance() }
