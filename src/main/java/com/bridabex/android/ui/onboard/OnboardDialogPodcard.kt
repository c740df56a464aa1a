/*
 * show() only builds the dialog and stores the podcast as its parcelable argument; the caller
 * still has to display it. onCreateView reads the podcast back to fill the message and load the
 * art. positiveButtonHit reads it again to post its feed URL on the EventBus as a FeedUrlHolder,
 * then dismisses.
 */
package com.bridabex.android.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.event.FeedUrlHolder
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.model.`object`.Podcast
import org.greenrobot.eventbus.EventBus

/**
 * Shown once on a show page: the show's art and a word on starting it from its first episode,
 * which "start here" plays (the player's continuous playback of a feed).
 */
class OnboardDialogPodcard : DialogFragment() {

    companion object {
        fun show(podcast: Podcast) = OnboardDialogPodcard().apply {
            arguments = Bundle().apply { putParcelable("podcast", podcast) }
        }
    }

    lateinit var background: ImageView
    lateinit var message: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_onboard_podcard, container, false)
        ButterKnife.bind(this, view)
        // The argument is required here, so a dialog built without show() fails on this line.
        val podcast = arguments!!.getParcelable<Podcast>("podcast")!!
        message.text = getString(R.string.onboard_podcard_message, podcast.title)
        ImageHelper.newRequestBuilder(view.context).apply { from(podcast.imageUrl); into(background); noPlaceholder(); send() }
        return view
    }

    fun close() = dismiss()

    fun positiveButtonHit() {
        // Nothing is posted when the podcast has no URL, but the dialog is dismissed either way.
        arguments!!.getParcelable<Podcast>("podcast")?.url?.let { EventBus.getDefault().post(FeedUrlHolder(it)) }
        dismiss()
    }
}
