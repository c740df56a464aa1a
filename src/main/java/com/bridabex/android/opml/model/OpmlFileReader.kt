/*
 * Turns an OPML document, read from a Reader through an XML pull parser, into a list of feed
 * entries, one OpmlNodeMetadata per usable outline element. The loop reads parser events until the
 * end of the document. An opml start tag sets the instance flag inOpmlElement, and outline tags
 * are read only after that flag is set. The flag is stored on the instance, not inside the method.
 */
package com.bridabex.android.opml.model

import com.bridabex.android.helper.XMLHelper as XmlHelper
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.Reader

class OpmlFileReader {
    private var inOpmlElement: Boolean = false

    @Throws(XmlPullParserException::class, IOException::class)
    fun readOpmlFile(reader: Reader): ArrayList<OpmlNodeMetadata> {
        val allNodesMetadata = ArrayList<OpmlNodeMetadata>()
        val parser = XmlHelper.getReader(reader)

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_DOCUMENT -> {
                }
                XmlPullParser.START_TAG -> if (parser.name == opmlTag) {
                    inOpmlElement = true
                } else if (inOpmlElement && parser.name == outlineTag) {
                    // The feed URL comes from the xmlUrl attribute, or from url when xmlUrl is
                    // absent.
                    var feedUrl = parser.getAttributeValue(null, xmlUrlAttr);
                    if (feedUrl == null) {
                        feedUrl = parser.getAttributeValue(null, urlAttr);
                    }

                    var title = parser.getAttributeValue(null, titleAttr)

                    // A missing or empty title falls back to the text attribute, so an outline
                    // with only text="News" gets the title "News".
                    if (title == null || title.isEmpty()) {
                        title = parser.getAttributeValue(null, textAttr)
                    }

                    // Outlines without a title or a feed url are skipped
                    if (title != null && title.isNotEmpty() && feedUrl != null && feedUrl.isNotEmpty()) {
                        allNodesMetadata.add(OpmlNodeMetadata(feedUrl, title))
                    }
                }
            }
            // End tags, text and any other event types are not handled by the when, so they are
            // just skipped here.
            event = parser.next()
        }
        return allNodesMetadata
    }

    companion object {
        private var opmlTag = "opml"
        private var outlineTag = "outline"

        private var titleAttr = "title"
        private var textAttr = "text"

        private var xmlUrlAttr = "xmlUrl"
        private var urlAttr = "url"
    }
}
