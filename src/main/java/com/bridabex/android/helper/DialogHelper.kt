/*
 * Builds and shows the app's alert dialogs, all themed through one builder. Simple two-button
 * prompts go through prompt. The once-only prompts write their "shown" flag to AppPrefHelper
 * before the dialog appears, so dismissing without a choice still counts as shown. Dialogs that
 * must tell a chosen action apart from cancelling keep a local flag. The button handler sets it
 * before the dismiss listener reads it.
 */
package com.bridabex.android.helper

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bridabex.android.R
import java.util.concurrent.TimeUnit

/**
 * The app's alert dialogs. Prompts that are offered once record that they were shown.
 */
object DialogHelper {

    /**
     * Every dialog here uses AlertDialogStyle.
     */
    private fun builder(context: Context) = AlertDialog.Builder(context, R.style.AlertDialogStyle)

    /** Positive runs [positive], negative closes; the dialog is shown. */
    private fun prompt(context: Context, title: Int, message: CharSequence?, positive: Int, negative: Int, onPositive: Callback) {
        // A title of 0 means no title; the sync, follow and add-to-playlist prompts pass 0. The
        // negative button has no listener, so it only dismisses.
        builder(context).apply { if (title != 0) setTitle(title) }
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive.run() }
            .setNegativeButton(negative, null)
            .show()
    }

    @JvmStatic
    fun showAutoPlayPrompt(context: Context, openSettings: Callback) =
        prompt(context, R.string.dialog_episode_finished_autoplay_title,
            context.getString(R.string.dialog_episode_finished_autoplay_message), R.string.action_settings, R.string.close, openSettings)

    @JvmStatic
    fun showPaidListensWallPrompt(context: Context, play: Callback, podcastTitle: String?) =
        prompt(context, R.string.dialog_paid_listens_wall_title,
            context.getString(R.string.dialog_paid_listens_wall_message_with_title, podcastTitle),
            R.string.dialog_paid_listens_wall_positive, R.string.dialog_negative_no_thanks, play)

    /** Tells the user they will be reminded after [durationMs]. */
    @JvmStatic
    fun showReminderPrompt(context: Context, durationMs: Long, cancelable: Boolean) {
        // toMinutes truncates: 90_000 ms shows as 1 minute and 59_999 ms as 0.
        builder(context).setTitle(R.string.dialog_episode_reminder_title)
            .setMessage(context.getString(R.string.dialog_reminder_prompt_message, TimeUnit.MILLISECONDS.toMinutes(durationMs)))
            .setPositiveButton(R.string.close, null)
            .setCancelable(cancelable)
            .show()
    }

    @JvmStatic
    fun showBackgroundSyncPrompt(context: Context, enableSync: Callback) {
        // Recorded before showing, so the prompt is not offered again even if the user backs out.
        AppPrefHelper.getInstance(context).setPromptedForBgSync()
        // The message text is read from a user preference, not from resources.
        prompt(context, 0, UserPrefHelper.getInstance(context).getStringPref(R.string.key_prompt_sync_message),
            android.R.string.ok, R.string.dialog_negative_no_thanks, enableSync)
    }

    /** [onShown] runs when the dialog goes away. */
    @JvmStatic
    fun showFirstHearmarkPrompt(context: Context, onShown: Callback) {
        // The dismiss listener fires for OK, back and outside taps alike, so onShown runs exactly
        // once per dialog.
        builder(context).setMessage(R.string.dialog_first_hearmark_message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onShown.run() }
            .show()
    }

    @JvmStatic
    fun showFollowAutoDownloadPrompt(context: Context, enableAutoDownload: Callback) {
        // Same record-before-show rule as the sync prompt.
        AppPrefHelper.getInstance(context).promptedForFirstFollow = true
        prompt(context, 0, context.getString(R.string.dialog_follow_auto_download_message),
            android.R.string.ok, R.string.dialog_negative_no_thanks, enableAutoDownload)
    }

    @JvmStatic
    fun showAddToPlaylistPrompt(context: Context, addToPlaylist: Callback) {
        // Same record-before-show rule as the sync prompt.
        AppPrefHelper.getInstance(context).setPromptedForAddToPlaylist()
        prompt(context, 0, context.getString(R.string.dialog_add_to_playlist_message), android.R.string.ok, R.string.cancel, addToPlaylist)
    }

    @JvmStatic
    fun showDownloadSettingsPrompt(context: Context, openSettings: Callback) =
        prompt(context, R.string.dialog_play_downloaded_only_title,
            context.getString(R.string.dialog_play_downloaded_only_message), R.string.button_go_to_settings, R.string.close, openSettings)

    /**
     * Shows [dialogView]; its [saveButton] runs [onSave], closing any other way runs [onCancel].
     */
    @JvmStatic
    fun showEditDialog(context: Context, onSave: Callback, onCancel: Callback, editText: EditText, dialogView: View, saveButton: Button) {
        // saveButton's own dismiss() also triggers the dismiss listener. Setting saved first keeps
        // onCancel from running after onSave.
        var saved = false
        val dialog = builder(context).setView(dialogView)
            .setOnDismissListener { if (!saved) onCancel.run() }
            .show()
        // Done after show() so the view is attached. This puts the caret at the end of the
        // existing text and focuses the field.
        editText.setSelection(editText.text.length)
        editText.requestFocus()
        // saveButton belongs to the custom view, not the dialog's button bar, so the dialog does
        // not close by itself and must be dismissed here.
        saveButton.setOnClickListener {
            saved = true
            onSave.run()
            dialog.dismiss()
        }
    }

    /** Asks before the swiped episode goes to the queue; [title] is the episode's. */
    @JvmStatic
    fun showConfirmDialog(context: Context, confirm: Callback, title: String?) {
        builder(context).setTitle(title)
            .setMessage(R.string.dialog_confirm_queue_message)
            .setPositiveButton(R.string.notification_action_queue) { _, _ -> confirm.run() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Alias of showConfirmDialog, with the same queue message.
     */
    @JvmStatic
    fun show(context: Context, confirm: Callback, title: String?) = showConfirmDialog(context, confirm, title)

    /**
     * Alias of showConfirmDialog, with the same queue message.
     */
    @JvmStatic
    fun showToHeardDialog(context: Context, confirm: Callback, title: String?) = showConfirmDialog(context, confirm, title)

    /**
     * Each button runs its own callback. Closing by back or an outside tap runs neither confirm
     * nor decline.
     */
    @JvmStatic
    fun showConfirmDialog(context: Context, confirm: Callback, decline: Callback, title: String, message: String) {
        builder(context).setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes) { _, _ -> confirm.run() }
            .setNegativeButton(android.R.string.no) { _, _ -> decline.run() }
            .show()
    }

    /** Deleting a hearmark: [confirm] deletes, [cancel] runs however else the dialog closes. */
    @JvmStatic
    fun showConfirmationDialog(context: Context, confirm: Callback, cancel: Callback) {
        // The positive click handler runs before the dialog dismisses. Setting confirmed there
        // keeps cancel from also firing.
        var confirmed = false
        builder(context).setMessage(R.string.dialog_delete_hearmark_message)
            .setPositiveButton(R.string.delete) { _, _ -> confirmed = true; confirm.run() }
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { if (!confirmed) cancel.run() }
            .show()
    }

    /** The card data could not be used. */
    @JvmStatic
    fun showDialog(context: Context, onClose: Callback) = message(context, R.string.dialog_invalid_card_message, onClose)

    @JvmStatic
    fun showPaymentErrorDialog(context: Context, onClose: Callback) = message(context, R.string.dialog_payment_error_message, onClose)

    /**
     * onClose runs on dismissal of any kind, not only the Close button.
     */
    private fun message(context: Context, message: Int, onClose: Callback) {
        builder(context).setMessage(message)
            .setPositiveButton(R.string.close, null)
            .setOnDismissListener { onClose.run() }
            .show()
    }
}

/** Logs [error] and tells the user the action failed. */
fun showError(activity: Activity, error: Throwable) {
    // The user sees the same generic text whatever the error was.
    logExceptionToApp(error)
    Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
}
