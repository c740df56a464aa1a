/*
 * Turns a snooze request into one exact wake-up alarm. snoozeEpisode adds the delay to the current
 * wall-clock time, puts the episode id into a broadcast for NotificationIntentReceiver and gives
 * it to AlarmManager.
 */
package com.bridabex.android.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.bridabex.android.receiver.NotificationIntentReceiver
import timber.log.Timber
import java.util.Date

/**
 * Fixed request code: with FLAG_UPDATE_CURRENT each call yields the same PendingIntent with its
 * extra replaced, so a later snooze overrides a pending one, even for another episode.
 */
private val SNOOZE_REQUEST_CODE = 12423

/**
 * Schedules an exact alarm that sends the snooze broadcast for [episodeId] to
 * [NotificationIntentReceiver] [snoozeTime] milliseconds from now.
 */
fun snoozeEpisode(context: Context, episodeId: Long, snoozeTime: Long) {
    val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val nextAlarmTimeMillis = System.currentTimeMillis() + snoozeTime

    Timber.d("Snoozing episode %d until %s", episodeId, Date(nextAlarmTimeMillis))

    val nextAlarmIntent = Intent(context, NotificationIntentReceiver::class.java)
    nextAlarmIntent.action = NotificationIntentReceiver.notifySnoozedAction
    nextAlarmIntent.putExtra(NotificationIntentReceiver.episodeIdExtra, episodeId)

    val pendingResumeIntent = PendingIntent.getBroadcast(
        context,
        SNOOZE_REQUEST_CODE,
        nextAlarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    // RTC_WAKEUP counts wall-clock time, matching currentTimeMillis above; snoozeTime 600000 fires
    // ten minutes from now.
    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTimeMillis, pendingResumeIntent)
}
