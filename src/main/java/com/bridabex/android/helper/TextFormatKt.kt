/*
 * Formats playback values and dates into text and fills Android TextViews with them, often hiding
 * the view when there is nothing to show. Durations go from seconds to localized minute and hour
 * strings, play positions go from milliseconds to clock strings, and dates go through shared,
 * lazily built SimpleDateFormat instances. HTML input is parsed with Html.fromHtml and has its
 * ImageSpan content removed. It is then either set on a view with a LinkTouchListener attached, or
 * flattened to one line of plain text.
 */
@file:JvmName("TextFormatKt")

package com.bridabex.android.helper

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView
import com.bridabex.android.R
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Only one integer digit is kept, so the output fits speeds from 0 to 9.9. For example, 1.0 gives
 * "1x" when minimize is true and "1.0x" otherwise, while 1.5 gives "1.5x" either way.
 */
fun formatPlaybackSpeed(speed: Float, minimize: Boolean): String {
    val formatter = NumberFormat.getNumberInstance()
    if (minimize) {
        formatter.minimumFractionDigits = 0
    } else {
        formatter.minimumFractionDigits = 1
    }
    formatter.maximumFractionDigits = 1
    formatter.maximumIntegerDigits = 1
    formatter.minimumIntegerDigits = 1
    return formatter.format(speed) + "x"
}

/**
 * A null view is ignored. Empty or null text sets GONE, so the view gives up its layout space,
 * unlike the INVISIBLE variant below.
 */
fun setTextOrHide(view: TextView?, text: String?) {
    when {
        view == null -> return
        TextUtils.isEmpty(text) -> view.visibility = View.GONE
        else -> {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }
}

/**
 * Empty text sets INVISIBLE, so the hidden view still takes its place in the layout.
 */
fun TextView?.setTextOrHideInvisible(text: String?) {
    val view = this ?: return
    when {
        TextUtils.isEmpty(text) -> view.visibility = View.INVISIBLE
        else -> {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }
}

/**
 * Seconds are cut to whole minutes first. 30 s rounds up to the one-minute string, 7200 s gives
 * 120 minutes and the hour-only string, and 5400 s gives 90 minutes, which becomes 1 hour and 30
 * minutes.
 */
fun formatDuration(textView: TextView, durationSeconds: Long) {
    if (durationSeconds == 0L) {
        textView.visibility = View.GONE
    } else {
        val minutesInHour = 60L
        // The constant is 60 either way, so it also works as seconds per minute here.
        val durationMinutes = durationSeconds / minutesInHour
        val formattedDuration = when {
            durationMinutes == 0L ->
                textView.context.getString(R.string.duration_min_only, 1L)
            durationMinutes < minutesInHour ->
                textView.context.getString(R.string.duration_min_only, durationMinutes)
            durationMinutes % minutesInHour == 0L ->
                textView.context.getString(R.string.duration_hour_only,
                    durationMinutes / minutesInHour)
            else -> {
                val hours = durationMinutes / minutesInHour
                val minutes = durationMinutes - hours * minutesInHour
                textView.context.getString(R.string.duration_hour_and_min,
                    hours, minutes)
            }
        }
        textView.text = formattedDuration
        textView.visibility = View.VISIBLE
    }
}

/**
 * Uses the same minute and hour rules as formatDuration on duration minus progress, then wraps the
 * result in the remaining string. Unlike formatDuration, under a minute left shows 0 minutes
 * rather than 1.
 */
fun formatDurationRemaining(textView: TextView, durationSeconds: Long, progress: Long) {
    val durationRemaining = durationSeconds - progress
    if (durationRemaining == 0L) {
        textView.visibility = View.GONE
    } else {
        val minutesInHour = 60L
        val durationMinutes = durationRemaining / minutesInHour
        val formattedDuration = when {
            durationMinutes < minutesInHour ->
                textView.context.getString(R.string.duration_min_only, durationMinutes)
            durationMinutes % minutesInHour == 0L ->
                textView.context.getString(R.string.duration_hour_only,
                    durationMinutes / minutesInHour)
            else -> {
                val hours = durationMinutes / minutesInHour
                val minutes = durationMinutes - hours * minutesInHour
                textView.context.getString(R.string.duration_hour_and_min,
                    hours, minutes)
            }
        }
        textView.text = textView.context.getString(R.string.remaining, formattedDuration)
        textView.visibility = View.VISIBLE
    }
}

// Picks the clock format from the length of the given time itself.
fun formatPlayTime(timeMS: Long): String {
    // Negative input is clamped for the field values. A negative timeMS also fails every
    // threshold, so it prints "0:00".
    val time = Math.max(timeMS, 0L)
    return when {
        // 36000000 ms is ten hours, so the hour field gets two digits. 3725000 ms falls to the
        // next branch and prints "1:02:05".
        timeMS >= 36000000 -> String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(time),
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
        timeMS >= 3600000 -> String.format("%01d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(timeMS),
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
        timeMS >= 600000 -> String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
        else -> String.format("%01d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
    }
}

// Picks the clock format from the total duration, so that all positions share one layout.
fun formatPlayTime(timeMS: Long, duration: Long): String {
    // A position of 65000 ms inside a two-hour duration prints "0:01:05", matching the width of
    // the end time.
    val time = Math.max(timeMS, 0L)
    return when {
        duration >= 36000000 -> String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(time),
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
        duration >= 3600000 -> String.format("%01d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(timeMS),
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
        duration >= 600000 -> String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
        else -> String.format("%01d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1))
    }
}

fun formatPublishDateWithYear(textView: TextView, published: Long) {
    val date = Date(published)
    val formattedTime = DATE_FORMAT.format(date)
    textView.text = formattedTime
}

fun formatShortPublishDateWithYear(textView: TextView, time: Long) {
    val date = Date(time)
    textView.text = shortWithYearPublishDateFormat.format(date)
}

/**
 * The template must hold one placeholder, which receives the DATE_FORMAT output.
 */
fun formatPublishDateWithYear(textView: TextView, published: Long, template: String) {
    val dateToFormat = Date(published)
    val date = DATE_FORMAT.format(dateToFormat)
    textView.text = String.format(template, date)
}

fun formatOrdinalPublishDate(textView: TextView, time: Long) {
    val date = Date(time)
    val dateFormat = publishDateFormat.format(date)
    // publishDateFormat yields text like "March 21", so token 1 is the day number. Day 21 gives
    // "March 21st", and day 12 gives "March 12th".
    val day = dateFormat.split(" ")[1].toInt()
    val lastDigit = day % 10

    // English ordinal suffix; 11th to 13th are exceptions to the last-digit rule
    val ordinal = if (day >= 11 && day <= 13) {
        "th"
    } else {
        when (lastDigit) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
    textView.text = "$dateFormat$ordinal"
}

/**
 * Null or empty text leaves the view's current text and visibility untouched.
 */
fun TextView?.safeSetTextHtml(text: String?) {
    if (this == null || TextUtils.isEmpty(text)) {
        return
    }
    setTextHtmlImpl(text)
}

/**
 * Unlike safeSetTextHtml, empty text hides the view with GONE instead of leaving the old content.
 */
fun TextView?.safeSetTextHtmlOrHide(text: String?) {
    val view = this ?: return
    if (!TextUtils.isEmpty(text)) {
        view.visibility = View.VISIBLE
        view.setTextHtmlImpl(text)
    } else {
        view.visibility = View.GONE
    }
}

/**
 * matches() requires the whole sequence to be a URL, so text that only contains a URL returns
 * false.
 */
fun CharSequence?.isValidUrl(): Boolean {
    return if (this == null) {
        false
    } else {
        Patterns.WEB_URL.matcher(this).matches()
    }
}

/**
 * Same check as the CharSequence overload; Kotlin picks this one for String receivers.
 */
fun String?.isValidUrl(): Boolean {
    return if (this == null) {
        false
    } else {
        Patterns.WEB_URL.matcher(this).matches()
    }
}

/**
 * Whitespace-only input clears the text without touching the touch listener, so a listener set by
 * an earlier call stays in place.
 */
private fun TextView?.setTextHtmlImpl(htmlSource: String?) {

    val _view = this ?: return
    val _text = when {
        htmlSource == null -> ""
        htmlSource.trim { it <= ' ' }.isEmpty() -> ""
        else -> {
            val spannedText = Html.fromHtml(
                htmlSource.replace("\n", " ").trim { it <= ' ' })
            removeImageSpanObjects(spannedText)
            val clickableSpannableStringBuilder = SpannableStringBuilder(spannedText)
            val linkTouchListener = LinkTouchListener(clickableSpannableStringBuilder)

            // The listener gets the same builder that becomes the view text.
            _view.setOnTouchListener(linkTouchListener)
            clickableSpannableStringBuilder
        }
    }

    _view.text = _text
}

/**
 * Mutates the builder in place, so callers rely on that side effect rather than on the return
 * value.
 */
private fun removeImageSpanObjects(spanned: Spanned): Spanned {
    val sb = spanned as SpannableStringBuilder
    // Spans are collected once. Each ImageSpan's bounds are read at delete time, so earlier
    // deletions do not leave later offsets stale.
    val spannedObjects = sb.getSpans(
        0,
        sb.length,
        Any::class.java
    )

    for (spannedObject in spannedObjects) {
        if (spannedObject is ImageSpan) {
            val imageSpan = spannedObject as ImageSpan
            val start = spanned.getSpanStart(imageSpan)
            val end = sb.getSpanEnd(imageSpan)
            // Deleting the range removes the placeholder character the image occupied, not just
            // the span.
            sb.replace(start, end, "")
        }
    }

    return spanned
}

/**
 * Null and whitespace-only input both return an empty string.
 */
fun getTextFromHtml(htmlSource: String?): String? {
    if (htmlSource != null) {
        if (htmlSource.trim { it <= ' ' }.isEmpty()) {
            return ""
        }
        val textSpan = Html.fromHtml(htmlSource)
        removeImageSpanObjects(textSpan)

        // Newlines are replaced after parsing here, so breaks from HTML tags also become spaces
        // and the result is one line.
        return textSpan.toString().replace("\n", " ").trim { it <= ' ' }
    }

    return ""
}

/**
 * One shared instance is reused by every call. The day must stay the second space-separated token
 * for formatOrdinalPublishDate.
 */
private val publishDateFormat: SimpleDateFormat by lazy {
    SimpleDateFormat("MMMM d")
}

private val shortPublishDateFormat: SimpleDateFormat by lazy {
    // Gives an abbreviated month and day, such as "Mar 5".
    SimpleDateFormat("MMM d")
}

private val shortWithYearPublishDateFormat: SimpleDateFormat by lazy {
    // Adds the four-digit year to the short form, for example "Mar 5, 2020".
    SimpleDateFormat("MMM d, yyyy")
}
