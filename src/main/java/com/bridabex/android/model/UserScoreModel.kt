/*
 * Keeps a log of user actions in the actions table behind the app's content provider and turns
 * that log into point totals. Each recording method inserts one row with a type, a timestamp and a
 * feed or episode id, then emits the points for that type. Points are read from string preferences
 * at call time and are not stored in the row. The scoring methods reread the rows and add up
 * points per feed: either for all feeds since a timestamp, sorted highest first, or for a single
 * feed together with its episodes. Every query and insert is wrapped in an RxJava 1 Observable
 * built with Observable.create, so nothing runs until subscription; ScoreUpdateObserver reacts to
 * provider changes by scheduling a prompt, and FeedScoresLoader scores every feed on a loader
 * thread.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.SparseIntArray
import androidx.loader.content.AsyncTaskLoader
import com.bridabex.android.R
import com.bridabex.android.database.Actions as ActionsColumns
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.sync.Prompt
import com.bridabex.android.util.SchedulerTransformers
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getLongColumn
import com.bridabex.android.util.getStringColumn
import timber.log.Timber
import rx.Observable
import rx.functions.Func1
import java.security.InvalidParameterException

/**
 * Holds only the application context and a preference helper, so instances share no state beyond
 * the database and the preferences.
 */
class UserScoreModel private constructor(private val context: Context) {
    private val userPrefHelper: UserPrefHelper

    init {
        userPrefHelper = UserPrefHelper.getInstance(context)
    }

    /**
     * Emits one SparseIntArray keyed by feed id, whose values are the summed points of every
     * action at or after timestamp whose type is in the list below. For example, if feed 7 has two
     * rows of type 102 and the preference for that type holds "5", feed 7 maps to 10.
     */
    private fun loadPodcastScores(timestamp: Long): Observable<SparseIntArray> {
        return Observable.create { observer ->
            // feed and episode action types that count towards a podcast's score
            val scoreTypes = intArrayOf(
                101,
                102,
                103,
                104,
                105,
                106,
                107,
                108,
                109,
                110,
                111,
                112,
                113
            )
            // Keys are feed ids read as Int; a feed with no matching rows never gets an entry.
            val sorting = SparseIntArray()
            // Built once per subscription, so the preferences are read 13 times here rather than
            // once per cursor row.
            val pointsForActions = scoreValuesForTypes(scoreTypes)
            // Slot 0 binds the timestamp placeholder and slots 1..13 bind the IN list, so the
            // array length must stay one more than the type count.
            val selectArgs = arrayOfNulls<String>(1 + scoreTypes.size)
            selectArgs[0] = timestamp.toString()
            // Produces one placeholder per type, joined by commas ("?,?,...,?" with 13 marks for
            // the current list); the marks and selectArgs must stay in step or the query fails.
            var questionMarks = ""
            for (i in scoreTypes.indices) {
                questionMarks += "?"
                if (i < scoreTypes.size - 1) {
                    questionMarks += ","
                }
                selectArgs[i + 1] = scoreTypes[i].toString()
            }
            val select = ActionsColumns.getTimestamp() + " >= ? AND " +
                    ActionsColumns.getType() + " IN (" + questionMarks + ")"
            var scores: Cursor? = null
            try {
                scores = context.contentResolver.query(
                    DatabaseContract.ACTIONS_WITH_FEEDS,
                    arrayOf(
                        ActionsColumns.getEpisodeId(),
                        ActionsColumns.getFeedId(),
                        ActionsColumns.getType()
                    ),
                    select,
                    selectArgs,
                    null
                )
                // The null check covers a provider that returns no cursor, which yields an empty
                // map rather than an error.
                while (scores != null && scores.moveToNext()) {
                    val podcastId = scores.getIntColumn(ActionsColumns.getFeedId())
                    val type = scores.getIntColumn(ActionsColumns.getType())
                    // SparseIntArray.get returns 0 for a missing key, so a type outside the lookup
                    // table adds nothing.
                    val scoreValue = pointsForActions[type]
                    // The first row for a feed starts from the default 0, and later rows add to
                    // the running sum.
                    sorting.put(podcastId, sorting.get(podcastId, 0) + scoreValue)
                }
                // Emits the map only after every row has been summed, so subscribers see just the
                // final totals.
                observer.onNext(sorting)
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            } finally {
                // Runs after either terminal event, releasing the cursor on both paths; scores can
                // still be null here if the query threw.
                IoUtils.closeResource(scores)
            }
        }
    }

    /**
     * Emits the raw cursor of every action row for one episode id, across all feeds; the
     * subscriber owns the cursor and must close it, as getUserScoreForFeed does.
     */
    private fun queryEpisodeTransactions(episodeId: Long): Observable<Cursor> {
        return Observable.create { observable ->
            try {
                val select = ActionsColumns.getEpisodeId() + " = ?"
                val selectArgs = arrayOf(episodeId.toString())
                val episodeTransactions = context.contentResolver.query(
                    DatabaseContract.ACTIONS,
                    null,
                    select,
                    selectArgs,
                    null
                )
                observable.onNext(episodeTransactions)
                observable.onCompleted()
            } catch (exception: Exception) {
                observable.onError(exception)
            }
        }
    }

    /**
     * Inserts one action row tied only to a feed and stamped with the current wall-clock time.
     * Each subscription inserts another row.
     */
    fun recordFeedTransaction(type: Int, podcastId: Long): Observable<Int> {
        return Observable.create { observer ->
            try {
                val actionPayload = ContentValues()
                actionPayload.put(ActionsColumns.getType(), type)
                actionPayload.put(ActionsColumns.getTimestamp(), System.currentTimeMillis())
                actionPayload.put(ActionsColumns.getFeedId(), podcastId)
                val actionUri = context.contentResolver.insert(
                    DatabaseContract.ACTIONS,
                    actionPayload
                )
                Timber.d("USER-SCORE logged | feed: $podcastId | type: $type")
                // Emits the points the type is worth, or 0 when the provider returned no URI for
                // the insert.
                observer.onNext(
                    if (actionUri != null) scoreValueForType(type) else 0
                )
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            }
        }
    }

    /**
     * Builds a type-to-points table from the preferences, with one lookup per given type.
     */
    private fun scoreValuesForTypes(scoreTypes: IntArray): SparseIntArray {
        val values = SparseIntArray()
        for (scoreType in scoreTypes) {
            values.put(scoreType, scoreValueForType(scoreType))
        }
        return values
    }

    /**
     * Maps an action type to the preference key that holds its point value. Types 100 to 115 each
     * have a key, and any other type is worth 0.
     */
    private fun scoreValueForType(type: Int): Int {
        val stringRes: Int = when (type) {
            100 -> R.string.key_score_feed_deferred_install
            101 -> R.string.key_score_feed_import
            102 -> R.string.key_score_feed_follow
            103 -> R.string.key_score_feed_unfollow
            104 -> R.string.key_score_feed_share
            105 -> R.string.key_score_feed_heard_all
            106 -> R.string.key_score_episode_play_recent
            107 -> R.string.key_score_episode_play_playlist
            108 -> R.string.key_score_episode_heard
            109 -> R.string.key_score_episode_playlist_add
            110 -> R.string.key_score_episode_manual_download
            111 -> R.string.key_score_episode_queue_add
            112 -> R.string.key_score_episode_skip
            113 -> R.string.key_score_episode_share
            114 -> R.string.key_score_prompt_executed
            115 -> R.string.key_score_prompt_dismiss
            else -> -1
        }

        // -1 is the marker the else branch above returns for unknown types.
        return if (stringRes != -1) {
            // Points are stored as strings, with "0" as the default when the preference is absent.
            // A non-numeric value makes parseInt throw NumberFormatException; every caller here
            // runs inside a try block that passes it to onError.
            Integer.parseInt(userPrefHelper.getStringPref(stringRes, "0")!!)
        } else {
            0
        }
    }

    /**
     * Turns the per-feed sums into a list ordered from highest score to lowest; see
     * ScoreComparator for the order of ties.
     */
    fun getSortedPodcastScores(timestamp: Long): Observable<List<PodcastScore>> {
        return loadPodcastScores(timestamp).map(SortedScoresMapper())
    }

    /**
     * Emits the cursor for whatever the URI addresses, with no projection or selection;
     * ScoreUpdateObserver passes a changed row's URI. The subscriber must close the cursor.
     */
    fun getTransaction(actionUri: Uri): Observable<Cursor> {
        return Observable.create { observer ->
            try {
                val transactions = context.contentResolver.query(
                    actionUri, null,
                    null, null, null
                )
                observer.onNext(transactions)
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            }
        }
    }

    /**
     * Emits every action row of one type, with all columns in the provider's default order; the
     * caller closes the cursor.
     */
    fun getTransactions(type: Int?): Observable<Cursor> {
        return Observable.create { observer ->
            try {
                val select = ActionsColumns.getType() + " = ?"
                val selectArgs = arrayOf<String?>(type!!.toString())

                val transactions = context.contentResolver.query(
                    DatabaseContract.ACTIONS,
                    null, select, selectArgs, null
                )
                observer.onNext(transactions)
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            }
        }
    }

    /**
     * Adds up points for actions recorded against the feed, then, only for a followed feed, the
     * points for actions on each of its episodes recorded against other feeds.
     */
    fun getUserScoreForFeed(podcastId: Long?): Observable<Long> {
        return Observable.create { observer ->
            try {
                // The selection is built in two parts so that a null id can become IS NULL,
                // because "= ?" can never match a NULL column in SQL.
                val select = StringBuilder(ActionsColumns.getType() + " >= ? AND ")
                // Binds 100 as the lower bound on type, the lowest type scoreValueForType knows;
                // rows with lower types are excluded before summing.
                var selectArgs = arrayOf("100")

                if (podcastId != null) {
                    select.append(ActionsColumns.getFeedId()).append(" = ? ")
                    selectArgs = DatabaseUtils.appendSelectionArgs(
                        selectArgs,
                        arrayOf(podcastId.toString())
                    )
                } else {
                    // With no id, only actions recorded without any feed are counted.
                    select.append(ActionsColumns.getFeedId()).append(" IS NULL ")
                }

                val feedTransactions = context.contentResolver.query(
                    DatabaseContract.ACTIONS,
                    null, select.toString(), selectArgs, null
                )

                // Each row adds the current preference value for its type, so changing a
                // preference also changes the score of past actions.
                var score: Long = 0

                while (feedTransactions != null && feedTransactions.moveToNext()) {
                    val type = feedTransactions.getLongColumn(ActionsColumns.getType()).toInt()
                    score += scoreValueForType(type).toLong()
                }
                // Closed here because the feed-pass cursor is not used again; the episode pass
                // opens its own cursors.
                IoUtils.closeResource(feedTransactions)

                // get score from episodes in the feed
                // (only if you're following the podcast!)
                val podcastModel = PodcastModel.get(context)
                // A null `podcastId` (the app's own score) has no feed and no episodes to add.
                val podcast = if (podcastId == null) null else podcastModel.getPodcast(podcastId).toBlocking().single()
                // Episode actions count only when the podcast exists and is followed. All lookups
                // here block, so they run on the subscribing thread.
                if (podcastId != null && podcast?.isFollowed == true) {
                    val cursorEpisodes =
                        EpisodeModel.get(context).getAllEpisodesForShowUnfiltered(podcastId).toBlocking().single()
                    // Each episode row's guid is resolved to an Episode so that its id can key the
                    // actions query; rows with an empty guid or no matching episode are skipped.
                    while (cursorEpisodes != null && cursorEpisodes.moveToNext()) {
                        val guid =
                            cursorEpisodes.getStringColumn("episodes_ref_guid")
                        if (!TextUtils.isEmpty(guid)) {
                            // singleOrDefault(null) yields null when the lookup emits nothing, and
                            // the check below then skips the episode.
                            val episode = EpisodeModel.get(context).getEpisodeByGuid2(guid).toBlocking()
                                .singleOrDefault(null)
                            if (episode != null) {
                                val episodeTransactions = queryEpisodeTransactions(
                                    episode.id
                                ).toBlocking().single()
                                // Example: episode 12 has one row under feed 5 and one under feed
                                // 9. Scoring feed 5 skips the first row and adds the second.
                                while (episodeTransactions.moveToNext()) {
                                    // Actions recorded against this feed were counted above.
                                    if (episodeTransactions.getLongColumn(ActionsColumns.getFeedId()) == podcastId) continue
                                    val type = episodeTransactions
                                        .getLongColumn(ActionsColumns.getType()).toInt()
                                    score += scoreValueForType(type).toLong()
                                }
                                IoUtils.closeResource(episodeTransactions)
                            }
                        }
                    }
                    IoUtils.closeResource(cursorEpisodes)
                }
                // Emits exactly one value, which is 0 when nothing matched.
                observer.onNext(score)
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            }
        }
    }

    /**
     * Records an install attribution row of type 100 with the deeplink and the feed. A null feed
     * id throws InvalidParameterException from inside the create block.
     */
    fun recordAttributionTransaction(deeplink: String, podcastId: Long?): Observable<Boolean> {
        return Observable.create { observer ->
            if (podcastId == null) {
                throw InvalidParameterException("installation must be attributed to a feed")
            }
            try {
                val actionPayload = ContentValues()
                actionPayload.put(
                    ActionsColumns.getType(),
                    100
                )
                actionPayload.put(ActionsColumns.getTimestamp(), System.currentTimeMillis())
                actionPayload.put(ActionsColumns.getDeeplink(), deeplink)
                actionPayload.put(ActionsColumns.getFeedId(), podcastId)

                context.contentResolver.insert(DatabaseContract.ACTIONS, actionPayload)
                // Emits true once the insert call returns, without checking the returned URI.
                observer.onNext(true)
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            }
        }
    }

    /**
     * Records the podcast transaction for the podcast associated with programId.
     */
    fun recordFeedTransaction(type: Int, programId: String): Observable<Int> {
        // Resolves the program id to a podcast and delegates to the feed-id overload. When no
        // podcast matches, it emits 0 and inserts nothing.
        return PodcastModel.get(context).getPodcastByProgramId(programId)
            .flatMap { podcast ->
                if (podcast != null) {
                    recordFeedTransaction(type, podcast.id)
                } else {
                    Observable.just(0)
                }
            }
    }

    /**
     * Records the transaction for the episode, and the podcast associated with the episode.
     */
    fun recordEpisodeTransaction(type: Int, episodeId: Long): Observable<Int> {
        // Loads the episode first; a missing episode emits 0 and records nothing.
        return EpisodeModel.get(context).getEpisode(episodeId)
            .flatMap { episode ->
                episode?.let { recordEpisodeTransaction(type, it) } ?: Observable.just(0)
            }
    }

    /**
     * Records the transaction for the episode, and the podcast associated with the episode.
     */
    fun recordEpisodeTransaction(type: Int, episode: Episode): Observable<Int> {
        // A positive preferred feed id wins; otherwise the episode's own feed id is used, so
        // preferredFeedId 0 with feedId 42 records against 42. Only one row is inserted, carrying
        // both the episode id and the chosen feed id.
        val feedId = if (episode.preferredFeedId > 0) episode.preferredFeedId else episode.feedId
        return insertEpisodeTransaction(type, feedId, episode.id)
    }

    /**
     * Has the same insert-and-emit-points shape as the feed overload of recordFeedTransaction,
     * with the episode id added to the row.
     */
    private fun insertEpisodeTransaction(actionType: Int, feedId: Long, episodeId: Long): Observable<Int> {
        return Observable.create { observer ->
            try {
                val actionPayload = ContentValues()
                actionPayload.put(ActionsColumns.getType(), actionType)
                actionPayload.put(ActionsColumns.getTimestamp(), System.currentTimeMillis())
                actionPayload.put(ActionsColumns.getEpisodeId(), episodeId)
                actionPayload.put(ActionsColumns.getFeedId(), feedId)
                val actionUri = context.contentResolver.insert(
                    DatabaseContract.ACTIONS,
                    actionPayload
                )
                Timber.d("USER-SCORE logged | feed: $feedId | type: $actionType")
                observer.onNext(
                    if (actionUri != null) scoreValueForType(actionType) else 0
                )
                observer.onCompleted()
            } catch (exception: Exception) {
                observer.onError(exception)
            }
        }
    }

    /**
     * Holds one feed's summed points, as produced by SortedScoresMapper.
     */
    data class PodcastScore(val podcastId: Long, val score: Int)

    /**
     * Copies the SparseIntArray into a list in its key order, which is ascending feed id, then
     * sorts it by score, highest first.
     */
    private class SortedScoresMapper : Func1<SparseIntArray, ArrayList<PodcastScore>> {
        override fun call(sortedPodcastIdsForScore: SparseIntArray): ArrayList<PodcastScore> {
            val podcastScores = ArrayList<PodcastScore>()
            val sparseIntArraySize = sortedPodcastIdsForScore.size()
            for (index in 0 until sparseIntArraySize) {
                val podcastId = sortedPodcastIdsForScore.keyAt(index).toLong()
                val score = sortedPodcastIdsForScore.valueAt(index)
                podcastScores.add(PodcastScore(podcastId, score))
            }
            // Lists of zero or one entry are already in order.
            if (podcastScores.size > 1) {
                podcastScores.sortWith(ScoreComparator)
            }
            return podcastScores
        }

        /**
         * Puts higher scores first and compares equal scores as 0; because sortWith is stable,
         * ties keep ascending feed id order. Example: {3:5, 8:9, 11:5} becomes 8, 3, 11.
         */
        private object ScoreComparator : Comparator<PodcastScore> {
            override fun compare(
                PodcastScore1: PodcastScore,
                PodcastScore2: PodcastScore
            ): Int {
                return if (PodcastScore1.score < PodcastScore2.score) {
                    1
                } else if (PodcastScore1.score == PodcastScore2.score) {
                    0
                } else {
                    -1
                }
            }
        }
    }

    /**
     * When a watched row changes, finds the feed that row belongs to and schedules the first
     * unfinished prompt of that feed's program for display. It registers nothing itself; it must
     * be registered with a content resolver before notifications arrive.
     */
    class ScoreUpdateObserver(
        context: Context,
        handler: Handler
    ) : ContentObserver(handler) {
        private val userScoreModel: UserScoreModel = UserScoreModel.getInstance(context)
        private val promptModel: PromptModel = PromptModel.getInstance(context)
        private val podcastModel: PodcastModel = PodcastModel.get(context)

        /**
         * Forwards to the two-argument overload with a null URI.
         */
        override fun onChange(selfChange: Boolean) {
            this.onChange(selfChange, null)
        }

        /**
         * The changed row is read, its feed id selects a podcast, and the podcast's program id
         * selects unfinished prompts. When a lookup finds nothing, each step passes null down, and
         * the final consumer then does nothing.
         */
        override fun onChange(selfChange: Boolean, updateUri: Uri?) {
            userScoreModel.getTransaction(updateUri!!)
                .flatMap { transactionCursor ->
                    val feedId: Long = if (transactionCursor.moveToFirst()) {
                        transactionCursor.getLongColumn(ActionsColumns.getFeedId())
                    } else {
                        -1
                    }
                    IoUtils.closeResource(transactionCursor)
                    // -1 marks an empty cursor; feed ids of 0 and above go on to the podcast
                    // lookup.
                    if (feedId > -1) {
                        podcastModel.getPodcast(feedId)
                    } else {
                        Observable.just(null)
                    }
                }
                .flatMap { podcast ->
                    if (podcast != null) {
                        promptModel.getUnfinishedPrompts(null, podcast.programId, null, true)
                    } else {
                        Observable.just<List<Prompt>>(null)
                    }
                }
                .compose(SchedulerTransformers.newThreadToMain<List<Prompt>>())
                .subscribe(
                    { unfinishedPrompts ->
                        if (unfinishedPrompts != null && !unfinishedPrompts.isEmpty()) {
                            // Only the first prompt, in the order returned, is scheduled.
                            promptModel.schedulePromptDisplay(unfinishedPrompts[0])
                        }
                    },
                    { error -> Timber.e(error) }
                )
        }
    }

    /**
     * Computes a score for every feed on the loader's background thread and caches the list, so a
     * restart redelivers it without querying again.
     */
    class FeedScoresLoader(context: Context) : AsyncTaskLoader<List<FeedScoresLoader.FeedScoreData>>(context) {
        private val scoreModel: UserScoreModel = UserScoreModel.getInstance(context)
        private val podcastModel: PodcastModel = PodcastModel.get(context)
        private var cachedScores: List<FeedScoreData>? = null

        /**
         * Results that arrive after reset are dropped. While the loader is stopped, results are
         * only cached and are handed over on the next start.
         */
        override fun deliverResult(scores: List<FeedScoreData>?) {
            if (isReset) {
                return
            }

            cachedScores = scores
            if (isStarted) {
                super.deliverResult(scores)
            }
        }

        /**
         * Stops loading and drops the cache, so the next start runs a fresh load.
         */
        override fun onReset() {
            onStopLoading()
            if (cachedScores != null) {
                cachedScores = null
            }
        }

        /**
         * Delivers cached data at once; with no cache, it starts a background load.
         */
        override fun onStartLoading() {
            val scores = cachedScores
            if (scores != null) {
                deliverResult(scores)
            } else {
                forceLoad()
            }
        }

        /**
         * Scores each distinct feed with getUserScoreForFeed, blocking on every call, then looks
         * each feed up for its title and author. The result follows HashMap iteration order and is
         * not sorted by score.
         */
        override fun loadInBackground(): List<FeedScoreData> {
            val datas = ArrayList<FeedScoreData>()
            val scoreHash = HashMap<Long, Int>()

            var feeds: Cursor? = null
            try {
                feeds = podcastModel.getAllFeeds().toBlocking().single()

                while (feeds != null && feeds.moveToNext()) {
                    val feedId = feeds.getLongColumn("podcasts__id")
                    // The map removes duplicate feeds that appear on more than one cursor row, so
                    // each feed is scored once.
                    if (!scoreHash.containsKey(feedId)) {
                        scoreHash[feedId] = 0
                        val score = scoreModel.getUserScoreForFeed(feedId).toBlocking().single()
                        scoreHash[feedId] = score.toInt()
                    }
                }

                for (id in scoreHash.keys) {
                    val score = scoreHash[id]
                    val podcast = podcastModel.getPodcast(id).toBlocking().single()
                    var title = podcast?.title
                    // Feeds whose podcast lookup emits null get the placeholder title, and their
                    // author stays null.
                    if (title == null) title = "no title"
                    datas.add(FeedScoreData(score!!, id, title, podcast?.author))
                }
            } finally {
                IoUtils.closeResource(feeds)
            }
            return datas
        }

        /**
         * feedId is only a constructor parameter and is not stored as a property. As an inner
         * class, each instance holds a reference to its loader.
         */
        inner class FeedScoreData(val score: Int, feedId: Long, val title: String,
                val author: String?)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): UserScoreModel {
            // Creates a new instance on every call, bound to the application context so that no
            // Activity is held.
            return UserScoreModel(context.applicationContext)
        }
    }
}
