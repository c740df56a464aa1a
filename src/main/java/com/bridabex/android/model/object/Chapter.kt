package com.bridabex.android.model.`object`

/**
 * A chapter of an episode (ID3 CHAP frame), times in milliseconds; ChapterParser stores lists of them as JSON.
 */
data class Chapter(val startTime: Long, val endTime: Long, val title: String?, val artist: String?)
