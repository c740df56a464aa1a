/*
 * Turns an OPML document into OpmlMetadata, holding the head fields plus feed outlines grouped
 * into sections. The companion fetches the document over HTTP, sending an ETag when one is given,
 * then parses the body and stamps it with the source url and the response ETag. The call path is
 * loadFeaturedOpml to loadOpmlFromUrl, then fetchOpmlResponse, then parseFeaturedOpml, then
 * parseOpmlFile, which hands each outline to parseNode or parseSection. The parser state lives in
 * two instance flags, so parseFeaturedOpml creates a new reader for every document it parses.
 */
package com.bridabex.android.opml.model

import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.XMLHelper as XmlHelper
import com.bridabex.android.networking.OkHttpClientBuilder
import com.bridabex.android.sync.parser.readAttribute
import com.bridabex.android.sync.parser.readText
import com.bridabex.android.sync.FeedRequests
import com.bridabex.android.sync.SyncPriority
import androidx.core.util.Pair
import java.io.IOException
import java.io.StringReader
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber

class SectionedOpmlReader {
    /**
     * Set at the opml start tag and never cleared. Outline elements are ignored until this flag is
     * set.
     */
    private var inOpmlElement = false
    /**
     * True only between the head start and end tags. It keeps title, subtitle and similar elements
     * that appear outside head from overwriting the document fields.
     */
    private var inHeadElement = false

    @Throws(XmlPullParserException::class, IOException::class)
    fun parseOpmlFile(parser: XmlPullParser): OpmlMetadata {
        // Starts from whatever event the parser is on now. Each pass of the loop advances with
        // next() until END_DOCUMENT.
        var eventType = parser.eventType
        // This is the section that is open now. Feed outlines are attached to it, and it reaches
        // the sections list only when its closing tag is handled below.
        var section: OpmlSectionMetadata? = null
        val sections = ArrayList<OpmlSectionMetadata>()
        var imageUrl: String? = null
        var subtitle: String? = null
        var description: String? = null
        var title: String? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_DOCUMENT -> {
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "head" -> inHeadElement = false
                    "outline" -> if (inOpmlElement && section != null) {
                        // The end tag closes a section only when getAttributeValue reports no url.
                        // A section that is still open when the document ends is never added.
                        if (parser.getAttributeValue(null, "url") == null) {
                            sections.add(section)
                            section = null
                        }
                    }
                }
                XmlPullParser.START_TAG -> when (parser.name) {
                    "head" -> inHeadElement = true
                    "opml" -> inOpmlElement = true
                    "title" -> if (inHeadElement) {
                        title = readText(parser)
                    }
                    "subtitle" -> if (inHeadElement) {
                        subtitle = readText(parser)
                    }
                    "description" -> if (inHeadElement) {
                        description = readText(parser)
                    }
                    "image-url" -> if (inHeadElement) {
                        imageUrl = readText(parser)
                    }
                    "image" -> if (inHeadElement) {
                        // Both image and image-url write to imageUrl, so whichever appears later
                        // in the head wins.
                        imageUrl = readAttribute(parser, "https://www.w3id.org/rp/v1", "image", "", "href", false)
                    }
                    "outline" -> if (inOpmlElement) {
                        if (parser.getAttributeValue(null, "url") != null) {
                            // The url check above ensures parseNode finds a url attribute. The
                            // node is dropped if no section is open or its url is empty.
                            val opmlNode = parseNode(parser)
                            if (section != null && isValidOpmlNode(opmlNode)) {
                                (section as OpmlSectionMetadata).addNode(opmlNode)
                            }
                        } else {
                            // Any outline without a url opens a new section and replaces an
                            // unclosed one. If parseSection returns null, the feed outlines that
                            // follow are discarded until the next section starts.
                            section = parseSection(parser)
                        }
                    }
                }
            }
            eventType = parser.next()
        }

        // Sections keep the order in which they were closed.
        val opmlMetadata = OpmlMetadata(title, subtitle, description, imageUrl)
        opmlMetadata.addSections(sections)

        return opmlMetadata
    }

    private fun parseNode(parser: XmlPullParser): OpmlNodeMetadata {
        var feedUrl: String? = null
        var title: String? = null
        var subtitle: String? = null
        var description: String? = null
        var imageUrl: String? = null

        // Unknown attributes are ignored. If a name repeats, the last value wins.
        for (i in 0 until parser.attributeCount) {
            when (parser.getAttributeName(i)) {
                "url" -> feedUrl = parser.getAttributeValue(i)
                "text" -> title = parser.getAttributeValue(i)
                "subtitle" -> subtitle = parser.getAttributeValue(i)
                "description" -> description = parser.getAttributeValue(i)
                "image-url" -> imageUrl = parser.getAttributeValue(i)
            }
        }

        // This throws if the outline has no url attribute. Only parseOpmlFile calls it, and only
        // after confirming that the attribute exists.
        return OpmlNodeMetadata(feedUrl!!, title, subtitle, description, imageUrl)
    }

    private fun parseSection(parser: XmlPullParser): OpmlSectionMetadata? {
        var sectionType: String? = null
        var title: String? = null
        var subtitle: String? = null
        var icon: String? = null
        var imageUrl: String? = null
        var linkUrl: String? = null
        var linkText: String? = null
        var id: String? = null

        for (i in 0 until parser.attributeCount) {
            when (parser.getAttributeName(i)) {
                "section-style" -> sectionType = parser.getAttributeValue(i)
                "id" -> id = parser.getAttributeValue(i)
                "text" -> title = parser.getAttributeValue(i)
                "subtitle" -> subtitle = parser.getAttributeValue(i)
                "icon" -> icon = parser.getAttributeValue(i)
                "image-url" -> imageUrl = parser.getAttributeValue(i)
                "link-url" -> linkUrl = parser.getAttributeValue(i)
                "link-text" -> linkText = parser.getAttributeValue(i)
            }
        }

        val section: OpmlSectionMetadata?
        // Section style codes: 0 = unspecified, 1 = hero, 2 = station, 3 = compact
        var style = 0
        // For example, section-style="hero" gives 1, while an absent or unrecognised value such as
        // "grid" stays 0.
        when (sectionType) {
            "compact" -> style = 3
            "hero" -> style = 1
            "station" -> style = 2
        }

        // The text attribute is required. Without it, the whole section and its feeds are skipped.
        if (title != null) {
            section = OpmlSectionMetadata(style, id, title, subtitle, icon, imageUrl, linkUrl, linkText)
        } else {
            section = null
        }

        return section
    }

    private fun isValidOpmlNode(node: OpmlNodeMetadata): Boolean {
        // This rejects url="", which passes the non-null check in parseOpmlFile.
        return node.feedUrl.isNotEmpty()
    }

    companion object {

        @JvmStatic
        fun getProgramUrl(programId: String): String {
            // Both this helper and getUrlKey build with SyncPriority.IMPATIENT and return only the
            // string form.
            val base = FeedRequests.buildProgramUrl(programId, SyncPriority.IMPATIENT)
            return base.toString()
        }

        @JvmStatic
        fun getUrlKey(url: String): String {
            val key = FeedRequests.buildUrlKey(url, SyncPriority.IMPATIENT)
            return key.toString()
        }

        @JvmStatic
        fun loadFeaturedOpml(url: String, etag: String?): OpmlMetadata? {
            Timber.d("Loading featured opml from url %s", url)
            return loadOpmlFromUrl(url, etag)
        }

        /**
         * Returns the body and the ETag header. It returns null for a non-2xx status (a 304
         * included), a missing or empty body, or any exception thrown during the call.
         */
        private fun fetchOpmlResponse(feedUrl: HttpUrl, etag: String?): Pair<String, String>? {
            var opmlData: Pair<String, String>? = null
            val client = OkHttpClientBuilder.buildGenericClient()

            val request = Request.Builder()
            request.url(feedUrl)

            // With an ETag, the request becomes conditional, so an unchanged document comes back
            // as a non-successful response and yields null.
            if (etag != null) {
                Timber.d("Setting If-None-Match %s", etag)
                request.header("If-None-Match", etag)
            }

            val actualRequest = request.build()
            var feedBody: ResponseBody? = null

            try {
                val response = client.newCall(actualRequest).execute()
                Timber.d("Featured OPML response code %d", response.code)

                feedBody = response.body
                if (response.isSuccessful && feedBody != null) {
                    val responseEtag = response.header("etag", null)
                    // string() reads the whole body into memory. The finally block still closes
                    // the body if reading fails.
                    val body = feedBody.string()
                    if (body.isNotEmpty()) {
                        opmlData = Pair(body, responseEtag)
                    }
                }
            } catch (ex: Exception) {
                Timber.e(ex, "Error loading featured podcasts")
            } finally {
                ResourceCloser.closeResource(feedBody)
            }

            return opmlData
        }

        private fun loadOpmlFromUrl(url: String, etag: String?): OpmlMetadata? {
            // A url that OkHttp cannot parse throws here and propagates out of loadFeaturedOpml
            // instead of returning null.
            val httpUrl = url.toHttpUrlOrNull()!!
            val responseTuple = fetchOpmlResponse(httpUrl, etag)

            if (responseTuple != null) {
                val opmlString = responseTuple.first
                val eTag = responseTuple.second

                if (opmlString != null) {
                    // A parse failure returns null from parseFeaturedOpml and falls through to the
                    // warning below.
                    var opml = parseFeaturedOpml(opmlString)

                    if (opml != null) {
                        // The result carries the requested url in rowId and the response ETag in
                        // lastSyncTime, which may be null when the server sent none.
                        opml.rowId = url
                        opml.lastSyncTime = eTag
                        return opml
                    }
                }
            }

            // This is reached on every failure path, not only on a 304: a network error, an empty
            // body or a parse error also end here.
            Timber.w("OPML Data Pair was NULL, this could be a 304 response.")
            return null
        }

        fun parseFeaturedOpml(data: String): OpmlMetadata? {
            val reader = StringReader(data)

            try {
                val parser = XmlHelper.getReader(reader)
                // A fresh instance is needed because inOpmlElement is never reset, so a reused
                // reader would accept outlines before the next opml tag.
                val config = SectionedOpmlReader()
                return config.parseOpmlFile(parser)
            } catch (ex: Exception) {
                Timber.e(ex, "Error loading featured podcasts")
            } finally {
                ResourceCloser.closeResource(reader)
            }

            return null
        }
    }

}
