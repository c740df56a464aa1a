// Stands in for com.google.android.gms:play-services-wallet (Google Pay), which no registry serves:
// a billing stand-in that answers "not ready to pay" and never pays (loadPaymentData fails).
package com.google.android.gms.wallet

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Serializable

object Wallet {
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient(activity, options)
}

open class PaymentsClient internal constructor(val activity: Activity, val options: Wallet.WalletOptions) {
    /** Google Pay is not offered by this build, so the answer is always "not ready". */
    open fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(false)

    /** Never pays: the task fails as when Google Pay can't be reached. */
    open fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available in this build")))
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val PAYMENT_METHOD_CARD = 1
    const val PAYMENT_METHOD_TOKENIZED_CARD = 2
    const val PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY = 1
    const val TOTAL_PRICE_STATUS_FINAL = 3
    const val CARD_NETWORK_AMEX = 1
    const val CARD_NETWORK_DISCOVER = 2
    const val CARD_NETWORK_MASTERCARD = 4
    const val CARD_NETWORK_VISA = 5
}

class IsReadyToPayRequest private constructor() {
    val allowedPaymentMethods = ArrayList<Int>()

    inner class Builder {
        fun addAllowedPaymentMethod(method: Int) = apply { allowedPaymentMethods.add(method) }
        fun build() = this@IsReadyToPayRequest
    }

    companion object {
        @JvmStatic fun newBuilder() = IsReadyToPayRequest().Builder()
    }
}

class PaymentDataRequest private constructor() {
    val allowedPaymentMethods = ArrayList<Int>()
    var transactionInfo: TransactionInfo? = null
    var cardRequirements: CardRequirements? = null
    var paymentMethodTokenizationParameters: PaymentMethodTokenizationParameters? = null

    inner class Builder {
        fun addAllowedPaymentMethod(method: Int) = apply { allowedPaymentMethods.add(method) }
        fun setTransactionInfo(info: TransactionInfo) = apply { transactionInfo = info }
        fun setCardRequirements(requirements: CardRequirements) = apply { cardRequirements = requirements }
        fun setPaymentMethodTokenizationParameters(parameters: PaymentMethodTokenizationParameters) =
            apply { paymentMethodTokenizationParameters = parameters }
        fun build() = this@PaymentDataRequest
    }

    companion object {
        @JvmStatic fun newBuilder() = PaymentDataRequest().Builder()
    }
}

class PaymentMethodTokenizationParameters private constructor() {
    var paymentMethodTokenizationType = 0
    val parameters = HashMap<String, String>()

    inner class Builder {
        fun setPaymentMethodTokenizationType(type: Int) = apply { paymentMethodTokenizationType = type }
        fun addParameter(name: String, value: String) = apply { parameters[name] = value }
        fun build() = this@PaymentMethodTokenizationParameters
    }

    companion object {
        @JvmStatic fun newBuilder() = PaymentMethodTokenizationParameters().Builder()
    }
}

class TransactionInfo private constructor() {
    var totalPriceStatus = 0
    var totalPrice: String? = null
    var currencyCode: String? = null

    inner class Builder {
        fun setTotalPriceStatus(status: Int) = apply { totalPriceStatus = status }
        fun setTotalPrice(price: String) = apply { totalPrice = price }
        fun setCurrencyCode(code: String) = apply { currencyCode = code }
        fun build() = this@TransactionInfo
    }

    companion object {
        @JvmStatic fun newBuilder() = TransactionInfo().Builder()
    }
}

class CardRequirements private constructor() {
    val allowedCardNetworks = ArrayList<Int>()

    inner class Builder {
        fun addAllowedCardNetworks(networks: Collection<Int>) = apply { allowedCardNetworks.addAll(networks) }
        fun build() = this@CardRequirements
    }

    companion object {
        @JvmStatic fun newBuilder() = CardRequirements().Builder()
    }
}

class PaymentMethodToken(val token: String) : Serializable
class CardInfo(val cardDetails: String, val cardNetwork: String) : Serializable

/** What a finished payment hands back; AutoResolveHelper puts it in the result intent. */
class PaymentData(val paymentMethodToken: PaymentMethodToken?, val cardInfo: CardInfo) : Serializable {
    companion object {
        internal const val EXTRA = "com.google.android.gms.wallet.PaymentData"

        /**
         * Reads a Serializable extra, whereas the library's PaymentData is Parcelable.
         */
        @JvmStatic fun getFromIntent(data: Intent) = data.getSerializableExtra(EXTRA) as? PaymentData
    }
}

object AutoResolveHelper {
    const val RESULT_ERROR = 1

    /** Sends the task's outcome to the activity's onActivityResult under [requestCode]. */
    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        // A failed task is sent straight back as RESULT_ERROR, with no Status put in the intent
        // and no resolution screen started, unlike the library, which starts the resolution for a
        // resolvable failure and stores the Status for getStatusFromIntent.
        task.addOnCompleteListener(activity) {
            val data = Intent()
            val resultCode = when {
                it.isSuccessful -> Activity.RESULT_OK.also { _ -> (it.result as? PaymentData)?.let { p -> data.putExtra(PaymentData.EXTRA, p) } }
                it.isCanceled -> Activity.RESULT_CANCELED
                else -> RESULT_ERROR
            }
            // Null where the platform can't make a pending result (Robolectric); nothing is delivered then.
            activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT)?.send(resultCode)
        }
    }
}
