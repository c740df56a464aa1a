package com.bridabex.android.ui.show

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.ui.dialogs.donateSheet.DonateDialogSheetSinglePage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import java.time.Duration

/** Issue 19: the show page's tip menu shows only when tipping is on and the show accepts tips. */
@RunWith(RobolectricTestRunner::class)
class ShowActivityTipTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theTipMenuShowsOnlyWhenTippingIsOnAndTheShowAcceptsTips() {
        assertEquals(listOf(false, false, false, true),
                listOf(false to false, true to false, false to true, true to true).map { (tipping, accepts) -> tipMenuShown(tipping, accepts) })
    }

    @Test
    fun anEmptyOrZeroAmountIsRefused() {
        val controller = open(true, true)
        val menu = RoboMenu(context)
        controller.get().onCreateOptionsMenu(menu)
        controller.get().onOptionsItemSelected(menu.findItem(R.id.menuaction_tip))
        idle()
        val sheet = controller.get().supportFragmentManager.findFragmentByTag("donate") as DonateDialogSheetSinglePage
        sheet.donateAmountOther.isChecked = true
        val pays = listOf("", "0", "5", "").map { sheet.donateAmountOtherInput.setText(it); idle(); sheet.donateCardPay.isClickable }
        assertEquals(listOf(false, false, true, false), pays)
        // Google Pay's stand-in is never ready to pay, so its button stays off whatever the amount
        sheet.donateAmountOtherInput.setText("5")
        idle()
        assertEquals(false, sheet.donateGooglePay.isEnabled)
    }

    private fun idle() = repeat(20) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun tipMenuShown(tipping: Boolean, acceptsTips: Boolean): Boolean {
        val controller = open(tipping, acceptsTips)
        // the host keeps no options menu for an AppCompat toolbar: the page builds one as the system would
        val menu = RoboMenu(context)
        controller.get().onCreateOptionsMenu(menu)
        val shown = menu.findItem(R.id.menuaction_tip).isVisible
        controller.pause().stop().destroy()
        return shown
    }

    private fun open(tipping: Boolean, acceptsTips: Boolean): org.robolectric.android.controller.ActivityController<ShowActivity> {
        UserPrefHelper.getInstance(context).setBooleanPref(R.string.key_enable_tipping, tipping)
        val id = PodcastModel.getInstance(context).addPodcast("Tip test", "http://127.0.0.1:18080/feeds/tip-$tipping-$acceptsTips.rss", "tip-$tipping-$acceptsTips", 2)
        context.contentResolver.update(DatabaseContract.PODCASTS, ContentValues().apply { put("podcasts_accepts_tips", acceptsTips); put("podcasts_last_sync", System.currentTimeMillis()) },
                "podcasts__id = ?", arrayOf(id.toString()))
        val controller = Robolectric.buildActivity(ShowActivity::class.java, Intent(context, ShowActivity::class.java).putExtra("id", id)).setup()
        idle()
        return controller
    }
}
