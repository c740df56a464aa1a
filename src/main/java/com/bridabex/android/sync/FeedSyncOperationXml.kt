/*
 * Runs one feed sync from an XML parser supplied at construction, with the same bookkeeping as the
 * HTTP operation but no network step. run marks the record as syncing and parses through
 * FeedParser into FeedParserCallback. It then finishes the sync with the ETag stored beside the
 * parser and, if asked, force-resolves episodes. Every caught failure, including I/O errors, is
 * logged and ends in abortSync without being rethrown.
 */
package com.bridabex.android.sync

import android.content.Context
import android.database.Cursor
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.XMLHelper
import com.bridabex.android.helper.logException
import com.bridabex.android.sync.parser.FeedParser
import com.bridabex.android.sync.parser.FeedParserCallback
import com.bridabex.android.sync.parser.ProcessUpdateListener
import rx.functions.Action1
import timber.log.Timber
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.text.ParseException

/**
 * Sync operation to parse data from an XML input stream.
 *
 */
internal class FeedSyncOperationXml(
        context: Context,
        feedUrl: String,
        private val mXmlParser: XMLHelper.WrappedXmlParser?,
        processUpdateListener: ProcessUpdateListener,
        syncListener: FeedSyncListener,
        prefetchAlbumArt: Boolean,
        forceReferenceResolution: Boolean,
        private val mRequestHolder: FeedSyncRequestHolder

) : FeedSync.FeedSyncOperation(context, feedUrl, processUpdateListener, syncListener,
        prefetchAlbumArt, forceReferenceResolution), Runnable {

    override fun run() {
        val parserCallback = FeedParserCallback(context, processUpdateListener,
                mRequestHolder, syncListener, prefetchAlbumArt)

        // Read before parsing, so markSyncing and any failure during parsing use the holder's
        // starting value.
        var lastModified = mRequestHolder.lastModified

        try {
            if (lastModified > -1) {
                feedDao.markSyncing(lastModified, true)
            }

            // A null parser becomes an IllegalStateException, which the first catch below logs
            // before aborting.
            if (mXmlParser != null) {
                val parser = mXmlParser.parser
                val feedParser = FeedParser(context, parser!!, parserCallback, feedUrl)
                feedParser.parse()
                // Read again after parsing because the holder is shared with parserCallback and
                // its lastModified is mutable. Force resolution uses this value, while finishSync
                // reads the holder directly.
                lastModified = mRequestHolder.lastModified

                finishSync(mRequestHolder.lastModified, mXmlParser.etag, true)
            } else {
                throw IllegalStateException("Feed data and XML parser cannot both be null")
            }

            // For example, if the holder holds -1 both before and after parsing, markSyncing and
            // force resolution are both skipped, but a failure still calls abortSync(-1).
            if (forceReferenceResolution && lastModified > -1) {
                feedDao.query(lastModified).subscribe(object: Action1<Cursor> {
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

        } catch (e: IllegalStateException) {
            val errorMessage = String.format("Invalid data reader: %s - %s", feedUrl, e.cause)
            logException(context, XmlPullParserException(errorMessage))
            Timber.e(e, "Invalid feed: %s", feedUrl)
            abortSync(lastModified)

        } catch (e: IOException) {
            val errorMessage = String.format("Invalid data reader: %s - %s", feedUrl, e.cause)
            logException(context, XmlPullParserException(errorMessage))
            Timber.e(e, "Invalid feed: %s", feedUrl)
            abortSync(lastModified)

        } catch (e: XmlPullParserException) {
            val errorMessage = String.format("Invalid feed: %s - %s", feedUrl, e.cause)
            logException(context, XmlPullParserException(errorMessage))
            Timber.e(e, "Invalid feed: %s", feedUrl)
            abortSync(lastModified)

        } catch (e: ParseException) {
            val errorMessage = String.format("Error parsing feed: %s - %s", feedUrl, e.cause)
            logException(context, ParseException(errorMessage, e.errorOffset))
            Timber.e(e, "Error parsing feed: %s", feedUrl)
            abortSync(lastModified)
        }
    }

}
