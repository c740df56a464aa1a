/*
 * Serializes a podcast list into an OPML 2.0 document through the platform XML serializer. It
 * writes a head with the app title and creation date, then one outline element per podcast in list
 * order. Indentation and newlines are written as explicit text nodes because the serializer adds
 * none.
 */
package com.bridabex.android.opml

import android.util.Xml
import com.bridabex.android.model.`object`.Podcast
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OpmlFileWriter {
    fun writeOpmlFile(podcasts: List<Podcast>, writer: Writer) {
        // The date uses the RFC 822 format with English names.
        val dateStr = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(Date())

        val serializer = Xml.newSerializer()
        serializer.setOutput(writer)
        serializer.startDocument(encoding, false)
        serializer.text(newline).startTag(null, opmlTag).attribute(null, versionAttr, opmlVersion).text(newline)
                .text("  ").startTag(null, headTag).text(newline)
                .text("    ").startTag(null, titleTag).text(appName).endTag(null, titleTag).text(newline)
                .text("    ").startTag(null, dateCreatedTag).text(dateStr).endTag(null, dateCreatedTag).text(newline)
                .text("  ").endTag(null, headTag).text(newline)
                .text("  ").startTag(null, bodyTag).text(newline)
        for (podcast in podcasts) {
            // Each outline carries the podcast title twice, as text and as title, plus type link
            // and the feed URL as xmlUrl. An empty list still yields an empty body element.
            serializer.text("    ").startTag(null, outlineTag).attribute(null, textAttr,
                    podcast.title).attribute(null, titleTag, podcast.title).attribute(null,
                    typeAttr, linkValue).attribute(null, xmlUrlAttr, podcast.feedUrl).endTag(null, outlineTag).text(newline)
        }
        // endDocument finishes the document and flushes the serializer's output to the writer.
        serializer.text("  ").endTag(null, bodyTag).text(newline).endTag(null, opmlTag).text(newline).endDocument()
    }

    /**
     * Tag, attribute and value names, along with the declared encoding and the title written into
     * the head.
     */
    companion object {
        private val encoding = "UTF-8"
        private val opmlVersion = "2.0"
        private val appName = "Podwave"
        private val opmlTag = "opml"
        private val bodyTag = "body"
        private val outlineTag = "outline"
        private val textAttr = "text"
        private val xmlUrlAttr = "xmlUrl"
        private val typeAttr = "type"
        private val versionAttr = "version"
        private val headTag = "head"
        private val titleTag = "title"
        private val dateCreatedTag = "dateCreated"
        private val linkValue = "link"
        private val newline = "\n"
    }
}
