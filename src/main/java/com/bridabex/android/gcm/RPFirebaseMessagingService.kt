/*
 * Receives Firebase push messages, logs any data payload at debug level, and turns data messages
 * of type "url_messages" into a URL notification. onMessageReceived always logs first and then
 * calls handleNow. handleNow reads the message, title, url and action fields, parses url into a
 * Uri and passes all of them to NotificationHelper.showUrlNotification. Messages of any other type
 * are ignored without a log.
 */
package com.bridabex.android.gcm

import android.net.Uri
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bridabex.android.helper.NotificationHelper

class RPFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        doLogging(remoteMessage)
        handleNow(remoteMessage)
    }

    private fun doLogging(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            timber.log.Timber.d("Message data payload: %s", remoteMessage.data)
        }
    }

    private fun handleNow(remoteMessage: RemoteMessage) {
        if (remoteMessage.data["type"] == "url_messages") {
            var message: String? = null
            var title: String? = null
            var uri: Uri? = null
            var url: String? = null
            var action: String? = null
            try {
                message = remoteMessage.data["message"]
                title = remoteMessage.data["title"]
                url = remoteMessage.data["url"]
                action = remoteMessage.data["action"]
                // Uri.parse throws on a null url; the catch swallows that and leaves uri null, so
                // the check below drops the message.
                uri = Uri.parse(url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // All five values must be present; if any one is missing, the message is logged as an
            // error and no notification is shown.
            if (uri == null || message == null || title == null || url == null || action == null) {
                timber.log.Timber.e("Null in configuration field: message=$message title=$title url=$url action= $action")
                return
            }

            NotificationHelper.showUrlNotification(this, uri, title, message, action)
        }
    }

    companion object
}
