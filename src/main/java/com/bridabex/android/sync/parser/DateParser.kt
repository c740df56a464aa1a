package com.bridabex.android.sync.parser

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads feed dates: RFC 822 (with or without the day name or seconds, numeric or named zones, two-digit years) and
 * ISO 8601. parse gives epoch milliseconds, or -1 when no pattern reads the whole text.
 */
class DateParser {
    private val formats = arrayOf("EEE, d MMM yy HH:mm:ss Z", "EEE, d MMM yy HH:mm:ss z", "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z", "EEE, d MMM yy HH:mm Z",
            "EEE, d MMM yy HH:mm z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd").map { pattern ->
        SimpleDateFormat(pattern, Locale.US).apply {
            isLenient = false
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    fun parse(text: String?): Long {
        val date = text?.trim()?.replace(Regex("\\s+"), " ") ?: return -1
        for (format in formats) {
            val position = ParsePosition(0)
            val parsed = synchronized(format) { format.parse(date, position) }
            if (parsed != null && position.index == date.length) return parsed.time
        }
        return -1
    }
}
