package com.bridabex.android.ui.show

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.CardInfo
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentMethodToken
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.ui.dialogs.donateSheet.DonateDialogCardEntry
import com.bridabex.android.ui.dialogs.donateSheet.DonateDialogPodcasterNote
import com.bridabex.android.ui.dialogs.donateSheet.DonateDialogSheetSinglePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import stubs.server.TipServer
import java.time.Duration

/**
 * The show page's tip menu shows only when tipping is on and the show accepts tips; what the sheet refuses;
 * a card or charge attempt ends refused; a tip paid through stand-ins that only this test code makes pay.
 */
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
        val sheet = openSheet(open(true, true).get())
        sheet.donateAmountOther.isChecked = true
        val pays = listOf("", "0", "5", ".", "").map { sheet.donateAmountOtherInput.setText(it); idle(); sheet.donateCardPay.isClickable }
        assertEquals(listOf(false, false, true, false, false), pays)
        // Google Pay's stand-in is never ready to pay, so its button stays off whatever the amount
        sheet.donateAmountOtherInput.setText("5")
        idle()
        assertEquals(false, sheet.donateGooglePay.isEnabled)
    }

    @Test
    fun aCardOrAChargeAttemptIsRefusedAndNothingIsCharged() {
        StubServer.start()
        val page = open(true, true, "00000000-0000-4000-8000-000000000019").get()
        val sheet = openSheet(page)
        // a card: Stripe, with no network, hands out no token, so nothing reaches the charge; card entry stays to retry
        sheet.donateCardPay.performClick()
        idle()
        val card = page.supportFragmentManager.findFragmentByTag("donate_card") as DonateDialogCardEntry
        card.cardInputWidget.setCardNumber("4242424242424242")
        card.cardInputWidget.setExpiryDate(12, 2030)
        card.cardInputWidget.setCvcCode("123")
        card.useCard.performClick()
        waitFor { card.busySpinner.visibility == View.GONE }
        assertTrue(card.isAdded && card.useCard.isClickable && sheet.donationAmountGroup.isShown && ShadowDialog.getLatestDialog() === card.dialog)
        card.onClose()
        // a token (from Google Pay answering paid) charged at the tip server, which refuses it: the payment error dialog
        payWithGooglePay(page, sheet)
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val error = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.dialog_payment_error_message), error.findViewById<TextView>(android.R.id.message).text.toString())
        error.dismiss()
        idle()
        assertTrue(sheet.donationAmountGroup.isShown && !sheet.postPaymentConfirmationGroup.isShown)
    }

    @Test
    fun aPaidTipShowsTheReceiptAndSendsTheNote() {
        val tips = PaidTips()
        StubServer.start().handle("/v1/tips/$PAID", tips)
        val page = open(true, true, PAID).get()
        val sheet = openSheet(page)
        payWithGooglePay(page, sheet)
        waitFor { sheet.postPaymentConfirmationGroup.isShown }
        assertEquals(context.getString(R.string.donate_support_receipt_header, "Tip test"), sheet.postPaymentThankYouText.text.toString())
        assertEquals(listOf(1000, 900, 100, "tok_paid"), org.json.JSONObject(tips.charges.single()).run {
            listOf(get("amount"), get("podcasterAmount"), get("bridaBexAmount"), get("stripeToken")) })
        sheet.view!!.findViewById<View>(R.id.leave_podcaster_note).performClick()
        idle()
        val note = page.supportFragmentManager.findFragmentByTag("note_sheet") as DonateDialogPodcasterNote
        note.noteInput.setText("Thank you!")
        note.sendNote.performClick()
        waitFor { page.supportFragmentManager.findFragmentByTag("donate") == null }
        assertEquals("{\"note\":\"Thank you!\"}", tips.note("/v1/tips/$PAID/1"))
    }

    /** Google Pay answered ready and pays (test code alone sets this, in the sheet): $10, paid with its token, then Pay. */
    private fun payWithGooglePay(page: ShowActivity, sheet: DonateDialogSheetSinglePage) {
        val googlePay = PaidGooglePay(page)
        for ((field, value) in listOf("mPaymentsClient" to googlePay, "gPayEnabled" to true)) {
            DonateDialogSheetSinglePage::class.java.getDeclaredField(field).apply { isAccessible = true }.set(sheet, value)
        }
        sheet.donateAmount10.performClick()
        idle()
        sheet.donateGooglePay.performClick()
        idle()
        assertEquals("10.0", googlePay.request!!.transactionInfo!!.totalPrice)
        // the host's part: Robolectric makes no pending result, so Google Pay's answer is handed to the page as Android would
        shadowOf(page).callOnActivityResult(3, Activity.RESULT_OK, Intent().putExtra(PaymentData.EXTRA, googlePay.paid))
        idle()
        assertEquals(context.getString(R.string.donate_support_receipt_card, "Visa", "4242"), sheet.prePaymentConfirmationCardNumber.text.toString())
        sheet.prePaymentConfirmationPay.performClick()
    }

    /** Google Pay as it answers where a card is set up: it pays with a Stripe card token. */
    private class PaidGooglePay(page: Activity) : PaymentsClient(page, Wallet.WalletOptions.Builder().build()) {
        var request: PaymentDataRequest? = null
        val paid = PaymentData(PaymentMethodToken("{\"id\":\"tok_paid\",\"object\":\"token\",\"created\":1700000000,\"livemode\":false," +
                "\"type\":\"card\",\"used\":false,\"card\":{\"id\":\"card_1\",\"object\":\"card\",\"exp_month\":12,\"exp_year\":2030," +
                "\"last4\":\"4242\",\"brand\":\"Visa\"}}"), CardInfo("4242", "Visa"))
        override fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> = Tasks.forResult(paid).also { this.request = request }
    }

    /** The tip server once a charge goes through (test code alone): each charge gets the next path under its program. */
    private class PaidTips : TipServer() {
        val charges = java.util.Vector<String>()
        override fun charge(path: String, body: String) = "$path/${charges.size + 1}".also { charges.add(body) }
        fun note(tip: String) = tips[tip]
    }

    private companion object {
        /** The program id of the show whose tips the paid tip server charges. */
        const val PAID = "00000000-0000-4000-8000-0000000019af"
    }

    private fun openSheet(page: ShowActivity): DonateDialogSheetSinglePage {
        val menu = RoboMenu(context)
        page.onCreateOptionsMenu(menu)
        page.onOptionsItemSelected(menu.findItem(R.id.menuaction_tip))
        idle()
        return page.supportFragmentManager.findFragmentByTag("donate") as DonateDialogSheetSinglePage
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 50) if (done()) return else idle()
        assertTrue("timed out", done())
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

    private fun open(tipping: Boolean, acceptsTips: Boolean, program: String = "tip-$tipping-$acceptsTips"): org.robolectric.android.controller.ActivityController<ShowActivity> {
        UserPrefHelper.getInstance(context).setBooleanPref(R.string.key_enable_tipping, tipping)
        val id = PodcastModel.getInstance(context).addPodcast("Tip test", "http://127.0.0.1:18080/feeds/$program.rss", program, 2)
        context.contentResolver.update(DatabaseContract.PODCASTS, ContentValues().apply { put("podcasts_accepts_tips", acceptsTips); put("podcasts_last_sync", System.currentTimeMillis()) },
                "podcasts__id = ?", arrayOf(id.toString()))
        val controller = Robolectric.buildActivity(ShowActivity::class.java, Intent(context, ShowActivity::class.java).putExtra("id", id)).setup()
        idle()
        return controller
    }
}
