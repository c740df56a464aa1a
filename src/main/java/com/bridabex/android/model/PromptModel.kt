/*
 * Manages rows in the prompts table behind DatabaseContract.PROMPTS_URI and an AlarmManager
 * broadcast to PromptDisplayPollReceiver that triggers prompt checks. It creates app-level, follow
 * and RSS promo prompts, finds which prompts are eligible or due, and records when they are shown
 * and how the user reacted. Nearly every operation is a cold RxJava 1 Observable that does
 * blocking ContentResolver work only when subscribed; a few public methods subscribe themselves
 * through SchedulerTransformers.newThreadToMain. The trigger time, timestamp, retry count and
 * reaction columns carry state between calls: schedulePromptDisplay stores a future trigger time,
 * getPromptsWaitingForDisplay returns rows whose trigger has passed since their last display, and
 * updatePromptDisplayed stamps the timestamp that removes them again. Two AsyncTaskLoaders expose
 * the query results to UI code.
 */
package com.bridabex.android.model

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.loader.content.AsyncTaskLoader
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.DeepLinkHelper
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.`object`.sync.Prompt
import com.bridabex.android.prompts.PromptDisplayPollReceiver
import com.bridabex.android.sync.parser.metadata.PromoMetadata
import com.bridabex.android.util.SchedulerTransformers
import com.bridabex.android.util.getStringColumn
import rx.Observable
import rx.Subscriber
import rx.functions.Func1

/**
 * Built only through getInstance, which hands in the application context rather than the caller's
 * context.
 */
class PromptModel private constructor(internal var mContext: Context) {
    /**
     * AlarmManager matches alarms by PendingIntent, so this removes whichever alarm was last
     * registered with the intent from getPollIntent, whether repeating or one-shot.
     */
    private fun cancelAlarm() {
        val manager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(getPollIntent())
    }

    /**
     * Request code 100, the same receiver class and FLAG_UPDATE_CURRENT give an equal
     * PendingIntent on every call. That lets cancelAlarm, startPromptPollAlarm and
     * schedulePromptDisplay all address one alarm slot.
     */
    private fun getPollIntent(): PendingIntent {
        val intent = Intent(mContext, PromptDisplayPollReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(mContext, 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return pendingIntent
    }

    /**
     * get prompts that are waiting to be displayed
     */
    fun getPromptsWaitingForDisplay(): Observable<List<Prompt>> =
        Observable.create { subscriber: Subscriber<in List<Prompt>> ->
            var c: Cursor? = null
            // Selects prompts whose trigger time is set, already in the past, and later than the
            // last display timestamp. Example: timestamp 1000, trigger 5000, now 6000 is selected;
            // after a display sets timestamp to about 6000, trigger 5000 is no longer greater, so
            // the row drops out.
            try {
                val promptList: MutableList<Prompt> = ArrayList()
                val args = arrayOf(System.currentTimeMillis().toString())
                c = mContext.contentResolver.query(DatabaseContract.PROMPTS_URI, null,
                        "prompts_trigger_time IS NOT 0 AND prompts_trigger_time < ? AND " +
                                "prompts_trigger_time > prompts_timestamp", args, null)
                while(c != null && c.moveToNext()) {
                    // Each row must map to a Prompt, and isReady is evaluated synchronously per
                    // prompt on the subscribing thread.
                    val p = Prompt.factory.fromCursor(c)!!
                    if (p.isReady(mContext).toBlocking().single()) {
                        promptList.add(p)
                    }
                }
                // Comparing b against a sorts by priority, highest first.
                promptList.sortWith(object : Comparator<Prompt> {
                    override fun compare(a: Prompt, b: Prompt): Int {
                        val bPriority = b.priority(mContext)
                        val aPriority = a.priority(mContext)
                        return bPriority.compareTo(aPriority)
                    }
                })
                subscriber.onNext(promptList)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // The cursor is closed on every path, including when the query or a readiness
                // check throws.
                ResourceCloser.closeResource(c)
                subscriber.onCompleted()
            }
        }

    // =============================================================================================
    // APP PROMPTS
    // =============================================================================================
    /**
     * creates app level prompts if they don't exist yet. returns true if an insert happens.
     */
    fun loadAppPrompts(): Observable<Boolean> {
        // Looks at every prompt with no program id, of any type or status, and inserts one of each
        // PromptType.types only when there are none. Whether or not each insert succeeds, the
        // result is true.
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            var c: Cursor? = null
            try {
                c = getPromptsForShow(null).toBlocking().first()
                // A null cursor from the provider fails here and is reported through onError.
                if (c!!.count == 0) {
                    for (type in Prompt.PromptType.types) {
                        // A failing insert for one type is only logged, so the remaining types are
                        // still inserted.
                        addPrompt(type, null).toBlocking().subscribe({ }, { e -> timber.log.Timber.e(e) })
                    }
                    subscriber.onNext(true)
                } else {
                    subscriber.onNext(false)
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(c)
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Cancelling first ensures only this repeating alarm occupies the shared PendingIntent. The
     * first poll comes about 100 ms later, then roughly every 6 hours. ELAPSED_REALTIME does not
     * wake the device, so a poll due during sleep is delivered on the next wake.
     */
    fun startPromptPollAlarm() {
        cancelAlarm()
        val manager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = getPollIntent()
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100,
                6 * DateUtils.HOUR_IN_MILLIS, pendingIntent)
    }

    /**
     * @return true if prompt was successfully reset
     */
    fun resetPrompts(): Observable<Boolean> {
        // Zeroing the feed display time makes feedPromptDisplayCooldownCheck pass immediately.
        // Zeroing trigger time, timestamp, reaction and retry count on every row takes all prompts
        // out of getPromptsWaitingForDisplay and returns them to the no-reaction branch of
        // getUnfinishedPrompts.
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            try {
                AppPrefHelper.getInstance(mContext).lastFeedPromptDisplayTime = 0
                val values = ContentValues()
                values.put("prompts_timestamp", 0)
                values.put("prompts_trigger_time", 0)
                values.put("prompts_reaction", 0)
                values.put("prompts_retry_count", 0)
                val updatedRows =
                        mContext.contentResolver.update(DatabaseContract.PROMPTS_URI, values,
                                "prompts__id IS NOT NULL", null)
                subscriber.onNext(updatedRows > 0)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        })
    }

    /**
     * Matches one prompt type, either for the given program or, when programId is null, only rows
     * with no program. The subscriber receives an open cursor and must close it.
     */
    fun getPrompt(type: Int, programId: String?): Observable<Cursor> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Cursor> ->
            try {
                var selection = arrayOf(type.toString())
                val returnSelection: String = when {
                    programId != null -> {
                        // The program id is appended after the type, so the arguments stay in the
                        // same order as the two placeholders.
                        selection = DatabaseUtils.appendSelectionArgs(selection, arrayOf(programId))
                        "prompts_type = ?" + " AND prompts_program_id = ?"
                    }
                    else -> {
                        "prompts_type = ?" + " AND prompts_program_id IS NULL"
                    }
                }
                var c: Cursor? = null
                // Both branches produce a non-empty selection, so the query runs in either case.
                if (!TextUtils.isEmpty(returnSelection)) {
                    c = mContext.contentResolver.query(DatabaseContract.PROMPTS_URI, null, returnSelection,
                            selection, null)
                }
                // The provider may return null here, and it is passed on unchanged.
                subscriber.onNext(c)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Returns every prompt for one program, or those with no program when programId is null,
     * regardless of type or status; the caller owns the cursor.
     */
    private fun getPromptsForShow(programId: String?): Observable<Cursor> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Cursor> ->
            try {
                var selection: String
                // The IS NULL branch has no placeholder, so the empty argument array is what the
                // query needs there.
                var selectionArgs = arrayOf<String>()
                when {
                    programId != null -> {
                        selection = "prompts_program_id = ?"
                        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, arrayOf(programId))
                    }
                    else -> selection = "prompts_program_id IS NULL"
                }
                val c = mContext.contentResolver.query(DatabaseContract.PROMPTS_URI, null, selection,
                        selectionArgs, null)
                subscriber.onNext(c)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        })
    }

    @JvmOverloads
    fun getUnfinishedPrompts(type: Int?, programId: String?, trigger: Int?,
                             forNotifications: Boolean = false): Observable<List<Prompt>> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in List<Prompt>> ->
            var c: Cursor? = null
            try {
                val promptList: MutableList<Prompt> = ArrayList()
                val now = System.currentTimeMillis()
                // Both limits are string preferences. A missing value fails the !!, and a
                // non-numeric period fails toLong; either is reported through onError. maxRetries
                // is bound as text without conversion.
                val defaultPeriod = UserPrefHelper.getInstance(
                        mContext).getStringPref(R.string.key_prompt_default_retry_period)!!.toLong()
                val maxRetries = UserPrefHelper.getInstance(
                        mContext).getStringPref(R.string.key_prompt_default_retry_max)!!
                // The row must be active (status 0) and inside its start/end window, where -1
                // means unbounded. It must then either have no reaction yet, or have a reaction
                // other than 1 with retries left and a last display older than the retry period.
                var selection = "prompts_status = ?" +
                        " AND (prompts_start_time = -1 OR prompts_start_time < ?) AND (" +
                        "prompts_end_time = -1 OR prompts_end_time > ?) AND ((" +
                        "prompts_reaction = ?"
                // The trigger filter sits inside the no-reaction group, so it does not restrict
                // prompts that qualify through the retry branch.
                if (forNotifications) {
                    // only non-triggered prompts should be available in notifications
                    selection += " AND prompts_trigger_time = 0"
                }
                selection += ") OR (" +
                        "prompts_reaction != ? AND prompts_retry_count < ? AND (" +
                        "prompts_timestamp + ?) < ?))"
                // status active, no reaction, positive reaction
                var args = arrayOf("0", now.toString(), now.toString(),
                        "0", "1",
                        maxRetries, defaultPeriod.toString(), now.toString())
                // Each optional filter follows the closing parenthesis of the OR groups, so it
                // applies to both branches. Its argument is appended in the same order as its
                // clause.
                if (type != null) {
                    selection += " AND prompts_type = ?"
                    args = DatabaseUtils.appendSelectionArgs(args, arrayOf(type.toString()))
                }
                if (programId != null) {
                    selection += " AND prompts_program_id = ?"
                    args = DatabaseUtils.appendSelectionArgs(args, arrayOf(programId))
                }
                if (trigger != null) {
                    selection += " AND prompts_trigger = ?"
                    args = DatabaseUtils.appendSelectionArgs(args, arrayOf(trigger.toString()))
                }
                // Kotlin's sortWith is stable, so prompts of equal priority keep this SQL order
                // after the priority sort below.
                val sort = "prompts_reaction DESC, prompts_timestamp ASC"
                c = mContext.contentResolver.query(DatabaseContract.PROMPTS_URI, null, selection, args, sort)
                while (c != null && c.moveToNext()) {
                    val p = Prompt.factory.fromCursor(c)!!
                    if (p.isReady(mContext).toBlocking().single()) {
                        promptList.add(p)
                    }
                }
                // Highest priority first, as in getPromptsWaitingForDisplay.
                promptList.sortWith(Comparator { a, b -> b.priority(mContext).compareTo(a.priority(mContext)) })
                subscriber.onNext(promptList)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // The cursor is closed whether the query succeeds or fails; on success onCompleted
                // has already been sent above.
                ResourceCloser.closeResource(c)
            }
        })
    }

    /**
     * update a prompt to tag when it's ready to display
     */
    private fun updatePromptTriggerTimestamp(prompt: Prompt, timestamp: Long): Observable<Boolean> {
        // Updates one row by its _id. The Boolean is true when a row was changed, and false if the
        // prompt no longer exists.
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            try {
                val values = ContentValues()
                values.put("prompts_trigger_time", timestamp)
                val args = arrayOf(prompt.id.toString())
                val updatedRows = mContext.contentResolver.update(DatabaseContract.PROMPTS_URI, values,
                        "prompts__id = ?", args)
                subscriber.onNext(updatedRows > 0)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        })
    }

    /**
     * this is called when a prompt is fully shown to the user. in other words, it is a prompt
     * that has not been dismissed.
     */
    fun updatePromptDisplayed(prompt: Prompt, displayMode: Int): Observable<Boolean> {
        // The timestamp is set to now. Display modes 0 and 1 also raise the retry count, using the
        // value held by the passed Prompt: retryCount 2 is written as 3.
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            try {
                val now = System.currentTimeMillis()
                val values = ContentValues()
                values.put("prompts_timestamp", now)
                if (displayMode == 0 || displayMode == 1) {
                    values.put("prompts_retry_count", prompt.retryCount + 1)
                }
                val args = arrayOf(prompt.id.toString())
                val updatedRows = mContext.contentResolver.update(DatabaseContract.PROMPTS_URI, values,
                        "prompts__id = ?", args)
                // Only mode 0 starts the 6-hour feed cooldown checked by
                // feedPromptDisplayCooldownCheck.
                if (displayMode == 0) {
                    AppPrefHelper.getInstance(mContext).lastFeedPromptDisplayTime = now
                }
                subscriber.onNext(updatedRows > 0)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Both writes are fire-and-forget; their results are not observed, and a failed score write
     * is only logged. A score is recorded only for prompts tied to a program.
     */
    fun recordReaction(prompt: Prompt, reactionCode: Int, userScoreActionId: Int) {
        // Runs on the transformer's schedulers; nothing waits for the result.
        updatePromptReaction(prompt.id, reactionCode)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe()
        // Copying the property to a local lets the null check smart-cast it for
        // recordFeedTransaction.
        val programId = prompt.programId
        if (programId != null) {
            UserScoreModel.getInstance(mContext).recordFeedTransaction(userScoreActionId, programId)
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe({ }, { e -> timber.log.Timber.e(e) })
        }
    }

    /**
     * The stored reaction code decides which branch of getUnfinishedPrompts a prompt can still
     * match.
     */
    private fun updatePromptReaction(promptId: Long, reaction: Int): Observable<Boolean> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            try {
                val values = ContentValues()
                values.put("prompts_reaction", reaction)
                val args = arrayOf(promptId.toString())
                val updatedRows =
                        mContext.contentResolver.update(DatabaseContract.PROMPTS_URI, values, "prompts__id = ?", args)
                subscriber.onNext(updatedRows > 0)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Starts from the promo's own values, then sets type 2, trigger 0 and the program id,
     * replacing any values toContentValues gave these keys.
     */
    fun addRssPromo(promo: PromoMetadata, programId: String): Observable<Uri> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Uri> ->
            try {
                val values = promo.toContentValues()
                values.put("prompts_type", 2)
                values.put("prompts_trigger", 0)
                values.put("prompts_program_id", programId)
                val uri = mContext.contentResolver.insert(DatabaseContract.PROMPTS_URI, values)
                subscriber.onNext(uri)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        })
    }

    /**
     * Rewrites the promo fields and sets status 0, which reactivates a row that expirePrompt
     * marked with status 1. Rows match on program id plus server id.
     */
    private fun updatePrompt(promo: PromoMetadata, programId: String): Observable<Boolean> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            try {
                val values = promo.toContentValues()
                values.put("prompts_status", 0)
                // A promo without an id fails the !! and is reported through onError.
                val args = arrayOf(programId, promo.promoId!!)
                val selection = "prompts_program_id = ? AND prompts_server_id = ?"
                val updatedRows = mContext.contentResolver.update(DatabaseContract.PROMPTS_URI, values, selection, args)
                subscriber.onNext(updatedRows > 0)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        })
    }

    /**
     * Types 3 and 4 are app-level prompts with no program. Each has a positive action to its
     * enable deep link and a neutral action to settings, joined by "&,", and trigger 1. Type 1 is
     * a follow prompt tied to a program with trigger 0.
     */
    fun addPrompt(type: Int, optionalProgramId: String?): Observable<Uri> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Uri> ->
            try {
                val values = ContentValues()
                values.put("prompts_type", type)
                var programId: String? = null
                when (type) {
                    // sync prompt
                    3 -> {
                        values.put("prompts_actions", Prompt.PromptAction.formatter.format(
                                "positive",
                                mContext.getString(R.string.internal_deeplink_enable_sync),
                                UserPrefHelper.getInstance(
                                        mContext).getStringPref(R.string.key_prompt_app_default_action_execute)!!) + "&," +
                                Prompt.PromptAction.formatter.format(
                                        "neutral",
                                        mContext.getString(R.string.internal_deeplink_settings),
                                        UserPrefHelper.getInstance(
                                                mContext).getStringPref(R.string.key_prompt_app_default_action_dismiss)!!))
                        values.put("prompts_action_url_base",
                                mContext.getString(R.string.internal_deeplink_settings))
                        values.put("prompts_trigger", 1)
                    }
                    // analytics prompt
                    4 -> {
                        values.put("prompts_actions", Prompt.PromptAction.formatter.format(
                                "positive",
                                mContext.getString(R.string.internal_deeplink_enable_analytics),
                                UserPrefHelper.getInstance(
                                        mContext).getStringPref(R.string.key_prompt_app_default_action_execute)!!) + "&," +
                                Prompt.PromptAction.formatter.format(
                                        "neutral",
                                        mContext.getString(R.string.internal_deeplink_settings),
                                        UserPrefHelper.getInstance(
                                                mContext).getStringPref(R.string.key_prompt_app_default_action_dismiss)!!))
                        values.put("prompts_action_url_base",
                                mContext.getString(R.string.internal_deeplink_settings))
                        values.put("prompts_trigger", 1)
                    }
                    // follow prompt
                    1 -> {
                        if (optionalProgramId == null) {
                            subscriber.onError(IllegalArgumentException("programId cannot be null for Prompt"))
                        }
                        programId = optionalProgramId
                        val actionText = mContext.getString(R.string.internal_deeplink_follow_and_sync,
                                optionalProgramId)
                        values.put("prompts_actions", Prompt.PromptAction.formatter.format("positive", actionText,
                                UserPrefHelper.getInstance(
                                        mContext).getStringPref(R.string.key_prompt_follow_action_execute)!!))
                        values.put("prompts_action_url_base", DeepLinkHelper.getShareShowUrl(mContext, optionalProgramId!!))
                        values.put("prompts_program_id", programId)
                        values.put("prompts_trigger", 0)
                    }
                    // rss promo prompt
                    2 -> throw IllegalArgumentException("promotional prompts can only be added from rss source")
                    else -> throw IllegalArgumentException("prompt type not supported")
                }
                val uri = mContext.contentResolver.insert(DatabaseContract.PROMPTS_URI, values)
                subscriber.onNext(uri)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        })
    }

    /*
    processing a podcast's RSS feed will automatically create promotional prompts as well.
    * any new prompts will be added as active prompts and expired prompts will have their status
    * updated to expired.
     */
    fun processRssPromos(promos: List<PromoMetadata>,
                         programId: String): Observable<Boolean> {
        // get ids of all promos in RSS just parsed for the sake of comparison
        val promoIds: MutableList<String> = ArrayList()
        // Collects the server ids of the parsed promos. For a repeated id, indexOf below always
        // resolves to the first promo carrying it.
        for (promo in promos) {
            promoIds.add(promo.promoId!!)
        }
        // Reads the existing promo rows for this program, then synchronously reconciles them with
        // the parsed list inside flatMap. The transformer applies to the whole chain, including
        // the blocking writes.
        return getPrompt(2, programId)
                .flatMap(Func1 { c: Cursor? ->
                    val promptIds: MutableList<String> = ArrayList()
                    // The cursor from getPrompt must be non-null, and every row must have a server
                    // id, or the !! fails.
                    while (c!!.moveToNext()) {
                        promptIds.add(getStringColumn(c, "prompts_server_id")!!)
                    }
                    ResourceCloser.closeResource(c)
                    // run through promos parsed from RSS and add/reactivate all
                    for (id in promoIds) {
                        // Example: parsed [a, b] against stored [b, c] updates and reactivates b,
                        // inserts a, and then the next loop expires c.
                        if (promptIds.contains(id)) {
                            updatePrompt(promos[promoIds.indexOf(id)],
                                    programId).toBlocking().subscribe()
                        } else addRssPromo(promos[promoIds.indexOf(id)],
                                programId).toBlocking().subscribe()
                    }
                    // run through prompts and expire/take offline all that no longer exist
                    for (id in promptIds) {
                        if (!promoIds.contains(id)) {
                            expirePrompt(id, programId).toBlocking().subscribe()
                        }
                    }
                    // Emits true once both loops have run; the writes' own Boolean results are not
                    // checked.
                    return@Func1 Observable.just(true)
                })
                .compose(SchedulerTransformers.newThreadToMain())
    }

    /**
     * Status 1 marks a promo as expired without deleting the row, so updatePrompt can reactivate
     * it if the promo reappears.
     */
    private fun expirePrompt(promoId: String, programId: String): Observable<Boolean> {
        return Observable.create(Observable.OnSubscribe { subscriber: Subscriber<in Boolean> ->
            try {
                val values = ContentValues()
                values.put("prompts_status", 1)
                val args = arrayOf(programId, promoId)
                val selection = "prompts_program_id = ? AND prompts_server_id = ?"
                val updatedRows = mContext.contentResolver.update(DatabaseContract.PROMPTS_URI, values, selection, args)
                subscriber.onNext(updatedRows > 0)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        })
    }

    /**
     * The trigger time is stored in wall-clock milliseconds, matching
     * getPromptsWaitingForDisplay's comparison with currentTimeMillis. A one-shot alarm is added
     * only for delays under an hour; longer delays wait for the 6-hourly poll. Example: a
     * 30-minute delay sets trigger now+30 min and an alarm 30 min of elapsed time ahead; a 3-hour
     * delay only stores the trigger.
     */
    fun schedulePromptDisplay(prompt: Prompt) {
        val delay = prompt.retryDelay(mContext)
        updatePromptTriggerTimestamp(prompt, System.currentTimeMillis() + delay).compose(
                SchedulerTransformers.newThreadToMain()).subscribe {
            // Elapsed realtime is used here because the alarm type is ELAPSED_REALTIME, which does
            // not shift when the wall clock changes.
            val startTime = SystemClock.elapsedRealtime() + delay
            if (delay < DateUtils.HOUR_IN_MILLIS) {
                val manager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val pendingIntent = getPollIntent()
                // The PendingIntent equals the one startPromptPollAlarm uses, so AlarmManager
                // replaces any alarm already registered with it by this one-shot alarm.
                manager.set(AlarmManager.ELAPSED_REALTIME, startTime, pendingIntent)
            }
        }
    }

    /**
     * checks to make sure some time (currently 6 hours) has elapsed since the last time a feed
     * prompt was shown to the user.
     * @return true if it is okay to display any type of prompt to the user
     */
    fun feedPromptDisplayCooldownCheck(): Boolean {
        val now = System.currentTimeMillis()
        val lastDisplayTimestamp = AppPrefHelper.getInstance(mContext).lastFeedPromptDisplayTime
        // Strictly more than 21,600,000 ms must have passed. After resetPrompts stores 0, the
        // difference is the whole current time, so the check passes.
        return (now - lastDisplayTimestamp) > 6 * DateUtils.HOUR_IN_MILLIS
    }

    /**
     * Loads the results of getUnfinishedPrompts for the given filters, without the notification
     * restriction, on the loader's background thread. It keeps the last result and redelivers it
     * on restart.
     */
    class ReadyPromptsLoader(context: Context, private val promptType: Int?, private val programId: String?,
                             private val trigger: Int?) : AsyncTaskLoader<List<Prompt>>(context) {
        private var cachedPrompts: List<Prompt>? = null
        private val promptModel = getInstance(context)
        /**
         * Results that arrive after a reset are dropped. Otherwise they are cached, and only
         * passed to the framework while the loader is started.
         */
        override fun deliverResult(prompts: List<Prompt>?) {
            if (isReset) {
                return
            }
            cachedPrompts = prompts
            if (isStarted) {
                super.deliverResult(prompts)
            }
        }

        /**
         * The cached list is kept, so starting again after a reset delivers the old result without
         * querying.
         */
        override fun onReset() {
            cancelLoad()
        }

        /**
         * A new query runs only when nothing is cached.
         */
        override fun onStartLoading() {
            if (cachedPrompts != null) deliverResult(cachedPrompts) else forceLoad()
        }

        override fun loadInBackground(): List<Prompt>? {
            // Blocks until the Observable emits its single list; an error from the query is
            // rethrown here.
            return promptModel.getUnfinishedPrompts(promptType, programId, trigger).toBlocking().single()
        }
    }

    /**
     * Follows the same caching pattern as ReadyPromptsLoader, but always loads an empty list.
     */
    class NullPromptsLoader(context: Context) : AsyncTaskLoader<List<Prompt>>(context) {
        private var cachedPrompts: List<Prompt>? = null
        override fun deliverResult(prompts: List<Prompt>?) {
            if (isReset) {
                return
            }
            cachedPrompts = prompts
            if (isStarted) {
                super.deliverResult(prompts)
            }
        }

        override fun onReset() {
            cancelLoad()
            // Clearing the cache makes the next start run a load again.
            if (cachedPrompts != null) cachedPrompts = null
        }

        override fun onStartLoading() {
            if (cachedPrompts != null) deliverResult(cachedPrompts) else forceLoad()
        }

        override fun loadInBackground(): List<Prompt> {
            return ArrayList()
        }
    }

    companion object {
        /**
         * Each call creates a new PromptModel; instances share no in-memory state, only the
         * database and preferences.
         */
        @JvmStatic
        fun getInstance(context: Context): PromptModel {
            return PromptModel(context.applicationContext)
        }
    }

}
