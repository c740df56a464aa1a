/*
 * Builds Google Pay requests whose card tokenization goes through Stripe, then sends tip charges
 * and podcaster notes to the backend using the user's auth token. isGoogleReadyToPay and
 * createGooglePaymentDataRequest set up the Wallet API calls, and the Stripe token that Google Pay
 * returns is what chargeToken later posts. chargeToken and sendPodcasterNote map the Firebase
 * token Observable through a Func1 that builds a JSON body and enqueues an OkHttp call. The
 * Observable emits true once the call is queued and false if building it threw. The HTTP response
 * reaches only the caller's Callback, and nothing is sent until the returned Observable is
 * subscribed.
 */
package com.bridabex.android.helper

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.wallet.CardRequirements
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.WalletConstants
import com.bridabex.android.R
import com.bridabex.android.auth.FirebaseAuthRepository
import com.bridabex.android.networking.OkHttpClientBuilder
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Observable
import rx.functions.Func1
import java.util.Arrays

object PaymentsHelper {

    /**
     * Checks whether the user can pay with a card through Google Pay and reports the result to [callback].
     */
    fun isGoogleReadyToPay(paymentsClient: PaymentsClient, callback: OnCompleteListener<Boolean>) {
        // Allows plain and tokenized cards, the same pair the payment request allows, so the
        // readiness check matches what is later requested.
        val request = IsReadyToPayRequest.newBuilder()
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
            .build()

        val readyToPayTask = paymentsClient.isReadyToPay(request)
        // The `!!` throws if isReadyToPay returns null; otherwise the callback gets the completed
        // Task, whose Boolean result says whether Google Pay can be used.
        readyToPayTask!!.addOnCompleteListener(callback)
    }

    /**
     * Build the parameters needed to tokenize payment data through Stripe
     */
    private fun createGoogleTokenizationParametersFromStripe(stripeKey: String): PaymentMethodTokenizationParameters {

        // With the payment-gateway type, Google Pay hands the card to the gateway named in
        // "gateway", here Stripe with the given publishable key, and returns a Stripe token.
        return PaymentMethodTokenizationParameters.newBuilder()
            .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
            .addParameter("gateway", "stripe")
            .addParameter("stripe:publishableKey", stripeKey)
            .addParameter("stripe:version", "5.1.0")
            .build()
    }

    /**
     * Create a payment request
     */
    fun createGooglePaymentDataRequest(stripeKey: String, totalDonationAmount: Double): PaymentDataRequest {
        // The price is Double.toString of the amount, so 5.0 is sent as "5.0" and 12.5 as "12.5";
        // FINAL marks the total as fixed, in US dollars.
        val paymentTransactionBuilder = TransactionInfo.newBuilder()
            .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
            .setTotalPrice(totalDonationAmount.toString())
            .setCurrencyCode("USD")
            .build()

        val paymentBuilder = PaymentDataRequest.newBuilder()
            .setTransactionInfo(paymentTransactionBuilder)
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)

        // Only these four card networks are offered in the Google Pay sheet.
        val cardRequestParams = CardRequirements.newBuilder()
            .addAllowedCardNetworks(
                Arrays.asList(
                    WalletConstants.CARD_NETWORK_AMEX,
                    WalletConstants.CARD_NETWORK_DISCOVER,
                    WalletConstants.CARD_NETWORK_VISA,
                    WalletConstants.CARD_NETWORK_MASTERCARD
                )
            )
            .build()

        paymentBuilder.setCardRequirements(cardRequestParams)

        // Card requirements and tokenization are both set on the builder before build, so the
        // request carries the Stripe gateway settings.
        paymentBuilder.setPaymentMethodTokenizationParameters(
            createGoogleTokenizationParametersFromStripe(stripeKey)
        )

        return paymentBuilder.build()
    }

    /**
     * Posts a tip charge for a Stripe token received from Google Pay.
     */
    fun chargeToken(
        stripeToken: String,
        programId: String,
        amount: Double,
        podcastDonationAmount: Double,
        rpDonationAmount: Double,
        context: Context,
        callback: Callback
    ): Observable<Boolean> {

        // Each token the auth Observable emits runs TipChargeFunction once, turning it into a
        // Boolean for "request queued".
        return FirebaseAuthRepository.getInstance().token.map(TipChargeFunction(
            amount, podcastDonationAmount, rpDonationAmount, stripeToken, context, programId, callback
        ))
    }

    /**
     * Sends a note for the podcaster to [location].
     */
    fun sendPodcasterNote(
        message: String,
        location: String,
        callback: Callback
    ): Observable<Boolean> =
        FirebaseAuthRepository.getInstance().token.map(TipNoteFunction(message, location, callback))

    /**
     * Holds one tip's amounts and Stripe token and turns a backend auth token into an enqueued
     * POST.
     */
    private class TipChargeFunction(
        private val amount: Double,
        private val podcastDonationAmount: Double,
        private val rpDonationAmount: Double,
        private val stripeToken: String,
        private val context: Context,
        private val programId: String,
        private val callback: Callback
    ) : Func1<String, Boolean> {
        override fun call(token: String): Boolean {
            return submitTip(token)
        }

        fun submitTip(token: String): Boolean {
            try {
                val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
                // Dollars become whole cents by rounding: 2.5 gives 250 and 1.234 gives 123;
                // Math.round returns a Long, hence toInt.
                val podcastAmount = Math.round(podcastDonationAmount * 100).toInt()
                val rpAmount = Math.round(rpDonationAmount * 100).toInt()

                val jsonObject = JSONObject()
                // The total and the two split amounts are each sent as separate cent values.
                jsonObject.put("amount", Math.round(amount * 100).toInt())
                jsonObject.put("podcasterAmount", podcastAmount)
                jsonObject.put("bridaBexAmount", rpAmount)
                jsonObject.put("stripeToken", stripeToken)

                val json = jsonObject.toString()

                val body = RequestBody.create(JSON, json)

                // The host comes from a string resource, and the program id is the last segment of
                // the tips path.
                val urlString = context.getString(R.string.rp_api_host)
                val client = OkHttpClientBuilder.buildGenericClient()
                val request = Request.Builder()
                    .header("Authorization", " Bearer $token")
                    .header("Content-Type", "application/json")
                    .url("$urlString/v1/tips/$programId")
                    .post(body)
                    .build()

                // The call is asynchronous, so true only means it was queued; success or failure
                // arrives in the callback.
                client.newCall(request).enqueue(callback)
                return true
            } catch (e: Exception) {
                // Any exception while building the request is printed and turned into false, so
                // the Observable emits false rather than an error.
                e.printStackTrace()
                return false
            }
        }
    }

    /**
     * Sends the note as a PATCH to a URL the caller supplies, using the same token flow as the tip
     * charge.
     */
    private class TipNoteFunction(
        private val note: String,
        private val location: String,
        private val callback: Callback
    ) : Func1<String, Boolean> {
        override fun call(token: String): Boolean {
            return sendNote(token)
        }

        fun sendNote(token: String): Boolean {
            try {
                val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

                val jsonObject = JSONObject()
                jsonObject.put("note", note)

                val json = jsonObject.toString()

                val body = RequestBody.create(JSON, json)

                val client = OkHttpClientBuilder.buildGenericClient()
                // The location is used as the complete URL; an invalid one makes the builder
                // throw, which the catch below turns into false.
                val request = Request.Builder()
                    .header("Authorization", " Bearer $token")
                    .header("Content-Type", "application/json")
                    .url(location)
                    .patch(body)
                    .build()

                client.newCall(request).enqueue(callback)
                return true
            } catch (e: Exception) {
                // Failures here are passed to logExceptionToApp instead of being printed.
                logExceptionToApp(e)
                return false
            }
        }
    }
}
