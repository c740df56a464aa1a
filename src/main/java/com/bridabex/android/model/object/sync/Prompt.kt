package com.bridabex.android.model.`object`.sync

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.PromptModel
import com.bridabex.android.model.UserScoreModel
import com.google.gson.Gson
import rx.Observable

/**
 * A prompt (a prompts row) shown as a home card or a notification: type 1 follow a show, 2 a feed's promotion,
 * 3 enable sync, 4 enable analytics, 6 explore update. actions holds PromptAction JSON joined by "&,"; reaction 1 is
 * actioned, 2 dismissed. title and body are filled in for display.
 */
open class Prompt(val status: Int, val id: Long, val type: Int, val programId: String?, val trigger: Int, val reaction: Int,
                  val triggerTime: Long, val timestamp: Long, val serverId: String?, val message: String?, val imageUrl: String?,
                  val threshold: Int, val startTime: Long, val endTime: Long, val defaultAction: String?,
                  val serializedActions: String?) : Parcelable {

    var retryCount = 0
    var title: String? = null
    var body: String? = message

    val promptType: Int get() = type
    val groupId: String? get() = programId
    val programIdOrSlug: String? get() = programId
    val actions: List<Action>?
        get() = serializedActions?.split("&,")?.map { Gson().fromJson(it, Action::class.java) }

    /** Prompts of the app (type 3, 4) and of a show (type 1) wait for their points target, promotions for theirs. */
    fun isReady(context: Context): Observable<Boolean> = Observable.fromCallable {
        val key = when (type) { 1 -> R.string.key_prompt_follow_trigger_target; 3 -> R.string.key_prompt_sync_trigger_target
            4 -> R.string.key_prompt_analytics_trigger_target; else -> null }
        val target = key?.let { UserPrefHelper.getInstance(context).getStringPref(it)?.toLongOrNull() } ?: threshold.toLong()
        val podcastId = programId?.let { PodcastModel.create(context).getPodcastByProgramId(it).toBlocking().first()?.id }
        UserScoreModel.getInstance(context).getUserScoreForFeed(podcastId).toBlocking().first() >= target
    }

    /** The priority of the prompt's show; app prompts have 0. */
    fun priority(context: Context): Int =
        programId?.let { PodcastModel.create(context).getPodcastByProgramId(it).toBlocking().first()?.priority } ?: 0

    /** Milliseconds from the trigger to the display, from the type's remote setting. */
    fun retryDelay(context: Context): Long {
        val key = when (type) { 1 -> R.string.key_prompt_follow_trigger_delay_ms; 3 -> R.string.key_prompt_sync_trigger_delay_ms
            4 -> R.string.key_prompt_analytics_trigger_delay_ms; else -> return 0L }
        return UserPrefHelper.getInstance(context).getStringPref(key)?.toLongOrNull() ?: 0L
    }

    /** Whether the prompt shows without a connection: it has no image to load. */
    open fun isAvailableOffline(context: Context) = imageUrl == null

    /** Bytes of the prompt's stored text. */
    open fun getFileSize(context: Context): Long = (message.orEmpty() + serializedActions.orEmpty()).toByteArray().size.toLong()

    /** The app version the prompt is shown by. */
    @Suppress("DEPRECATION")
    open fun getVersion(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeInt(status); p.writeLong(id); p.writeInt(type); p.writeString(programId); p.writeInt(trigger); p.writeInt(reaction)
        p.writeLong(triggerTime); p.writeLong(timestamp); p.writeString(serverId); p.writeString(message); p.writeString(imageUrl)
        p.writeInt(threshold); p.writeLong(startTime); p.writeLong(endTime); p.writeString(defaultAction)
        p.writeString(serializedActions); p.writeInt(retryCount); p.writeString(title); p.writeString(body)
    }

    override fun describeContents() = 0

    /** type is the disposition: "positive", "neutral" or "negative". */
    data class Action(val type: String?, val href: String?, val label: String?) {
        val disposition: String? get() = type
    }

    object PromptAction {
        val formatter: PromptAction get() = this

        /** One action as stored in prompts_actions. */
        fun format(type: String, link: String, text: String): String = Gson().toJson(Action(type, link, text))
    }

    object PromptType {
        /** The app prompts, made once by PromptModel.loadAppPrompts. */
        val types = intArrayOf(3, 4)
    }

    /** The explore update prompt (type 6), identified by the featured OPML etag. */
    class Builder {
        private var type = -1
        private var etag: String? = null

        fun setType(type: Int) = apply { this.type = type }
        fun setEtag(etag: String?) = apply { this.etag = etag }
        fun build(): Prompt? = etag?.let { Prompt(0, -1L, type, null, 0, 0, 0, 0, it, null, null, -1, -1, -1, null, null) }
    }

    object PromptFactory {
        fun fromCursor(c: Cursor): Prompt? {
            fun str(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) null else c.getString(it) }
            fun num(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) -1L else c.getLong(it) }
            return Prompt(num("prompts_status").toInt(), num("prompts__id"), num("prompts_type").toInt(), str("prompts_program_id"),
                    num("prompts_trigger").toInt(), num("prompts_reaction").toInt(), num("prompts_trigger_time"),
                    num("prompts_timestamp"), str("prompts_server_id"), str("prompts_message"), str("prompts_image_url"),
                    num("prompts_trigger_threshold").toInt(), num("prompts_start_time"), num("prompts_end_time"),
                    str("prompts_action_url_base"), str("prompts_actions")).apply { retryCount = maxOf(0L, num("prompts_retry_count")).toInt() }
        }

        /** Stores the display (displayMode 0 notification, 1 home card) and reports it. */
        @JvmStatic
        fun recordPromptShown(context: Context, prompt: Prompt, displayMode: Int) {
            PromptModel.getInstance(context).updatePromptDisplayed(prompt, displayMode).subscribe({ }, { })
            trackResponse(context, prompt, "shown", displayMode)
        }

        @JvmStatic
        fun markShown(context: Context, prompt: Prompt, displayMode: Int) = recordPromptShown(context, prompt, displayMode)

        /** Reaction 1 and the executed score (114); the action's link, or the prompt's default one, is opened. */
        @JvmStatic
        fun markActioned(context: Context, prompt: Prompt, action: Action?, displayMode: Int) {
            PromptModel.getInstance(context).recordReaction(prompt, 1, 114)
            trackResponse(context, prompt, action?.type ?: "positive", displayMode)
            (action?.href ?: prompt.defaultAction)?.let {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        /** Reaction 2 and the dismiss score (115). */
        @JvmStatic
        fun markDismissed(context: Context, prompt: Prompt, displayMode: Int) {
            PromptModel.getInstance(context).recordReaction(prompt, 2, 115)
            trackResponse(context, prompt, "negative", displayMode)
        }
    }

    companion object {
        @JvmField
        val factory = PromptFactory

        @JvmField
        val CREATOR = object : Parcelable.Creator<Prompt> {
            override fun createFromParcel(p: Parcel) = Prompt(p.readInt(), p.readLong(), p.readInt(), p.readString(), p.readInt(),
                    p.readInt(), p.readLong(), p.readLong(), p.readString(), p.readString(), p.readString(), p.readInt(),
                    p.readLong(), p.readLong(), p.readString(), p.readString())
                    .apply { retryCount = p.readInt(); title = p.readString(); body = p.readString() }
            override fun newArray(size: Int) = arrayOfNulls<Prompt>(size)
        }

        /** Sends the prompt's analytics event with the user's response. */
        @JvmStatic
        fun trackResponse(context: Context, prompt: Prompt, response: String, displayMode: Int) {
            val tracker = AnalyticsHelper.get(context).eventTracker
            tracker.sendEventWithParams("prompt_response", tracker.promptParams(prompt).apply {
                putString("response", response)
                putInt("source", displayMode)
            })
        }

        @JvmStatic
        fun dismissPrompt(context: Context, prompt: Prompt, displayMode: Int) = PromptFactory.markDismissed(context, prompt, displayMode)

        /** A tap on action actionIndex of the prompt, or on its body when actionIndex is -1; "negative" actions dismiss. */
        @JvmStatic
        fun handlePromptAction(context: Context, prompt: Prompt, actionIndex: Int, displayMode: Int) {
            val action = prompt.actions?.getOrNull(actionIndex)
            if (action?.type == "negative") PromptFactory.markDismissed(context, prompt, displayMode)
            else PromptFactory.markActioned(context, prompt, action, displayMode)
        }
    }
}
