/*
 * Shows a donation card-entry dialog tinted with a colour from its arguments, and turns the
 * entered card into a Stripe token. newInstance stores the colour and shows the dialog.
 * onCreateView binds the views, reads the colour into themeColor and applies it. The use-card
 * button greys itself out, shows the spinner and requests a token. On success a CardToken with the
 * token, last four digits and brand is posted on the default EventBus and the dialog closes. On a
 * token error or unreadable card data the button is re-tinted with themeColor and the spinner
 * hidden.
 */
package com.bridabex.android.ui.dialogs.donateSheet

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.button.MaterialButton
import com.bridabex.android.R
import com.bridabex.android.event.CardToken
import com.bridabex.android.helper.Callback
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.enableButtonWithTint
import com.bridabex.android.helper.greyOutButton
import com.bridabex.android.helper.tintIndeterminate
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardInputWidget
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class DonateDialogCardEntry : DialogFragment(), CardInputListener  {
    @BindView(R.id.donate_dialog_card_token_busyspinner)
    lateinit var busySpinner: ProgressBar

    @BindView(R.id.donate_dialog_card_entry_use_card)
    lateinit var useCard: MaterialButton

    @BindView(R.id.donate_dialog_card_icon)
    lateinit var icon: ImageView

    @BindView(R.id.card_input_widget)
    lateinit var cardInputWidget: CardInputWidget

    /**
     * A value of -1 means no colour, and applyTheme then leaves the icon and spinner untinted.
     * onCreateView replaces it with the "color" argument, and the failure paths reuse it to
     * re-tint the button.
     */
    private var themeColor = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.KeyboardDialog
        )
    }

    @OnClick(R.id.donate_dialog_card_entry_cancel)
    fun onClose() {
        dismiss()
    }


    @OnClick(R.id.donate_dialog_card_entry_use_card)
    fun onContinue() {
        // The busy state is set before the card is read, so both branches below must undo it on
        // failure.
        greyOutButton(useCard)
        busySpinner.visibility = View.VISIBLE

        // This is null when the widget's fields do not form a card, and the else branch then
        // restores the button and shows an error dialog.
        val card = cardInputWidget.card
        if (card != null) {
            val stripe = Stripe(cardInputWidget.context,
                    getString(R.string.stripe_key))

            stripe.createToken(card,
                    object : ApiResultCallback<Token> {
                        override fun onSuccess(token: Token) {
                            // Hand the token to event bus subscribers
                            if (card.last4 != null && card.brand != null) {
                                // The event is posted only when both last4 and brand are present;
                                // otherwise the dialog still closes with no event.
                                EventBus.getDefault().post(CardToken(token, card.last4!!, card.brand!!))
                            }
                            onClose()
                        }

                        override fun onError(error: Exception) {
                            Timber.d("Error Creating token for Card")
                            enableButtonWithTint(useCard, themeColor)
                            busySpinner.visibility = View.GONE
                        }
                    })

        } else {
            enableButtonWithTint(useCard, themeColor)
            busySpinner.visibility = View.GONE
            Timber.d("Invalid Card Data")
            // The callback passed here has an empty run method.
            DialogHelper.showDialog(context!!, InvalidCardListener())
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_sheet_donate_cardentry, null)
        ButterKnife.bind(this, rootView)

        // This requires an arguments bundle, as newInstance sets. A fragment created without one
        // fails here.
        themeColor = arguments!!.getInt("color")
        applyTheme(themeColor)
        // Every CardInputListener method below is empty, so registering has no visible effect.
        cardInputWidget.setCardInputListener(this)
        enableButtonWithTint(useCard, themeColor)
        busySpinner.visibility = View.GONE

        return rootView
    }

    override fun onCardComplete() {}
    override fun onExpirationComplete() {}
    override fun onCvcComplete() {}
    override fun onPostalCodeComplete() {}
    override fun onFocusChange(focusField: String) {}

    class InvalidCardListener : Callback {
        override fun run() {}
    }

    companion object {

        /**
         * This builds the dialog, shows it under the tag "donate_card" and returns it. The colour
         * travels in the arguments bundle so the fragment can read it again when recreated.
         */
        fun newInstance(fragmentManager: FragmentManager,
                        color: Int): DonateDialogCardEntry {
            val dialog = DonateDialogCardEntry()
            val bundle = Bundle()
            bundle.putInt("color", color)
            dialog.arguments = bundle
            dialog.show(fragmentManager, "donate_card")
            return dialog
        }

    }

    private fun applyTheme(primaryColor: Int) {
        if (primaryColor == -1) {
            return
        }
        // imageTintList needs API 21, so older devices get a colour filter instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon.imageTintList = ColorStateList.valueOf(primaryColor)
        } else {
            icon.setColorFilter(primaryColor)
        }
        busySpinner.tintIndeterminate(primaryColor)
    }

}
