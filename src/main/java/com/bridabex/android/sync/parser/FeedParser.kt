/*
 * Reads an RSS channel with a pull parser and reports the podcast, its promos and its episodes
 * through an RssParserCallback. parse() moves to the first tag and hands off to readFeed, which
 * walks the channel's children once. Items go to readItem, prompts to readPromoContents, cta
 * elements to readCallToAction and greatest-hits lists to readGreatestHits. Channel fields build
 * up in locals, and the podcast is reported before the first item and again after the channel
 * ends, once the ordered flag is known. Episodes are buffered, reordered by the play-order value,
 * given sequence indexes and ranks, then delivered one by one before onComplete.
 */
package com.bridabex.android.sync.parser

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import com.bridabex.android.helper.XMLHelper as XmlHelper
import com.bridabex.android.helper.logException
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.sha1Hash
import com.bridabex.android.sync.parser.metadata.CtaMetadata
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.sync.parser.metadata.PodcastMetadata
import com.bridabex.android.sync.parser.metadata.PromoMetadata
import timber.log.Timber
import java.io.IOException
import java.io.Reader
import java.security.InvalidParameterException
import java.text.ParseException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class FeedParser {
    private val context: Context
    private val parser: XmlPullParser
    private val tag: String
    /**
     * One DateParser serves every pubDate this instance reads; readItem treats a result of -1 as
     * an unparseable date.
     */
    private val dateParser = DateParser()
    private val callback: RssParserCallback
    /**
     * False when the document must start at its rss element. True when the parser is already
     * inside a document, in which case readFeed skips the rss check and the skip to channel, and
     * expects the first tag reached by parse() to be channel itself.
     */
    private val inChannel: Boolean

    /**
     * Builds its own pull parser over the reader through XmlHelper.getReader; the document must
     * begin with an rss element that holds a channel.
     */
    @Throws(XmlPullParserException::class)
    constructor(context: Context, `in`: Reader, callback: RssParserCallback, tag: String) {
        this.context = context
        this.parser = XmlHelper.getReader(`in`)
        this.tag = tag
        this.callback = callback
        this.inChannel = false
    }

    /**
     * Wraps a parser the caller already holds and turns on namespace processing so namespaced
     * elements report their namespace URI; the next tag it yields must be channel.
     */
    @Throws(XmlPullParserException::class)
    constructor(context: Context, xmlParser: XmlPullParser, callback: RssParserCallback, tag: String) {
        this.context = context
        this.parser = xmlParser
        this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true)
        this.tag = tag
        this.callback = callback
        this.inChannel = true
    }

    /**
     * Collects the text of each episode-reference child of greatest-hits in document order and
     * skips any other child. A null text is dropped, so later references move up one position. A
     * reference's index in this list becomes an episode's sequenceIndex in readFeed.
     */
    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readGreatestHits(parser: XmlPullParser): ArrayList<String> {
        parser.require(XmlPullParser.START_TAG, "https://www.w3id.org/rp/v1", "greatest-hits")

        val greatestHits = ArrayList<String>()

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (matchesTag(parser, "episode-reference", "https://www.w3id.org/rp/v1")) {
                val hit = readElementText(parser, "episode-reference", "https://www.w3id.org/rp/v1")

                if (hit != null) {
                    greatestHits.add(hit)
                }

            } else {
                skipElement(parser)
            }
        }

        return greatestHits
    }

    /**
     * Builds a PromoMetadata from a prompt element's attributes, its text and its action children.
     * not-before and not-after are optional and leave the times untouched when absent.
     */
    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readPromoContents(parser: XmlPullParser): PromoMetadata {
        parser.require(XmlPullParser.START_TAG, "https://www.w3id.org/rp/v1", "prompt")

        val promo = PromoMetadata()

        promo.promoId = readAttribute(parser, "https://www.w3id.org/rp/v1", "prompt", "", "id", false)
        promo.defaultActionURL = readAttribute(parser, "https://www.w3id.org/rp/v1", "prompt", "", "href", false)
        // threshold must be present and numeric; otherwise !! or toInt throws and the whole parse
        // ends in onError.
        promo.pointsThreshold = readAttribute(parser, "https://www.w3id.org/rp/v1", "prompt", "", "threshold", false)!!.toInt()
        promo.imageUrl = readAttribute(parser, "https://www.w3id.org/rp/v1", "prompt", "", "image-url", false)

        val notBefore = readAttribute(parser, "https://www.w3id.org/rp/v1", "prompt", "", "not-before", false)
        if (notBefore != null) {
            promo.startTime = notBefore.toLong()
        }

        val notAfter = readAttribute(parser, "https://www.w3id.org/rp/v1", "prompt", "", "not-after", false)
        if (notAfter != null) {
            promo.endTime = notAfter.toLong()
        }

        promo.promoMessage = readText(parser)

        var cta: String? = null

        while (parser.eventType == XmlPullParser.START_TAG) {
            if (matchesTag(parser, "action", "https://www.w3id.org/rp/v1")) {
                val action = PromoMetadata.PromoActionMetadata(
                    readAttribute(parser, "https://www.w3id.org/rp/v1", "action", "", "disposition", false),
                    readAttribute(parser, "https://www.w3id.org/rp/v1", "action", "", "href", false),
                    readElementText(parser, "action", "https://www.w3id.org/rp/v1")
                )

                // Valid actions are formatted and chained in document order with the separator &,
                // between them, so two actions formatting to X and Y give X&,Y. serializedActions
                // stays null when no action is valid.
                if (action.isValid) {
                    var action_json = action.format()

                    if (null != cta)
                        action_json = "$cta&,$action_json"

                    cta = action_json
                }
            } else {
                skipElement(parser)
            }

            if (parser.next() == XmlPullParser.END_TAG) {
                break
            }
        }

        promo.serializedActions = cta

        return promo
    }

    /**
     * nextTag runs outside the try, so a failure to reach the first tag propagates to the caller.
     * Any exception from readFeed on is logged with the tag and reported through onError, and
     * onComplete is then never called.
     */
    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    fun parse() {
        parser.nextTag()

        try {
            readFeed(parser, callback, tag)
        } catch (e: Exception) {
            Timber.e(e, "Error parsing %s", tag)
            logException(context, e)
            callback.onError()
        }
    }

    /**
     * Requires the parser on the rss start tag, or on channel when inChannel is true. onStart
     * fires before those checks, so a document that fails them still yields onStart followed by
     * onError through parse.
     */
    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readFeed(parser: XmlPullParser, callback: RssParserCallback, feedTag: String) {
        callback.onStart()

        if (!inChannel) {
            parser.require(XmlPullParser.START_TAG, "", "rss")
            skipToTag(parser, "", "channel")
        }

        parser.require(XmlPullParser.START_TAG, "", "channel")

        val episodes = ArrayList<EpisodeMetadata>()
        var podcastSent = false
        var sortOrder: String

        var greatestHits: List<String> = ArrayList<String>()
        val promoList = ArrayList<PromoMetadata>()
        val callToActionList = ArrayList<CtaMetadata>()

        var feedUrl: String? = null
        var title: String? = null
        var artist: String? = null
        var guid: String? = null
        var shortname: String? = null
        var description: String? = null
        var imageUrl: String? = null
        var theme: String? = null
        var network: String? = null
        var podcardRecipient: String? = null
        var podcardSender: String? = null
        var paidListens = false
        var acceptsTips = false
        var undrapable = false

        var topics = ArrayList<Pair<String, Double>>()

        sortOrder = "default_order"

        var startedOrder = 0

        // Each branch must consume its whole child element, through a read helper or skipElement,
        // so that the END_TAG seen here is the channel's own. A branch that stopped inside a child
        // would end this loop early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (matchesTag(parser, "item", "")) {
                // The first item triggers an early onPodcast with ordered false and only the
                // channel fields read so far. Fields that appear after the first item reach only
                // the final onPodcast.
                if (!podcastSent) {
                    if (feedUrl == null) {
                        feedUrl = getFeedUrlFromTag(feedTag)
                    }

                    if (sortOrder == "default") {
                        sortOrder = "default_order"
                    }

                    callback.onPodcast(
                        PodcastMetadata(feedUrl,
                            title,
                            description,
                            artist,
                            imageUrl,
                            guid,
                            shortname,
                            sortOrder,
                            false,
                            network,
                            topics,
                            theme,
                            podcardRecipient,
                            podcardSender,
                            paidListens,
                            acceptsTips,
                            callToActionList,
                            undrapable)
                    )

                    podcastSent = true
                }

                val episode = readItem(parser, feedTag)
                if (episode != null) {
                    episodes.add(episode)

                    // greatest-hits must come before the items to mark them. An episode whose guid
                    // sits at position 2 of the list gets sequenceIndex 2 and greatestHit true. A
                    // list read after an item never reaches that item.
                    if (greatestHits.contains(episode.guid)) {
                        episode.sequenceIndex = greatestHits.indexOf(episode.guid)
                        episode.greatestHit = true
                    }

                    // Counts episodes that carry a sequence, for the ordered test after the loop.
                    if (episode.sequence != null)
                        startedOrder++
                }

            } else if (matchesTag(parser, "title", "")) {
                title = readElementText(parser, "title", "")

            } else if (matchesTag(parser, "description", "")) {
                description = readElementText(parser, "description", "")

            } else if (matchesTag(parser, "link", "http://www.w3.org/2005/Atom")) {
                // Only the first Atom link href is used. Once the early onPodcast has filled
                // feedUrl from the tag, any later Atom link is skipped as well.
                if (feedUrl == null) {
                    feedUrl = readAttribute(parser, "http://www.w3.org/2005/Atom", "link", "", "href", true)
                } else {
                    skipElement(parser)
                }

            } else if (matchesTag(parser, "artist", "https://www.w3id.org/rp/v1")) {
                artist = readElementText(parser, "artist", "https://www.w3id.org/rp/v1")

            } else if (matchesTag(parser, "image", "https://www.w3id.org/rp/v1")) {
                imageUrl = readAttribute(parser, "https://www.w3id.org/rp/v1", "image", "", "href", true)

            } else if (matchesTag(parser, "category", "")) {
                val scheme = readAttribute(parser, "", "category", "", "scheme", false)
                val confidence = readAttribute(parser, "", "category", "https://www.w3id.org/rp/v1", "confidence", false)
                val topic = readTag(parser, 11)

                // A channel category is kept only with non-blank text, non-blank confidence and a
                // scheme starting with topic. The confidence must parse as a Double, or the
                // exception ends the parse in onError.
                if (topic == null || topic.isBlank()) {
                    // Nothing to do here
                } else if (confidence == null || confidence.isBlank()) {
                    // Also nothing to do
                } else if (scheme == null) {
                    // Ignore categories without schemes
                } else if (scheme.startsWith("topic")) {
                    Timber.d("FEED TOPIC FOUND: $topic|$confidence")
                    topics.add(Pair(topic, confidence.toDouble()))
                }

            } else if (matchesTag(parser, "program-id", "https://www.w3id.org/rp/v1")) {
                guid = readElementText(parser, "program-id", "https://www.w3id.org/rp/v1")

            } else if (matchesTag(parser, "slug", "https://www.w3id.org/rp/v1")) {
                shortname = readElementText(parser, "slug", "https://www.w3id.org/rp/v1")

            } else if (matchesTag(parser, "play-order", "https://www.w3id.org/rp/v1")) {
                val playOrder = readElementText(parser, "play-order", "https://www.w3id.org/rp/v1")

                // A missing play-order text and the value default both map to default_order, which
                // sortEpisodes leaves in document order.
                sortOrder = if (playOrder == null || playOrder == "default") "default_order" else playOrder

            } else if (matchesTag(parser, "greatest-hits", "https://www.w3id.org/rp/v1")) {
                // A second greatest-hits element replaces the earlier list instead of extending
                // it.
                greatestHits = readGreatestHits(parser)

            } else if (matchesTag(parser, "network", "https://www.w3id.org/rp/v1")) {
                network = readElementText(parser, "network", "https://www.w3id.org/rp/v1")

            } else if (matchesTag(parser, "podcard", "https://www.w3id.org/rp/v1")) {
                podcardRecipient = readAttribute(parser, "https://www.w3id.org/rp/v1", "podcard", "", "recipient", false)
                podcardSender = readAttribute(parser, "https://www.w3id.org/rp/v1", "podcard", "", "sender", true)

            } else if (matchesTag(parser, "theme", "https://www.w3id.org/rp/v1")) {
                theme = readAttribute(parser, "https://www.w3id.org/rp/v1", "theme", "", "hero-url", true)

            } else if (matchesTag(parser, "paid-listens", "https://www.w3id.org/rp/v1")) {
                // The element's presence alone sets the flag; its content is skipped.
                paidListens = true
                skipElement(parser)

            } else if (matchesTag(parser, "prompt", "https://www.w3id.org/rp/v1")) {
                val promo = readPromoContents(parser)

                // An invalid promo is reported to logging and dropped; it does not stop the parse.
                if (promo.isValid()) {
                    promoList.add(promo)
                } else {
                    logExceptionToApp(InvalidParameterException("Invalid rss Promo:$promo"))
                }

            } else if (matchesTag(parser, "cta", "https://www.w3id.org/rp/v1")) {
                val action = readCallToAction(parser)

                if (action.isValid()) {
                    callToActionList.add(action)
                } else {
                    logExceptionToApp(InvalidParameterException("Invalid rss CallToAction:$action"))
                }

            } else if (matchesTag(parser, "undrapable", "https://feeds.example/xmlns/internal")) {
                undrapable = true
                skipElement(parser)

            } else if (matchesTag(parser, "podcaster", "https://feeds.example/xmlns/internal")) {
                val listens = readAttribute(parser, "https://feeds.example/xmlns/internal", "podcaster", "", "paid-listens", false)

                if (listens != null && listens == "true") {
                    paidListens = true
                }

                // Only the exact value true turns either flag on, and nothing turns a flag off
                // again, so paid-listens set by an earlier element still counts. Here, as on other
                // elements read for several attributes or for text, only the last read of the
                // element passes true and earlier reads pass false; keep that order when adding
                // reads.
                val tips = readAttribute(parser, "https://feeds.example/xmlns/internal", "podcaster", "", "accepts-tips", true)

                if (tips != null && tips == "true") {
                    acceptsTips = true
                }

            } else {
                skipElement(parser)
            }
        }

        if (feedUrl == null) {
            // Fall back to the feed URL derived from the tag.
            feedUrl = getFeedUrlFromTag(feedTag)
        }

        // Example: with 10 episodes, 5 carrying a sequence gives 5 >= 5.0, so ordered is true.
        // With no episodes the test is 0 >= 0.0, which is also true.
        val ordered = startedOrder >= episodes.size * 0.5 // At least half of the episodes carry a sequence

        // The final report carries every channel field and the computed ordered flag. A channel
        // with no items is reported only here.
        callback.onPodcast(
            PodcastMetadata(feedUrl, title, description, artist, imageUrl, guid, shortname, sortOrder, ordered, network, topics, theme,
                podcardRecipient, podcardSender, paidListens, acceptsTips, callToActionList, undrapable)
        )

        // onPromos is skipped entirely when no promo was valid.
        if (promoList.size > 0)
            callback.onPromos(promoList)

        // The copy is required: sortEpisodes returns the same list for strict, default_order and
        // unknown values, and a reversed view of it for strict-reverse. Clearing episodes without
        // the copy would empty the result too.
        val sortedEpisodes = ArrayList(sortEpisodes(sortOrder, episodes))
        episodes.clear()
        episodes.addAll(sortedEpisodes)

        // Strict orders skip the afterGuid chaining below.
        val strictOrder = sortOrder == "strict" || sortOrder == "strict-reverse"

        // When this is true, no episode receives rank 6 in the loop below.
        val leastRecentMarker = ordered ||
            "strict-reverse" == sortOrder ||
            "prefer-oldest" == sortOrder

        val episodeCount = episodes.size
        val greatestHitCount = greatestHits.size

        // Runs in sorted order, so i is the episode's delivery position. Episodes that
        // sequenceCheck already numbered have a non-negative sequenceIndex when reached and skip
        // the first block.
        for (i in 0 until episodeCount) {
            val ourEpisode = episodes[i]

            // Example: with two greatest hits, an unplaced episode at i 3 gets sequenceIndex 5.
            if (ourEpisode.sequenceIndex < 0) {
                // Place episodes without a position after the greatest hits.
                ourEpisode.sequenceIndex = i + greatestHitCount

                // Without a strict order, pull the episodes that follow this one in sequence up behind it.
                if (!strictOrder) {
                    // Renumbers the chain of episodes this one names through afterGuid, searching
                    // only later positions, and returns the chained episodes.
                    val offenders = sequenceCheck(episodes, ourEpisode, null)

                    // Only for the first episode are the chained episodes set to rank 0. This
                    // keeps them out of the rank 6 case when their turn comes.
                    if (i == 0 && offenders.size > 0) {
                        for (j in offenders.indices) {
                            offenders[j].rank = 0
                        }
                    }
                }
            }

            // An episode other than the first that is not a greatest hit and has a negative rank
            // gets 6, unless the feed is ordered, strict-reverse or prefer-oldest. Otherwise a
            // rank of -1 becomes 0. Episodes built from an episode-reference already have rank 0
            // from readItem.
            if (!ourEpisode.greatestHit && !leastRecentMarker && i > 0 && ourEpisode.rank < 0) {
                ourEpisode.rank = 6
            } else if (ourEpisode.rank == -1) {
                ourEpisode.rank = 0
            }

            // Episodes are delivered one at a time with their final index and rank; nothing
            // changes them after this call.
            callback.onEpisode(episodes[i])
        }

        callback.onComplete()
    }

    /**
     * Reads one item into an EpisodeMetadataBuilder and returns null for items it drops. verified
     * starts at -1 and becomes 0 when an episode-reference is seen, which later exempts the item
     * from needing an enclosure.
     */
    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readItem(parser: XmlPullParser, feedTag: String): EpisodeMetadata? {
        parser.require(XmlPullParser.START_TAG, "", "item")

        val metadata = EpisodeMetadata.EpisodeMetadataBuilder()
        var pubDate: String? = null
        var verified = -1

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (matchesTag(parser, "guid", "")) {
                val guid = readTag(parser, 1)

                metadata.setGuid(guid)
                // guid!! is passed to sha1Hash, so a guid element whose text reads as null throws
                // and ends the parse in onError.
                metadata.setGuidHash(sha1Hash(guid!!))

            } else if (matchesTag(parser, "title", "")) {
                metadata.setTitle(readTag(parser, 2)?.trim { it <= ' ' } ?: "")

            } else if (matchesTag(parser, "enclosure", "")) {
                metadata.setMediaUri(Uri.parse(readTag(parser, 4)))

                try {
                    // A non-numeric length is only logged, and the file size stays unset. The url
                    // attribute is read first because only this last read of the enclosure passes
                    // true.
                    val length = readTag(parser, 7)

                    if (length != null) {
                        metadata.setFileSize(length.toLong())
                    }

                } catch (e: NumberFormatException) {
                    Timber.w("invalid number in context of %s %s", feedTag, metadata.getGuid())
                }

            } else if (matchesTag(parser, "description", "")) {
                metadata.setDescription(readTag(parser, 5)?.trim { it <= ' ' } ?: "")

            } else if (matchesTag(parser, "pubDate", "")) {
                var time: Long

                // The raw text is kept even when unparseable, for the guid fallback below. An
                // unparseable date becomes 0 and is logged as a ParserException rather than
                // thrown.
                pubDate = readTag(parser, 6)

                time = dateParser.parse(pubDate)

                if (time != -1L) {
                    metadata.setPubDate(time)

                } else {
                    metadata.setPubDate(0L)
                    logException(context, Companion.ParserException(feedTag, pubDate))
                }

            } else if (matchesTag(parser, "category", "")) {
                val scheme = readAttribute(parser, "", "category", "", "scheme", false)
                val confidence = readAttribute(parser, "", "category", "https://www.w3id.org/rp/v1", "confidence", false)
                val topic = readTag(parser, 11)

                // Unlike the channel loop, an item category with non-blank confidence but no
                // scheme is kept as a plain category.
                if (topic == null || topic.isBlank()) {
                    // Nothing to do here
                } else if (confidence == null || confidence.isBlank()) {
                    // Nothing to see here
                } else if (scheme == null) {
                    metadata.addCategory(topic)
                } else if (scheme.startsWith("topic")) {
                    Timber.d("EPISODE TOPIC FOUND: $topic|$confidence")
                    metadata.addTopic(Pair(topic, confidence.toDouble()))
                }

            } else if (matchesTag(parser, "duration", "https://www.w3id.org/rp/v1")) {
                // A non-numeric duration becomes 0 and is logged instead of failing the item.
                try {
                    val duration = readElementText(parser, "duration", "https://www.w3id.org/rp/v1")
                    if (duration != null) {
                        metadata.setDuration(duration.toLong())
                    }
                } catch (e: NumberFormatException) {
                    metadata.setDuration(0L)
                    Timber.w("invalid number in context of %s %s", feedTag, metadata.getGuid())
                }

            } else if (matchesTag(parser, "image", "https://www.w3id.org/rp/v1")) {
                metadata.setImageUri(Uri.parse(readAttribute(parser, "https://www.w3id.org/rp/v1", "image", "", "href", true)))

            } else if (matchesTag(parser, "sequence", "https://www.w3id.org/rp/v1")) {
                // Records the guid of the episode this one comes after; sequenceCheck follows it
                // when ordering.
                val guid = readTag(parser, 8)
                metadata.setAfterGuid(guid)

            } else if (matchesTag(parser, "episode-reference", "https://www.w3id.org/rp/v1")) {
                // A reference item gets rank 0, plus the referenced feed URL from the attribute
                // and the guid from the element text, read in that order.
                metadata.setRank(0)
                metadata.setReferenceFeedUrl(readTag(parser, 9))
                metadata.setReferenceGuid(readTag(parser, 10))
                verified = 0

            } else if (matchesTag(parser, "season", "http://www.itunes.com/dtds/podcast-1.0.dtd")) {
                // season has no NumberFormatException guard, so a non-numeric season ends the
                // whole parse in onError.
                val number = readElementText(parser, "season", "http://www.itunes.com/dtds/podcast-1.0.dtd")

                if (number != null) {
                    metadata.setSeason(number.toInt())
                }

            } else {
                skipElement(parser)
            }
        }

        // The same hash serves as both guid and guid hash. An item with neither a guid nor a
        // pubDate has no id and is dropped below.
        if (TextUtils.isEmpty(metadata.getGuid()) && pubDate != null) {
            // Fall back to an id derived from the publication date.
            val generatedId = sha1Hash(pubDate)
            metadata.setGuid(generatedId)
            metadata.setGuidHash(generatedId)
        }

        // && binds tighter than ||, so an item is kept when it has an id and either came from an
        // episode-reference or has a media URI.
        return if (TextUtils.isEmpty(metadata.getGuid()) || verified != 0 && null == metadata.getMediaUri()) {
            // Drop items without an id, and items that are neither references nor carry media
            null
        } else metadata.build()
    }

    /**
     * Any tag that does not contain the proxy host is returned unchanged. A proxied tag without a
     * url query parameter throws from !!.
     */
    private fun getFeedUrlFromTag(feed: String): String {
        // Unwrap proxied feed URLs to the value of their url query parameter.
        var rv = feed

        if (rv.contains("proxy.feeds.example")) {
            val parsed = Uri.parse(feed)

            rv = parsed.getQueryParameter("url")!!
        }

        return rv
    }

    /**
     * headline and subtitle are required through !!, and so are class, disposition, href and label
     * on every action; a missing one throws and ends the parse in onError. Invalid actions are
     * dropped silently, while readFeed logs a cta that fails isValid as a whole.
     */
    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readCallToAction(parser: XmlPullParser): CtaMetadata {
        parser.require(XmlPullParser.START_TAG, "https://www.w3id.org/rp/v1", "cta")

        val headline = readAttribute(parser, "https://www.w3id.org/rp/v1", "cta", "", "headline", false)
        val subtitle = readAttribute(parser, "https://www.w3id.org/rp/v1", "cta", "", "subtitle", false)

        val cta = CtaMetadata(headline!!, subtitle!!)

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (matchesTag(parser, "action", "https://www.w3id.org/rp/v1")) {
                val actionClass = readAttribute(parser, "https://www.w3id.org/rp/v1", "action", "", "class", false)
                val disposition = readAttribute(parser, "https://www.w3id.org/rp/v1", "action", "", "disposition", false)
                val href = readAttribute(parser, "https://www.w3id.org/rp/v1", "action", "", "href", false)
                val label = readAttribute(parser, "https://www.w3id.org/rp/v1", "action", "", "label", true)

                val action = CtaMetadata.CtaActionMetadata(actionClass!!, disposition!!, href!!, label!!)

                if (action.isValid()) {
                    cta.addAction(action)
                }
            } else {
                skipElement(parser)
            }
        }

        return cta
    }

    /**
     * Maps a numeric code to a single element-text or attribute read; codes 1 to 11 except 3 are
     * defined, and any other throws IllegalArgumentException. The parser must already sit on the
     * element that the code names.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTag(parser: XmlPullParser, type: Int): String? {
        val str: String?

        when (type) {
            1 -> str = readElementText(parser, "guid")
            2 -> str = readElementText(parser, "title")
            4 -> str = readAttribute(parser, "", "enclosure", "", "url", false)
            5 -> str = readElementText(parser, "description")
            6 -> str = readElementText(parser, "pubDate")
            7 -> str = readAttribute(parser, "", "enclosure", "", "length", true)
            8 -> str = readAttribute(parser, "https://www.w3id.org/rp/v1", "sequence", "", "after", true)
            9 -> str = readAttribute(parser, "https://www.w3id.org/rp/v1", "episode-reference", "", "feed-url", false)
            10 -> str = readElementText(parser, "episode-reference", "https://www.w3id.org/rp/v1")
            11 -> str = readElementText(parser, "category")
            else -> throw IllegalArgumentException("Unknown tag type: $type")
        }

        return str
    }

    /**
     * Follows episode.afterGuid forward through the list. Each episode found takes over the
     * current sequenceIndex, and the episode that names it moves back by the chain length. Every
     * recursion level adds to one shared list, which is returned. Example with no greatest hits: A
     * at 0 comes after B, and B after C, both later in the list; this gives C 0, B 1, A 2 and
     * returns [B, C]. Episodes before the current one are never searched.
     */
    private fun sequenceCheck(episodes: ArrayList<EpisodeMetadata>, episode: EpisodeMetadata, collection: ArrayList<EpisodeMetadata>?): ArrayList<EpisodeMetadata> {
        var updateCollection = collection

        if (null == collection)
            updateCollection = ArrayList()

        val indexStart = episodes.indexOf(episode) + 1

        if (episode.afterGuid != null) {
            val menagerieCount = episodes.size

            for (i in indexStart until menagerieCount) {
                val otherEpisode = episodes[i]

                if (episode.afterGuid == otherEpisode.guid) {
                    otherEpisode.sequenceIndex = episode.sequenceIndex

                    // Collect the rest of the chain that follows this episode.
                    val followers = sequenceCheck(episodes, otherEpisode, updateCollection!!)

                    followers.add(0, otherEpisode)

                    episode.sequenceIndex = episode.sequenceIndex + followers.size

                    return followers
                }
            }
        }

        return updateCollection!!
    }

    /**
     * prefer-latest and prefer-oldest return a new list sorted by pubDate. strict-reverse returns
     * a reversed view of the input, and every other value returns the input itself.
     */
    private fun sortEpisodes(sortOrder: String, episodes: List<EpisodeMetadata>): List<EpisodeMetadata> {
        return when (sortOrder) {
            "strict", "default_order" -> episodes
            "strict-reverse" -> episodes.asReversed()
            "prefer-latest" -> episodes.sortedWith(EpisodeNewestFirstComparator())
            "prefer-oldest" -> episodes.sortedWith(EpisodeOldestFirstComparator())
            else -> episodes
        }
    }

    /**
     * Events arrive in this order: onStart; onPodcast before the first item, if there is one;
     * onPodcast again with the final fields; onPromos when any promo is valid; onEpisode for each
     * kept episode in sorted order; then onComplete. An exception inside readFeed stops this
     * sequence and calls onError instead.
     */
    interface RssParserCallback {
        fun onStart()

        fun onError()

        fun onComplete()

        fun onPodcast(podcast: PodcastMetadata)

        fun onEpisode(episode: EpisodeMetadata)

        fun onPromos(promos: List<PromoMetadata>)
    }

    companion object {
        /**
         * Built to log an unparseable pubDate, with the feed tag and the raw date text in its
         * message; readItem passes it to logException rather than throwing it.
         */
        class ParserException(feedUrl: String, message: String?) : RuntimeException(String.format("Parsing exception in feed (%s): %s", feedUrl, message))
    }
}
