/*
 * On each emission, builds the single-page donate sheet with the activity's fragment manager and
 * current show color. A donation-started event is sent only if the podcast has a donation URL.
 */
package com.bridabex.android.ui.show

import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.dialogs.donateSheet.DonateDialogSheetSinglePage
import rx.functions.Action1

internal class DonateSheetOnSyncAction(
    private val podcast: Podcast,
    private val analyticsHelper: AnalyticsHelper,
    private val activity: ShowActivity
) : Action1<String> {

    /**
     * The emitted episode id is never used.
     */
    override fun call(episodeId: String?) {
        DonateDialogSheetSinglePage.newInstance(
            activity.supportFragmentManager, podcast, activity.mShowColor
        )

        podcast.donationUrl?.let {
            analyticsHelper.sendDonationStartedEvent(it)
        }
    }
}
