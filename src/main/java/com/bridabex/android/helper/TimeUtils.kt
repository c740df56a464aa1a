package com.bridabex.android.helper

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object TimeUtils {

@JvmStatic val hourMillis = 60 * 60 * 1000L
private val dayMillis = 24 * hourMillis
private val weekMillis = 7 * dayMillis
// average length of a month
val monthMillis = dayMillis * 365 / 12

val monthStartMillis: Long get() {
    val now = Date(System.currentTimeMillis())
    val nowCal = Calendar.getInstance()
    nowCal.time = now
    nowCal.timeZone = TimeZone.getTimeZone("UTC")

    // Day of month comes from UTC, like today's start. On the 5th this steps back 4 whole days from
    // today's UTC start.
    return getTodayStartMillis() - (dayMillis * (nowCal[Calendar.DAY_OF_MONTH] - 1))
}

// start of the current day, counted in UTC
fun getTodayStartMillis(): Long {
    val currentTime = System.currentTimeMillis()
    // Epoch millis count whole UTC days with no leap seconds, so the remainder is the time since
    // UTC midnight.
    return currentTime - currentTime % dayMillis
}

fun getWeekMillis(): Long {
    return weekMillis
}

fun getYesterdayStartMillis(): Long {
    return getTodayStartMillis() - dayMillis
}

// sets hour, minute and second to zero; the millisecond field is left as it is
fun clearTimeOfDay(cal: Calendar) {
    cal.set(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH),
        0,
        0,
        0
    )
}
}
