/*
 * Turns ID3 chapter frames from ExoPlayer metadata into Chapter objects and converts chapter lists
 * to and from JSON with Gson. parse replaces chapterList on every call and returns that same list
 * object, so the field always holds the latest parse result. serializeChapters and
 * deserializeChapters are independent of parse and of each other.
 */
package com.bridabex.android.playback.player

import android.util.Log
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.ChapterFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bridabex.android.model.`object`.Chapter

class ChapterParser {
    private val tag: String = "chapter_parser"
    private var chapterList :ArrayList<Chapter>? = null

    fun parse( entries:Metadata):ArrayList<Chapter> {

        chapterList = ArrayList<Chapter>()

        // Entries that are not ID3 frames are skipped; ID3 frames other than ChapterFrame are
        // logged but add nothing.
        for (i in 0 until entries.length()) {
            val entry = entries[i]
            if (entry is Id3Frame) {
                Log.d(tag, "is ID3 Frame " + entry.id)

                if (entry is ChapterFrame) {
                    val startChapter = entry.startTimeMs
                    val endChapter = entry.endTimeMs

                    var title: String? = null
                    var artist: String? = null

                    // TIT2 sets the title and TIT3 sets the value stored as artist. If a subframe
                    // repeats, the last one wins, and a missing one leaves the field null.
                    for (j in 0 until entry.subFrameCount) {
                        val subFrame:Id3Frame = entry.getSubFrame(j)
                        if (subFrame is TextInformationFrame) {
                            if (subFrame.id == "TIT2")
                                title = subFrame.value
                            else if (subFrame.id == "TIT3") {
                                artist = subFrame.value
                            }
                        }
                    }

                    // Start and end times in milliseconds are widened to Long.
                    chapterList!!.add(Chapter(startChapter.toLong(), endChapter.toLong(), title, artist))
                    Log.d(tag, "is a Chapter " + entry.id)
                }
            }
        }
        return chapterList!!
    }

    fun serializeChapters(chapters: ArrayList<Chapter>):String {
        val gson = Gson()
        return  gson.toJson(chapters)
    }

    /**
     * A null string returns an empty list. Malformed JSON makes Gson throw.
     */
    fun deserializeChapters(serializedChapter:String?):ArrayList<Chapter> {

        val list = ArrayList<Chapter>()
        if (serializedChapter!=null) {
            val gson = Gson()
            list.addAll(
                gson.fromJson(
                    serializedChapter,
                    ChapterListTypeToken().type
                )
            )
        }

        return list

    }

    /**
     * The subclass captures the generic type ArrayList<Chapter>, so Gson builds Chapter elements
     * instead of generic maps.
     */
    class ChapterListTypeToken : TypeToken<ArrayList<Chapter>>()

}
