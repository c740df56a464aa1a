/*
 * Runs a single-page bottom-sheet donation flow for one podcast, moving through three steps:
 * picking an amount, confirming a card payment, and showing a receipt. The amount comes from four
 * chips or a free-text field and is split between podcast and rp shares by two sliders;
 * updateDonationAmount derives the shares and bindAmounts pushes them to the views. Card details
 * arrive as a CardToken event on the EventBus (registered in onCreateView, unregistered in
 * onDestroyView), which advances donationStep and fills the confirmation view; onMakePayment then
 * charges the token and shows the receipt or an error dialog on the UI thread. Only the total and
 * the two split ratios survive recreation through the instance-state bundle.
 */
package com.bridabex.android.ui.dialogs.donateSheet

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import butterknife.ButterKnife

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.android.material.chip.Chip
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.helper.Callback
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.PaymentsHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.disableButton
import com.bridabex.android.helper.disableView
import com.bridabex.android.helper.enableButtonWithTint
import com.bridabex.android.helper.enableView
import com.bridabex.android.helper.getDrawableCompat
import com.bridabex.android.helper.greyOutButton
import com.bridabex.android.helper.highlightText
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.setButtonTint
import com.bridabex.android.helper.showButton
import com.bridabex.android.helper.tintIndeterminate
import com.bridabex.android.ui.dialogs.abstracts.BottomSheetWrapHeight
import com.bridabex.android.event.CardToken
import com.bridabex.android.ui.view.ClearableEditText
import com.bridabex.android.util.SchedulerTransformers
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import java.io.IOException
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import okhttp3.Response
import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.functions.Action1

import timber.log.Timber

class DonateDialogSheetSinglePage : BottomSheetWrapHeight(), CompoundButton.OnCheckedChangeListener, TextWatcher, SeekBar.OnSeekBarChangeListener {

    /**
     * Current step, one of the DONATION_STEP_* constants; updateDonationStep reads it to pick
     * which of the three view groups is visible.
     */
    var donationStep: Int = 0

    private var podcast: Podcast? = null
    /**
     * -1 means no theme color, and applyTheme returns early on it.
     */
    private var themeColor: Int = -1

    /**
     * Set only by onPaymentReadyEvent; while it is null, onMakePayment greys out the pay button
     * but sends no charge.
     */
    private var stripeToken: Token? = null
    /**
     * Copied from the CardToken event together with cardBrand and used only in the receipt text.
     */
    private var last4: String? = null
    private var cardBrand: String? = null

    /**
     * Zero disables the sliders and both payment buttons in bindAmounts.
     */
    private var totalDonationAmount = 0.0

    /**
     * Fraction of the total for the podcast; slider handling keeps it at least 0.5 and keeps it
     * plus rpDonationSplit at 1.0. This starting value is replaced in onCreateView.
     */
    private var podcastDonationSplit = .95
    private var podcastDonationAmount = 0.0

    private var rpDonationSplit = 0.05
    private var rpDonationAmount = 0.0

    /**
     * US-locale currency formatter, so 9.5 renders as "$9.50".
     */
    var format: NumberFormat = NumberFormat.getCurrencyInstance(Locale.US)

    /**
     * These views are bound by ButterKnife in onCreateView; touching any of them before that
     * throws.
     */
    lateinit var donationAmountGroup: LinearLayout
    lateinit var donateAmount1: Chip
    lateinit var donateAmount5: Chip
    lateinit var donateAmount10: Chip
    lateinit var donateAmountOther: Chip
    lateinit var donateAmountOtherGroup: LinearLayout
    lateinit var donateAmountOtherInput: ClearableEditText
    lateinit var totalValue: TextView
    lateinit var donateGooglePay: ImageButton
    lateinit var donateCardPay: Button

    /**
     * Created once in onCreateView; onGooglePay dereferences it with !!.
     */
    private var mPaymentsClient: PaymentsClient? = null
    /**
     * Stays false until the asynchronous readiness check in onCreateView reports true.
     */
    private var gPayEnabled: Boolean = false
    /**
     * Location header from a successful charge response; onLeavePodcasterNote needs it non-null,
     * so it is only usable after payment succeeds.
     */
    private var noteLocation: String? = null

    lateinit var rpValue: TextView
    lateinit var rpSlider: SeekBar
    lateinit var showDistributionSliders: Button
    lateinit var distributionSliders: RelativeLayout

    lateinit var podcastValue: TextView
    lateinit var podcastSlider: SeekBar

    lateinit var podcastArt: ImageView
    lateinit var podcastTitle: TextView

    lateinit var noteTextView: TextView

    lateinit var prePaymentConfirmationGroup: LinearLayout
    lateinit var prePaymentConfirmationTitle: TextView
    lateinit var prePaymentConfirmationAmount: TextView
    lateinit var prePaymentConfirmationRpAmount: TextView
    lateinit var prePaymentConfirmationTotal: TextView
    lateinit var prePaymentConfirmationCardIcon: ImageView
    lateinit var prePaymentConfirmationCardNumber: TextView
    lateinit var prePaymentConfirmationPay: Button
    lateinit var prePaymentBusySpinner: ProgressBar

    lateinit var postPaymentConfirmationGroup: LinearLayout
    lateinit var postPaymentThankYouText: TextView
    lateinit var postPaymentCardText: TextView


    /**
     * Restores total and splits, then reselects the matching chip: 1.0, 5.0 and 10.0 pick their
     * preset chip, and any other value, including 0.0, selects "Other" and writes the total into
     * its input, e.g. 7.5 shows "7.5". The explicit onCheckedChanged call clears the other chips
     * and sets group visibility, and the final updateDonationAmount recomputes shares with the
     * restored splits.
     */
    private fun parseSaveState(savedInstanceState: Bundle) {
        totalDonationAmount = savedInstanceState.getDouble(STATE_EXTRA_DONTAION_TOTAL)
        podcastDonationSplit = savedInstanceState.getDouble(STATE_EXTRA_DONTAION_PODCAST_PERCENT)
        rpDonationSplit = savedInstanceState.getDouble(STATE_EXTRA_DONTAION_RP_PERCENT)
        var button: Chip
        when (totalDonationAmount) {
            1.0 -> button = donateAmount1
            5.0 -> button = donateAmount5
            10.0 -> button = donateAmount10
            else -> {
                button = donateAmountOther
                donateAmountOtherInput.setText(totalDonationAmount.toString())
            }
        }
        button.isCheckable = true
        button.isChecked = true
        onCheckedChanged(button, true)
        updateDonationAmount(totalDonationAmount)

    }

    /**
     * A zero total disables the sliders and payment buttons; otherwise the sliders and card button
     * are enabled and Google Pay follows gPayEnabled.
     */
    private fun bindAmounts() {
        when (totalDonationAmount) {
            0.0 -> {
                disableView(podcastSlider)
                disableView(rpSlider)
                disableView(donateGooglePay)
                disableButton(donateCardPay)
            }
            else -> {
                enableView(podcastSlider)
                enableView(rpSlider)
                if (gPayEnabled)
                    enableView(donateGooglePay)
                else
                    disableView(donateGooglePay)
                showButton(donateCardPay)
            }
        }
        // Both sliders are positioned against podcastSlider.max: with a max of 100 and splits
        // 0.95/0.05 they read 95 and 5.
        podcastSlider.progress = (podcastSlider.max * podcastDonationSplit).toInt()
        rpSlider.progress = (podcastSlider.max * rpDonationSplit).toInt()

        podcastValue.text = format.format(podcastDonationAmount)
        rpValue.text = format.format(rpDonationAmount)
        totalValue.text = format.format(totalDonationAmount)
    }

    /**
     * Needs podcast and a token whose card and last4 are non-null for the card-number text below.
     */
    private fun bindPaymentInfo() {
        prePaymentConfirmationTitle.text = getString(R.string.donate_to_podcast, podcast!!.title)
        prePaymentConfirmationAmount.text = format.format(podcastDonationAmount)
        prePaymentConfirmationRpAmount.text = format.format(rpDonationAmount)
        prePaymentConfirmationTotal.text = format.format(totalDonationAmount)

        // Falls back to a generic card drawable when the token carries no card to take a brand
        // icon from.
        val brandResint = stripeToken?.card?.let { Card.getBrandIcon(it.brand) }
        if (brandResint != null)
            prePaymentConfirmationCardIcon.setImageResource(brandResint)
        else {
            val icon = getDrawableCompat(context!!, R.drawable.ic_credit_card_black_36dp)
            prePaymentConfirmationCardIcon.setImageDrawable(icon)
        }
        prePaymentConfirmationCardNumber.text = getString(R.string.donate_support_receipt_card, stripeToken!!.card!!.brand, stripeToken!!.card!!.last4!!)
    }

    /**
     * Loads the podcast image circle-cropped into podcastArt; a null podcast leaves the title
     * empty.
     */
    private fun bindPodcast() {
        podcastTitle.text = podcast?.title

        ImageHelper
                .newRequestBuilder(podcastArt.context)
                .apply {
                    from(podcast?.imageUrl)
                    intoThumbnailView(podcastArt)
                    transform(CircleCrop())
                    send()
                }
    }

    /**
     * The card description is built once and reused so highlightText can mark that exact substring
     * inside the receipt sentence.
     */
    private fun bindReceiptInfo() {
        postPaymentThankYouText.text = getString(R.string.donate_support_receipt_header, podcast!!.title)
        val cardDescription = getString(R.string.donate_support_receipt_card, cardBrand, last4)
        postPaymentCardText.text = highlightText(getString(R.string.donate_support_receipt_text, cardDescription), cardDescription)
    }

    /**
     * The step is switched before binding so the receipt group is visible when its text is filled.
     */
    private fun showReceipt() {
        donationStep = DONATION_STEP_PAYMENT_SUCCESS
        updateDonationStep()
        bindReceiptInfo()
    }

    /**
     * Shows exactly one of the three groups; any other step value leaves visibility as it was.
     */
    private fun updateDonationStep() {

        when (donationStep) {

            DONATION_STEP_SETAMOUNT -> {
                donationAmountGroup.visibility = View.VISIBLE
                prePaymentConfirmationGroup.visibility = View.GONE
                postPaymentConfirmationGroup.visibility = View.GONE
            }
            DONATION_STEP_ADDCARD_SUCCESS -> {
                donationAmountGroup.visibility = View.GONE
                prePaymentConfirmationGroup.visibility = View.VISIBLE
                postPaymentConfirmationGroup.visibility = View.GONE
                // Re-enabling the pay button and hiding the spinner here is what resets the
                // confirmation view after a failed charge in onMakePayment.
                enableButtonWithTint(prePaymentConfirmationPay, themeColor)
                prePaymentBusySpinner.visibility = View.GONE
            }
            DONATION_STEP_PAYMENT_SUCCESS -> {
                donationAmountGroup.visibility = View.GONE
                prePaymentConfirmationGroup.visibility = View.GONE
                postPaymentConfirmationGroup.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Balances the register call in onCreateView so events stop reaching a sheet without views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Empty or unparseable text counts as 0.0.
     */
    override fun afterTextChanged(s: Editable?) {
        val donation = when {
            s.toString().isNotEmpty() -> s.toString().toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
        // Typing 250 rewrites the field to "100.0", which fires this watcher again with 100.0, and
        // the amount is then set to 100.0.
        if (donation > MAX_DONATION_AMOUNT) {
            donateAmountOtherInput.setText(MAX_DONATION_AMOUNT.toString())
            updateDonationAmount(MAX_DONATION_AMOUNT)
        }
        else
            updateDonationAmount(donation)
    }

    /**
     * Makes the chips behave as a single-choice group without changing the amount. s is true only
     * when "Other" is being unchecked; every other uncheck event is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val s = buttonView == donateAmountOther && !isChecked

        if (!isChecked && !s) return

        // When "Other" is unchecked, all four chips are cleared; otherwise every chip except the
        // one just checked is cleared.
        val buttonList = when(s) {
            true -> listOf(donateAmount1, donateAmount5, donateAmount10, donateAmountOther)
            false -> listOf(donateAmount1, donateAmount5, donateAmount10, donateAmountOther).filter { it != buttonView }
        }

        // Listeners are detached while unchecking so setting isChecked = false does not call back
        // into this method, and reattached at the end.
        buttonList.forEach {
            it.setOnCheckedChangeListener(null)
            it.isCheckable = true
            it.isChecked = false
        }
        if (s) {
            donateAmountOtherGroup.visibility = View.INVISIBLE
            donateAmount1.visibility = View.VISIBLE
            donateAmount5.visibility = View.VISIBLE
            donateAmount10.visibility = View.VISIBLE
        }
        else {
            when(buttonView) {
                // A chosen preset chip becomes non-checkable so tapping it again cannot uncheck it
                // and leave no selection.
                donateAmount1,donateAmount5,donateAmount10 -> {
                    donateAmountOtherGroup.visibility = View.INVISIBLE
                    donateAmount1.visibility = View.VISIBLE
                    donateAmount5.visibility = View.VISIBLE
                    donateAmount10.visibility = View.VISIBLE
                    (buttonView as Chip).isCheckable = false
                }
                // Choosing "Other" hides the presets and shows the free-text input in their place.
                donateAmountOther -> {
                    donateAmountOtherGroup.visibility = View.VISIBLE
                    donateAmount1.visibility = View.INVISIBLE
                    donateAmount5.visibility = View.INVISIBLE
                    donateAmount10.visibility = View.INVISIBLE
                }
            }
        }
        buttonList.forEach {
            it.setOnCheckedChangeListener(this)
        }
    }

    /**
     * ButterKnife must bind before any view is touched, and the EventBus registration is undone in
     * onDestroyView.
     */
    @SuppressLint("CheckResult")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_sheet_donate_singlepage, null)
        ButterKnife.bind(this, view)
        EventBus.getDefault().register(this)

        donateAmount1.setOnCheckedChangeListener(this)
        donateAmount5.setOnCheckedChangeListener(this)
        donateAmount10.setOnCheckedChangeListener(this)
        donateAmountOther.setOnCheckedChangeListener(this)
        donateAmountOtherInput.addTextChangedListener(this)

        if (savedInstanceState != null) {
            parseSaveState(savedInstanceState)
        } else {
            // The stored preference is a percentage, so 5 gives an rp split of 0.05 and a podcast
            // split of 0.95; a fresh sheet then starts at $5 with that chip selected.
            rpDonationSplit = UserPrefHelper.getInstance(activity!!).getTippingDefaultRpCut() * .01
            podcastDonationSplit = 1 - rpDonationSplit
            onDonationSet5()
            donateAmount5.isCheckable = true
            donateAmount5.isChecked = true
            onCheckedChanged(donateAmount5, true)
        }

        podcast = arguments?.getParcelable("podcast")
        // Arguments are required here; newInstance always supplies both "podcast" and "color".
        themeColor = arguments?.getInt("color")!!

        bindPodcast()
        applyTheme(themeColor)
        updateDonationStep()

        showDistributionSliders.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        podcastSlider.setOnSeekBarChangeListener(this)
        rpSlider.setOnSeekBarChangeListener(this)

        // Google setup
        if (mPaymentsClient == null) {
            val walletActivity = activity!!
            val walletOptions = Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build()
            mPaymentsClient = Wallet.getPaymentsClient(walletActivity, walletOptions)
            mPaymentsClient?.let {
                PaymentsHelper.isGoogleReadyToPay(
                        it, object : OnCompleteListener<Boolean> {
                    override fun onComplete(task: Task<Boolean>) {
                        try {
                            gPayEnabled = task.getResult(ApiException::class.java) ?: false
                            bindAmounts()
                        } catch (exception: ApiException) {
                            logExceptionToApp(exception)
                        }
                    }
                })
            }
        }

        return view
    }

    /**
     * Only drags by the user change the split; the programmatic progress updates made by
     * bindAmounts arrive with fromUser false, so they do not loop back here.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == podcastSlider) {
                // The podcast share is floored at 0.5: with a max of 100, dragging to 30 gives 0.5
                // for each share.
                podcastDonationSplit = max(progress.toDouble() / seekBar.max, .5)
                rpDonationSplit = 1.0 - podcastDonationSplit
            }
            else if (seekBar == rpSlider) {
                // The rp share is capped at 0.5: with a max of 100, dragging to 70 gives 0.5 for
                // each share, and dragging to 20 gives 0.2 rp and 0.8 podcast.
                rpDonationSplit = min(progress.toDouble() / podcastSlider.max, .5)
                podcastDonationSplit = 1.0 - rpDonationSplit
            }
            updateDonationAmount(totalDonationAmount)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Sets the amount, then writes the same value into the input, which fires afterTextChanged and
     * updates again with 1.0.
     */
    fun onDonationSet1() {
        updateDonationAmount(1.0)
        donateAmountOtherInput.setText("1")
    }
    fun onDonationSet5() {
        updateDonationAmount(5.0)
        donateAmountOtherInput.setText("5")
    }
    fun onDonationSet10() {
        updateDonationAmount(10.0)
        donateAmountOtherInput.setText("10")
    }

    /**
     * Builds the request from the stripe_key string resource and the total; resolveTask delivers
     * the outcome to the host activity's onActivityResult with request code 3.
     */
    fun onGooglePay() {
        val stripeKey = getString(R.string.stripe_key)
        val request = PaymentsHelper.createGooglePaymentDataRequest(stripeKey, totalDonationAmount)
        val task = mPaymentsClient!!.loadPaymentData(request)
        AutoResolveHelper.resolveTask(task, activity!!, 3)
    }

    fun onEnterCard() {
        DonateDialogCardEntry.newInstance(activity!!.supportFragmentManager, themeColor)
    }

    /**
     * Requires noteLocation, which is set only after a successful charge.
     */
    fun onLeavePodcasterNote() {
        DonateDialogPodcasterNote.show(activity!!.supportFragmentManager, themeColor, noteLocation!!)
    }

    /**
     * Reveals the split sliders and hides the link that opened them.
     */
    fun onShowDisributionSliders() {
        showDistributionSliders.visibility = View.GONE
        distributionSliders.visibility = View.VISIBLE
    }

    /**
     * The pay button is greyed and the spinner shown before the request starts, blocking repeat
     * taps while it runs.
     */
    fun onMakePayment() {
        greyOutButton(prePaymentConfirmationPay)
        prePaymentBusySpinner.visibility = View.VISIBLE
        stripeToken?.let { token ->
            val podcastGuid = podcast!!.guid!!
            PaymentsHelper.chargeToken(token.id, podcastGuid, totalDonationAmount, podcastDonationAmount, rpDonationAmount, activity!!, object : okhttp3.Callback {
                // OkHttp callbacks run off the main thread, so UI work is posted with
                // runOnUiThread and skipped when the sheet is no longer attached to an activity.
                override fun onFailure(call: Call, e: IOException) {
                    logExceptionToApp(e)
                    Timber.d("Network call failed " + e)
                    activity?.runOnUiThread {
                        // Re-running the current step re-enables the pay button and hides the
                        // spinner; the error dialog's callback does nothing, so the user stays on
                        // the confirmation view.
                        updateDonationStep()
                        context?.let {
                            DialogHelper.showPaymentErrorDialog(it, object: Callback {
                                override fun run() {
                                }
                            })
                        }
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                    if (response.isSuccessful) {
                        // Kept for onLeavePodcasterNote, which opens the note dialog at this
                        // location.
                        noteLocation = response.header("Location")
                        activity?.runOnUiThread {
                            showReceipt()
                            podcast!!.guid?.let {
                                AnalyticsHelper.get(context!!).sendDonationSuccessEvent(it, totalDonationAmount, podcastDonationAmount, rpDonationAmount)
                            }
                        }
                    } else {
                        activity?.runOnUiThread {
                            // On a non-success response, dismissing the error dialog returns the
                            // sheet to the amount step.
                            DialogHelper.showPaymentErrorDialog(context!!, object: Callback {
                                override fun run() {
                                    donationStep = DONATION_STEP_SETAMOUNT
                                    updateDonationStep()
                                }
                            })
                        }
                    }
                    Timber.d("Network call received a response code " + response.code)
                }
            }).compose(SchedulerTransformers.newThreadToMain()).subscribe(NoOpBooleanCallback, ErrorLoggingCallback)
        }
    }

    /**
     * Delivered on the main thread; stores the card data, moves to the confirmation step, binds
     * it, and sends the amount-set analytics event when the podcast has a guid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentReadyEvent(event: CardToken) {
        donationStep = DONATION_STEP_ADDCARD_SUCCESS
        stripeToken = event.stripeToken
        last4 = event.last4
        cardBrand = event.cardBrand

        updateDonationStep()
        bindPaymentInfo()

        podcast!!.guid?.let { AnalyticsHelper.get(context!!).sendDonationAmountSetEvent(it, totalDonationAmount, podcastDonationAmount, rpDonationAmount) }

    }

    /**
     * Once the podcaster note has been sent, the whole sheet closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoteSentSuccessEvent(event: DonateDialogPodcasterNote.Companion.NoteSentSuccessEvent) {
        dismiss()
    }

    /**
     * Subscriber whose result is deliberately discarded.
     */
    private object NoOpBooleanCallback : Action1<Boolean> {
        override fun call(t: Boolean) {
        }
    }

    /**
     * Subscriber that only logs errors from the charge stream.
     */
    private object ErrorLoggingCallback : Action1<Throwable> {
        override fun call(t: Throwable) {
            logExceptionToApp(t)
        }
    }

    /**
     * Re-applies the saved amount after super has restored the views' own state, so the chips and
     * input end up matching the saved total.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            parseSaveState(savedInstanceState)
        }
    }

    /**
     * donationStep and the card token are not saved, so a recreated sheet starts at the amount
     * step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putDouble(STATE_EXTRA_DONTAION_TOTAL, totalDonationAmount)
        outState.putDouble(STATE_EXTRA_DONTAION_PODCAST_PERCENT, podcastDonationSplit)
        outState.putDouble(STATE_EXTRA_DONTAION_RP_PERCENT, rpDonationSplit)
        super.onSaveInstanceState(outState)
    }

    /**
     * Slider tint lists exist only from Lollipop on; older devices keep the default slider colors.
     */
    private fun applyTheme(themeColor: Int) {
        if (themeColor == -1)
            return
        setButtonTint(donateCardPay, themeColor)
        setButtonTint(prePaymentConfirmationPay, themeColor)
        prePaymentBusySpinner.tintIndeterminate(themeColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            podcastSlider.progressTintList = ColorStateList.valueOf(themeColor)
            podcastSlider.thumbTintList = ColorStateList.valueOf(themeColor)
            rpSlider.progressTintList = ColorStateList.valueOf(themeColor)
            rpSlider.thumbTintList = ColorStateList.valueOf(themeColor)
        }
    }

    /**
     * The only place shares are derived: a total of 10.0 with splits 0.95/0.05 gives 9.5 for the
     * podcast and 0.5 for rp.
     */
    private fun updateDonationAmount(amount: Double) {
        totalDonationAmount = amount
        podcastDonationAmount = podcastDonationSplit * totalDonationAmount
        rpDonationAmount = totalDonationAmount * rpDonationSplit
        bindAmounts()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    companion object {
        private const val STATE_EXTRA_DONTAION_TOTAL = "STATE_EXTRA_DONTAION_TOTAL"
        private const val STATE_EXTRA_DONTAION_PODCAST_PERCENT = "STATE_EXTRA_DONTAION_PODCAST_PERCENT"
        private const val STATE_EXTRA_DONTAION_RP_PERCENT = "STATE_EXTRA_DONTAION_RP_PERCENT"

        private const val DONATION_STEP_SETAMOUNT = 0
        private const val DONATION_STEP_ADDCARD_SUCCESS = 1
        private const val DONATION_STEP_PAYMENT_SUCCESS = 2

        /**
         * Applied only to the free-text input.
         */
        private const val MAX_DONATION_AMOUNT = 100.0

        /**
         * Shows the sheet immediately under the tag "donate" and returns it; the podcast and color
         * travel in the arguments that onCreateView reads.
         */
        fun newInstance(fragmentManager: FragmentManager, podcast: Podcast, color: Int): DonateDialogSheetSinglePage {
            val fragment = DonateDialogSheetSinglePage()
            val args = Bundle()
            args.putParcelable("podcast", podcast)
            args.putInt("color", color)

            fragment.arguments = args

            fragment.show(fragmentManager, "donate")

            return fragment
        }

    }
}
