/*
 * For a non-null episode, shows its details dialog with the stored bundle unless a fragment tagged
 * "episode_details" is already added, then marks the show as followed.
 */
package com.bridabex.android.ui.show

import android.os.Bundle
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.ui.dialogs.EpisodeDetailsDialogFragment
import rx.functions.Action1

/**
 * Shows the details dialog for the emitted episode unless it is already added.
 */
internal class EpisodeDetailsAction(private val mDetailsBundle: Bundle, private val activity: ShowActivity) : Action1<Episode?> {

    override fun call(episodes: Episode?) {
        if (episodes != null) {
            val fragment = activity.supportFragmentManager.findFragmentByTag("episode_details")
            if (fragment == null || !fragment.isAdded) {
                EpisodeDetailsDialogFragment.show(activity, episodes.id, mDetailsBundle)
                // Runs the pending transaction at once instead of waiting for the next main-loop
                // pass.
                activity.supportFragmentManager.executePendingTransactions()
            }
            // Also runs when the dialog was already present; a null episode skips everything.
            activity.bindFollowedState(true)
        }
    }
}
