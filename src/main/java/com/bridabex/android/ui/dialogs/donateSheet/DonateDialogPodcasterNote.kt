/*
 * A dialog lets the user type a note and send it through PaymentsHelper.sendPodcasterNote. The
 * companion's show() stores a theme colour and a location in the arguments, and onCreateView reads
 * them back. Sending greys out the button and shows a spinner, then the OkHttp callback decides
 * what happens next. On success it posts EventBus events and dismisses the dialog. On failure or a
 * non-success status it brings back the tinted button and hides the spinner.
 */
package com.bridabex.android.ui.dialogs.donateSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.PaymentsHelper
import com.bridabex.android.helper.enableButtonWithTint
import com.bridabex.android.helper.greyOutButton
import com.bridabex.android.event.ActionItem
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.util.SchedulerTransformers
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1
import timber.log.Timber
import java.io.IOException

class DonateDialogPodcasterNote : DialogFragment() {
    @BindView(R.id.note_input)
    lateinit var noteInput: EditText
    @BindView(R.id.send_note)
    lateinit var sendNote: Button
    @BindView(R.id.busy_spinner)
    lateinit var busySpinner: ProgressBar

    /**
     * Stays -1 until onCreateView reads the "color" argument. It is used only to re-tint the send
     * button when the button is enabled again.
     */
    private var themeColor = -1
    /**
     * Comes from the "location" argument. sendNote asserts it is non-null, so the dialog must be
     * built with that argument, as show() does.
     */
    private var noteLocation: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.KeyboardDialog)
    }

    /**
     * The button is greyed out first so the note cannot be sent twice while a request is pending.
     * The callback is the only place that re-enables it.
     */
    @OnClick(R.id.send_note)
    fun sendNote() {
        greyOutButton(sendNote)
        busySpinner.visibility = View.VISIBLE
        var responseCode: String? = null

        // Every UI change goes through runOnUiThread on the host activity. If the fragment is
        // detached, activity is null, and the button and spinner are left untouched.
        val paymentsCallback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logExceptionToApp(e)
                Timber.d("Network call failed", e)
                activity?.runOnUiThread {
                    enableButtonWithTint(sendNote, themeColor)
                    busySpinner.visibility = View.GONE
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed before isSuccessful is checked. This works because
                // isSuccessful reads only the stored status code, for example 204 counts as
                // success and 404 does not.
                responseCode = response.code.toString()
                response.close()
                if (response.isSuccessful) {
                    Timber.d(responseCode)
                    activity?.runOnUiThread {
                        val activity = this@DonateDialogPodcasterNote.activity ?: return@runOnUiThread
                        // The ActionItem message is posted only when the host is a
                        // MediaControllerActivity. NoteSentSuccessEvent is posted for any host.
                        if (activity is MediaControllerActivity) {
                            EventBus.getDefault().post(ActionItem(R.string.donate_note_sent, -1, null))
                        }
                        EventBus.getDefault().post(NoteSentSuccessEvent())
                        dismiss()
                    }
                    Timber.d("Note Sent with response of: $response")
                } else {
                    Timber.d(responseCode)
                    activity?.runOnUiThread {
                        Toast.makeText(context, "Failed to send the note", Toast.LENGTH_LONG).show()
                        enableButtonWithTint(sendNote, themeColor)
                        busySpinner.visibility = View.GONE
                    }
                }
                Timber.d("Network call received a response code $responseCode")
            }
        }

        val noteMessage = noteInput.text.toString()
        PaymentsHelper.sendPodcasterNote(noteMessage, noteLocation!!, paymentsCallback)
                .compose(SchedulerTransformers.newThreadToMain<Boolean>())
                .subscribe(IgnoreBooleanAction, ReportErrorAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_sheet_donate_note, null)
        ButterKnife.bind(this, view)

        // Bundle.getInt returns 0 for a missing key, so the assertion guards only against missing
        // arguments, not a missing colour.
        themeColor = arguments?.getInt("color")!!
        noteLocation = arguments?.getString("location")

        return view
    }

    companion object {
        fun show(
                fragmentManager: FragmentManager,
                themeColor: Int,
                location: String
        ): DonateDialogPodcasterNote {
            val donateNoteDialog = DonateDialogPodcasterNote()

            val bundle = Bundle()
            bundle.putInt("color", themeColor)
            bundle.putString("location", location)
            donateNoteDialog.arguments = bundle
            // The fragment is shown under the tag "note_sheet".
            donateNoteDialog.show(fragmentManager, "note_sheet")

            return donateNoteDialog
        }

        /**
         * This event carries no data. Subscribers learn only that a note was sent.
         */
        class NoteSentSuccessEvent
    }

    /**
     * The Boolean from the observable is dropped, because the outcome is handled in the OkHttp
     * callback.
     */
    private object IgnoreBooleanAction : Action1<Boolean> {
        override fun call(aBoolean: Boolean?) {
        }
    }

    /**
     * An error from the observable is only logged here.
     */
    private object ReportErrorAction : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            logExceptionToApp(throwable)
        }
    }
}
