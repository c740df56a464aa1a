/*
 * Builds and posts a new-episode notification from an episode and an optional artwork bitmap. It
 * sets a title, an intent that opens the episode details, play and queue actions, and an expanded
 * body of the bold episode title plus a shortened plain-text description. The value 12000 serves
 * as both the notification id and the intents' request code, so posting again replaces the
 * previous notification.
 */
package com.bridabex.android.helper

import android.content.Context
import android.graphics.Bitmap
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.model.`object`.Episode
import rx.functions.Action1

/**
 * Receives an Artwork Bitmap (possibly null) and shows a new episode notification
 */
class NewEpisodeNotificationAction(private val mContext: Context, private val mEpisode: Episode) : Action1<Bitmap> {

    override fun call(bitmap: Bitmap?) {

        val builder = NotificationHelper.getCompatBuilder(mContext, "channel_new_episodes", null)
        val title = mContext.getString(R.string.reminder_title, mEpisode.podcastTitle)
        builder.setContentTitle(title)
        builder.setContentText(mEpisode.title)

        // open episode intent
        builder.setContentIntent(NotificationHelper.getOpenEpisodeDetailsIntent(mContext, mEpisode.id, DatabaseContract.buildEpisodeUri(mEpisode.id), 12000))

        // play and queue intents
        builder.addAction(R.drawable.ic_notification_play, mContext.getString(R.string.notification_action_play), NotificationHelper.getPlayIntent(mContext, DatabaseContract.buildEpisodeUri(mEpisode.id), 12000))
        builder.addAction(R.drawable.ic_notification_queue, mContext.getString(R.string.notification_action_queue), NotificationHelper.getQueueIntent(mContext, DatabaseContract.buildEpisodeUri(mEpisode.id), 12000))

        // A null bitmap leaves the notification without a large icon.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }

        // Add description, stripped + trimmed
        var strippedDesc = getTextFromHtml(mEpisode.description)
        // Descriptions over 200 characters are cut to 200 and given an ellipsis, so a
        // 350-character text ends up 203 characters long.
        if (strippedDesc != null && strippedDesc.length > 200) {
            strippedDesc = strippedDesc.substring(0, 200)
            strippedDesc += "..."
        }

        // body title, description
        val withTitle = String.format("<b>%1\$s</b><br>%2\$s", mEpisode.title, strippedDesc)
        // Html.fromHtml turns the bold tag and line break into styled text for the expanded view.
        val descSpannable = Html.fromHtml(withTitle)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(descSpannable)
        builder.setStyle(bigTextStyle)

        NotificationManagerCompat.from(mContext).notify(12000, builder.build())
    }
}
