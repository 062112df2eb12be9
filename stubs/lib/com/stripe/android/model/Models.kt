// Stand-in for Stripe (com.stripe:stripe-android, a billing service this build cannot reach): the
// request parameters (card, billing details, setup/payment confirmation, connected-account token) and
// the returned objects (SetupIntent, PaymentIntent, Token).
package com.stripe.android.model

data class Address(
    val city: String? = null,
    val country: String? = null,
    val line1: String? = null,
    val line2: String? = null,
    val postalCode: String? = null,
    val state: String? = null
)

data class DateOfBirth(val day: Int, val month: Int, val year: Int)

class PaymentMethod private constructor() {
    data class BillingDetails(
        val address: Address? = null,
        val email: String? = null,
        val name: String? = null,
        val phone: String? = null
    )
}

data class PaymentMethodCreateParams(val card: Card, val billingDetails: PaymentMethod.BillingDetails?) {
    data class Card(
        val number: String? = null,
        val expiryMonth: Int? = null,
        val expiryYear: Int? = null,
        val cvc: String? = null
    )

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(card: Card, billingDetails: PaymentMethod.BillingDetails? = null) =
            PaymentMethodCreateParams(card, billingDetails)
    }
}

data class ConfirmSetupIntentParams(
    val clientSecret: String,
    val paymentMethodCreateParams: PaymentMethodCreateParams?
) {
    companion object {
        @JvmStatic
        fun create(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String) =
            ConfirmSetupIntentParams(clientSecret, paymentMethodCreateParams)
    }
}

data class ConfirmPaymentIntentParams(
    val clientSecret: String,
    val paymentMethodCreateParams: PaymentMethodCreateParams?
) {
    companion object {
        /** Confirms a PaymentIntent that already has its payment method (e.g. after a 113 reply). */
        @JvmStatic
        fun create(clientSecret: String) = ConfirmPaymentIntentParams(clientSecret, null)

        @JvmStatic
        fun createWithPaymentMethodCreateParams(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String) =
            ConfirmPaymentIntentParams(clientSecret, paymentMethodCreateParams)
    }
}

data class AccountParams(
    val tosShownAndAccepted: Boolean,
    val individual: BusinessTypeParams.Individual
) {
    class BusinessTypeParams private constructor() {
        data class Individual(
            val address: Address? = null,
            val dateOfBirth: DateOfBirth? = null,
            val email: String? = null,
            val firstName: String? = null,
            val lastName: String? = null,
            val phone: String? = null,
            val verification: Verification? = null
        ) {
            data class Verification(val document: Document? = null, val additionalDocument: Document? = null)
        }

        /** Ids of identity files already uploaded to Stripe. */
        data class Document(val front: String? = null, val back: String? = null)
    }

    companion object {
        @JvmStatic
        fun create(tosShownAndAccepted: Boolean, individual: BusinessTypeParams.Individual) =
            AccountParams(tosShownAndAccepted, individual)
    }
}

/**
 * This stub's Status has five states, while the real Stripe SDK's StripeIntent.Status also has
 * RequiresConfirmation and RequiresCapture, so an intent in either of those states cannot be
 * represented here.
 */
interface StripeIntent {
    val id: String?
    val clientSecret: String?
    val paymentMethodId: String?
    val status: Status?

    enum class Status { RequiresPaymentMethod, RequiresAction, Processing, Canceled, Succeeded }
}

data class SetupIntent(
    override val id: String?,
    override val clientSecret: String?,
    override val paymentMethodId: String?,
    override val status: StripeIntent.Status?
) : StripeIntent

data class PaymentIntent(
    override val id: String?,
    override val clientSecret: String?,
    override val paymentMethodId: String?,
    override val status: StripeIntent.Status?
) : StripeIntent

data class Token(val id: String, val livemode: Boolean = false)
