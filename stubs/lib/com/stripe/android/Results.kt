// Stand-in for Stripe (com.stripe:stripe-android, a billing service this build cannot reach): the app
// identification read as Stripe.appInfo, and the results that Stripe.onSetupResult/onPaymentResult hand
// to their callbacks.
package com.stripe.android

import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.SetupIntent

data class AppInfo(val name: String, val version: String? = null, val url: String? = null)

data class SetupIntentResult(val intent: SetupIntent, val outcome: Int = SUCCEEDED) {
    companion object {
        const val SUCCEEDED = 1
    }
}

data class PaymentIntentResult(val intent: PaymentIntent, val outcome: Int = SUCCEEDED) {
    companion object {
        const val SUCCEEDED = 1
    }
}
