/*
 * Fetches a feed URL and works out whether the XML is RSS or OPML, handing back a pull parser
 * already positioned at the root element along with the response's Etag. fetchXml runs a
 * synchronous OkHttp request inside an Rx Observable, buildParser reads the body and scans tags to
 * classify it, and getFeedType chains the two. FeedMapper sits behind checkOpmlContentType: a
 * podcast already found for the URL short-circuits as RSS without any network call, otherwise the
 * feed is fetched and classified. The parser factories all start from a fresh namespace-aware
 * parser with the relaxed feature enabled.
 */
package com.bridabex.android.helper

import android.content.Context
import android.util.Xml
import androidx.core.util.Pair
import com.bridabex.android.helper.XMLHelper.DocumentType.OPML
import com.bridabex.android.helper.XMLHelper.DocumentType.RSS
import com.bridabex.android.helper.XMLHelper.DocumentType.UNKNOWN
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.networking.OkHttpClientBuilder
import com.bridabex.android.sync.RetryInterceptor
import com.bridabex.android.sync.FeedRequests
import com.bridabex.android.sync.SyncPriority
import com.bridabex.android.sync.SyncInterceptor
import okhttp3.Request
import okhttp3.Response
import org.xmlpull.v1.XmlPullParser
import timber.log.Timber
import rx.Observable
import rx.Subscriber
import rx.functions.Func1
import java.io.ByteArrayInputStream
import java.io.Reader
import java.nio.charset.Charset

object XMLHelper {
    /**
     * The int values are 0, 1 and 2, in declaration order.
     */
    enum class DocumentType(val value: Int) {
        UNKNOWN(0),
        OPML(1),
        RSS(2),
    }

    internal class FeedMapper(private val url: String) : Func1<Podcast?, Pair<Long, WrappedXmlParser?>> {
        override fun call(podcast: Podcast?): Pair<Long, WrappedXmlParser?> {
            // -1 marks that no stored podcast matched the URL.
            var podcastId: Long = -1
            val type: DocumentType?
            val wrappedPullParser: WrappedXmlParser?
            if (podcast != null) {
                // A known podcast is assumed to be RSS and gets no parser, since nothing was
                // fetched.
                wrappedPullParser = WrappedXmlParser(null, url, null, RSS)
                type = RSS
                podcastId = podcast.id
            } else {
                // Blocks the calling thread for the network fetch; if the request could not be
                // built, the observable is empty and single() throws NoSuchElementException.
                wrappedPullParser = getFeedType(url).toBlocking().single()
                type = if (wrappedPullParser != null) wrappedPullParser.documentType else null
            }
            // Only UNKNOWN throws; a failed HTTP response yields a null wrapper and null type,
            // which returns (-1, null) instead.
            if (type == UNKNOWN) {
                throw IllegalArgumentException("Unknown type encountered for $url")
            }
            return Pair(podcastId, wrappedPullParser)
        }
    }

    /**
     * Wrap XmlPullParser + metadata
     */
    class WrappedXmlParser(val parser: XmlPullParser?, url: String, var etag: String?,
                        var documentType: DocumentType = UNKNOWN)

    private fun buildParser(baseUrl: String, response: Response): Observable<WrappedXmlParser?> {
        return Observable.create { subscriber: Subscriber<in WrappedXmlParser?> ->
            try {
                //Our subscription didn't receive a valid response. There is nothing for us to process.
                if (!response.isSuccessful) {
                    // A non-2xx response is closed and reported as a single null item, not as an
                    // error.
                    response.close()
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                    return@create
                }
                // May be null when the server sends no Etag.
                val tag = response.header("Etag")
                val `in` = response.body!!.byteStream()
                val responseString = IOHelper.readStream(`in`)
                // The text is re-encoded as UTF-8 and the parser is told UTF-8, so the two always
                // match.
                val data = responseString.toByteArray(Charset.forName("UTF-8"))
                val parser = getPullParser(ByteArrayInputStream(data), "UTF-8")
                var documentType = UNKNOWN
                // Look for an <rss> or <opml> element to find the type of content
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    when (parser.name) {
                        "rss" -> documentType = RSS
                        "opml" -> documentType = OPML
                        else -> {
                            documentType = UNKNOWN
                            continue
                        }
                    }
                    // Breaking here leaves the parser on the <rss> or <opml> start tag, so the
                    // consumer continues from the root.
                    if (documentType != UNKNOWN) {
                        break
                    }
                }
                subscriber.onNext(WrappedXmlParser(parser, baseUrl, tag, documentType))
                subscriber.onCompleted()
            } catch (e: Exception) {
                // Any failure, including XmlPullParserException from nextTag on unexpected text,
                // is logged and sent to onError.
                Timber.e(e, "Error in getFeedType for %s", baseUrl)
                subscriber.onError(e)
            }
        }
    }

    @JvmStatic
    fun getFeedType(url: String): Observable<WrappedXmlParser?> {
        // When fetchXml completes without a response, flatMap has nothing to map and this
        // observable is empty.
        return fetchXml(url).flatMap { response: Response -> buildParser(url, response) }
    }

    private fun fetchXml(url: String): Observable<Response> {
        return Observable.create { subscriber: Subscriber<in Response> ->
            val request = FeedRequests.buildRequest(url, SyncPriority.IMPATIENT)
            // A URL that cannot be turned into a request completes with no items rather than an
            // error.
            if (request == null) {
                subscriber.onCompleted()
                return@create
            }
            // A new client with the sync and retry interceptors is built on every fetch.
            val builder = OkHttpClientBuilder.buildGenericBuilder()
            builder.addInterceptor(SyncInterceptor())
            builder.addInterceptor(RetryInterceptor())
            val client = builder.build()
            val rssRequest = Request.Builder().url(request).build()
            Timber.d("Requesting feed from %s", request)
            // execute() is synchronous, so the request runs on whichever thread subscribes.
            subscriber.onNext(client.newCall(rssRequest).execute())
            subscriber.onCompleted()
        }
    }

    /**
     * Looks up a stored podcast by URL and maps the result through FeedMapper, emitting the
     * podcast id (or -1) with a parser wrapper.
     */
    fun checkOpmlContentType(context: Context, contentUrl: String): Observable<Pair<Long, WrappedXmlParser?>> {
        return PodcastModel.get(context.applicationContext)
                .getPodcastByUrl(contentUrl, true)
                .map(FeedMapper(contentUrl))
    }

    /**
     * Creates a namespace-aware XmlPullParser in relaxed mode.
     */
    private val xmlParser: XmlPullParser
        get() {
            // Each access creates a new parser, so getReader and getPullParser never share parser
            // state.
            val xpp = Xml.newPullParser()
            xpp.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true)
            xpp.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true)
            return xpp
        }

    @JvmStatic
    fun getReader(reader: Reader): XmlPullParser {
        val xpp: XmlPullParser = xmlParser
        // The returned parser is positioned before the first event and has not yet read anything.
        xpp.setInput(reader)
        return xpp
    }

    @JvmStatic
    fun getPullParser(stream: ByteArrayInputStream, encoding: String): XmlPullParser {
        val xpp: XmlPullParser = xmlParser
        // The explicit encoding overrides detection from the stream.
        xpp.setInput(stream, encoding)
        return xpp
    }
}
