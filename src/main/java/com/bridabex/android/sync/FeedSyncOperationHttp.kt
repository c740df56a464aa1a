/*
 * Handles the OkHttp callback for one feed download and turns its status code into sync
 * bookkeeping. A 304 finishes the sync without reading the body, and a 200 streams the body
 * through FeedParser and then finishes the sync. Any other code is only reported. The request's
 * FeedSyncRequestHolder tag supplies lastModified and feeds FeedParserCallback. Parse failures end
 * in abortSync, and the body is closed on every path.
 */
package com.bridabex.android.sync

import android.content.Context
import android.database.Cursor
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.logException
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.sync.parser.FeedParser
import com.bridabex.android.sync.parser.FeedParserCallback
import com.bridabex.android.sync.parser.ProcessUpdateListener
import rx.functions.Action1
import timber.log.Timber
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.Reader
import java.io.SyncFailedException
import java.text.ParseException
import java.util.Locale

/**
 * Sync operation for data from download streamed from an HTTP request.
 *
 */
internal class FeedSyncOperationHttp(
    context: Context,
    feedUrl: String,
    processUpdateListener: ProcessUpdateListener,
    syncListener: FeedSyncListener,
    prefetchAlbumArt: Boolean,
    forceReferenceResolution: Boolean
) : FeedSync.FeedSyncOperation(
    context,
    feedUrl,
    processUpdateListener,
    syncListener,
    prefetchAlbumArt,
    forceReferenceResolution
), Callback {

    /**
     * Transport failures are only logged here: unlike parse errors in onResponse, they lead to no
     * abortSync call.
     */
    override fun onFailure(call: Call, e: IOException) {
        Timber.e(e, "Failed accessing %s", call.request().url.toString())
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val request = response.request
        val url = request.url.toString()

        // Falls back to the URL actually requested, which FeedParser and resolveForced then
        // receive.
        if (feedUrl == null) {
            feedUrl = url
        }
        Timber.d("Response %s, response time %d ms", response, response.receivedResponseAtMillis - response.sentRequestAtMillis)

        // The request must carry a FeedSyncRequestHolder as its tag, since the !! below throws if
        // it is missing.
        val syncRequestHolder = request.tag() as FeedSyncRequestHolder?

        val parserCallback = FeedParserCallback(context, processUpdateListener,
            syncRequestHolder!!, syncListener, prefetchAlbumArt)

        // Null when the server sends no ETag; the value is passed to finishSync as it is.
        val etag = response.header("Etag")
        val lastModified = syncRequestHolder.lastModified

        var responseStream: Reader? = null
        var responseBody: ResponseBody? = null

        try {
            responseBody = response.body
            when (response.code) {
                // Passes false to finishSync where the 200 path passes true.
                304 -> {
                    Timber.d("Not modified %s", url)
                    finishSync(lastModified, etag, false)
                }

                200 -> {
                    // A lastModified of -1 or below skips markSyncing, and the same check guards
                    // force resolution further down.
                    if (lastModified > -1) {
                        feedDao.markSyncing(lastModified, true)
                    }

                    // OkHttp decodes the stream using the charset from Content-Type, or UTF-8 when
                    // none is given.
                    responseStream = responseBody!!.charStream()

                    Timber.d("Starting parsing for %s", url)
                    val parser = FeedParser(context, responseStream, parserCallback, feedUrl)
                    parser.parse()
                    Timber.d("Ending parsing for %s", url)

                    finishSync(lastModified, etag, true)
                }

                else -> {
                    val errorMessage = String.format(Locale.ENGLISH,
                        "Received an unexpected response code %d for %s", response.code, url)
                    Timber.w(errorMessage)
                    logExceptionToApp(SyncFailedException(errorMessage))
                }
            }

            // Runs after any status code. Each Episode row from the query adds its resolveForced
            // count to the total, and the cursor is closed once the rows run out.
            if (forceReferenceResolution && lastModified > -1) {
                feedDao.query(lastModified).subscribe(object: Action1<Cursor>{
                    override fun call(cursor: Cursor?) {
                        var resolved = 0
                        while (cursor?.moveToNext() == true) {
                            val episode = Episode.fromCursor(cursor)
                            resolved += feedDao.resolveForced(feedUrl, episode, lastModified)
                        }
                        ResourceCloser.closeResource(cursor)
                        Timber.d("Num force resolved %d", resolved)
                    }
                })
            }

        } catch (e: XmlPullParserException) {
            val errorMessage = String.format("Invalid feed: %s - %s", url, e.cause)
            logException(context, XmlPullParserException(errorMessage))
            Timber.e(e, "Invalid feed: %s", url)
            abortSync(lastModified)
        } catch (e: ParseException) {
            val errorMessage = String.format("Error parsing feed: %s - %s", url, e.cause)
            logException(context, ParseException(errorMessage, e.errorOffset))
            Timber.e(e, "Error parsing feed: %s", url)
            abortSync(lastModified)
        } catch (e: IOException) {
            Timber.e(e, "I/O error reading feed: %s", url)
            abortSync(lastModified)
            throw e
        } finally {
            // Closes the body and reader on every path, including the 304 and unexpected-code
            // paths that never read the body.
            ResourceCloser.closeResources(responseBody, responseStream)
        }
    }
}
