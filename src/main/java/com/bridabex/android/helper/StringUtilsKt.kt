/*
 * Holds string helpers. The MD5 and SHA-1 helpers share one digest routine that hex-encodes the
 * UTF-8 bytes. Other helpers cut to a length, compare nullable strings, build an HTML anchor, and
 * bold the first case-insensitive match of a trimmed term. hashGuid chains sha1Hash into truncate.
 */
@file:JvmName("StringUtilsKt")

package com.bridabex.android.helper

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import timber.log.Timber
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

fun md5Hash(input: String): String = digest(input, "MD5")

fun sha1Hash(input: String): String = digest(input, "SHA-1")

/**
 * A maxLength below 1 returns the input unchanged; otherwise "abcdef" with 3 gives "abc", and a
 * limit past the length keeps the whole string.
 */
fun truncate(input: String, maxLength: Int): String = input.let {
    if (maxLength < 1) {
        it
    } else {
        it.substring(0, minOf(it.length, maxLength))
    }
}

fun safeEquals(first: String?, second: String?): Boolean = if (first == null) second == null else first == second

/**
 * Keeps only the text before the first occurrence of clickableSegment, then the anchor: "Read our
 * terms here" with segment "terms" gives "Read our <a href=...>terms</a>".
 */
fun makeLink(readableString: String, linkUrl: String, clickableSegment: String) =
        readableString.substring(0, readableString.indexOf(clickableSegment)) + "<a href=\"$linkUrl\">$clickableSegment</a>"

fun highlightText(text: String, textToBold: String): SpannableStringBuilder {
    val builder = SpannableStringBuilder()

    // ignore leading/trailing whitespace
    if (textToBold.isNotEmpty()) {
        var startIndex = 0
        var endIndex = textToBold.length - 1
        var foundFirstLetter = false
        // Walks inward from both ends, treating any char at or below a space as whitespace: "  cat
        // " ends with startIndex 2 and endIndex 4, giving "cat". An all-blank term pushes
        // startIndex past endIndex and yields an empty string.
        do {
            val currentChar: Char
            if (!foundFirstLetter) {
                currentChar = textToBold[startIndex]
            } else {
                currentChar = textToBold[endIndex]
            }
            val isWhiteSpace = currentChar <= ' '
            if (foundFirstLetter) {
                if (!isWhiteSpace) break
                endIndex--
            } else {
                if (isWhiteSpace) {
                    startIndex++
                } else {
                    foundFirstLetter = true
                }
            }
        } while (startIndex <= endIndex)

        val trimmedBoldText = textToBold.subSequence(startIndex, endIndex + 1).toString()

        if (trimmedBoldText != "") {
            // Matching lowercases both sides with Locale.US, and the span goes on the original
            // text at the found indices. For "Hello World" with "world" the bold range is 6 to 11.
            val firstBoldedIndex = text.lowercase(Locale.US).indexOf(trimmedBoldText.lowercase(Locale.US))
            val lastBoldedIndex = firstBoldedIndex + trimmedBoldText.lowercase(Locale.US).length
            if (firstBoldedIndex >= 0 && lastBoldedIndex >= 0) {
                if (firstBoldedIndex >= 0 && lastBoldedIndex >= 0) {
                    builder.append(text)
                    builder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            firstBoldedIndex,
                            lastBoldedIndex,
                            0)
                }
                return builder
            }
        }
    }

    // Reached for an empty or blank term or when there is no match: the text is returned with no
    // span.
    return builder.append(text)
}

private fun digest(input: String, digestName: String): String {
    try {
        val md = MessageDigest.getInstance(digestName)
        val messageDigest = md.digest(input.toByteArray(Charset.forName("UTF-8")))

        val hexString = StringBuilder()
        // Each byte is masked to 0..255 and written as two lowercase hex digits, so MD5 yields 32
        // characters and SHA-1 yields 40.
        for (i in messageDigest.indices) {
            hexString.append(String.format("%02x", 0xFF and messageDigest[i].toInt()))
        }

        return hexString.toString()
    } catch (e: Exception) {
        Timber.e(e, "Error in hash")
    }

    // If the algorithm lookup or encoding throws, the error is logged and the unhashed input comes
    // back instead of a digest.
    return input
}

/**
 * Computes a special "hashed" GUID for the given one, cut to [maxLength] characters when [maxLength] is at least 1.
 *
 * @param guid the GUID to compute a `hashGuid` from.
 * @return the hashed GUID corresponding to the given one.
 */
fun hashGuid(guid: String, maxLength: Int): String = truncate("s1!" + sha1Hash(guid), maxLength)
