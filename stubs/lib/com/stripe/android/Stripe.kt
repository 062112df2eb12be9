// Stand-in for Stripe (com.stripe:stripe-android): a billing service this build cannot reach, so every
// request is declined: the callback gets an APIConnectionException. As with the real SDK, a confirmation
// started from a fragment comes back through that fragment's onActivityResult (request code
// PAYMENT_REQUEST_CODE or SETUP_REQUEST_CODE), where onPaymentResult/onSetupResult turn it into the
// callback. Only test code may make requests succeed, through approveForTests.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.stripe.android.exception.APIConnectionException
import com.stripe.android.model.AccountParams
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.StripeIntent
import com.stripe.android.model.Token
import java.io.IOException
import java.util.UUID

class Stripe(context: Context, private val publishableKey: String) {
    private val appContext: Context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())

    init {
        require(publishableKey.isNotBlank()) { "Invalid Publishable Key: You must use a valid Stripe API key." }
        require(!publishableKey.startsWith("sk_")) {
            "Invalid Publishable Key: You are using a secret key instead of a publishable one."
        }
    }

    /** Confirms a SetupIntent (saving a card); the outcome arrives in fragment.onActivityResult. */
    fun confirmSetupIntent(fragment: Fragment, confirmSetupIntentParams: ConfirmSetupIntentParams) {
        returnToFragment(fragment, SETUP_REQUEST_CODE, confirmSetupIntentParams.clientSecret)
    }

    /** Confirms a PaymentIntent (a top-up); the outcome arrives in fragment.onActivityResult. */
    fun confirmPayment(fragment: Fragment, confirmPaymentIntentParams: ConfirmPaymentIntentParams) {
        returnToFragment(fragment, PAYMENT_REQUEST_CODE, confirmPaymentIntentParams.clientSecret)
    }

    /** True when requestCode/data belong to confirmSetupIntent; the callback then gets the outcome. */
    fun onSetupResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<SetupIntentResult>): Boolean {
        if (requestCode != SETUP_REQUEST_CODE || data == null) return false
        val secret = data.getStringExtra(EXTRA_CLIENT_SECRET)
        if (approveForTests) {
            callback.onSuccess(SetupIntentResult(SetupIntent(intentId("seti", secret), secret, testId("pm"),
                StripeIntent.Status.Succeeded)))
        } else {
            callback.onError(unreachable("/v1/setup_intents/confirm"))
        }
        return true
    }

    /** True when requestCode/data belong to confirmPayment; the callback then gets the outcome. */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) return false
        val secret = data.getStringExtra(EXTRA_CLIENT_SECRET)
        if (approveForTests) {
            callback.onSuccess(PaymentIntentResult(PaymentIntent(intentId("pi", secret), secret, testId("pm"),
                StripeIntent.Status.Succeeded)))
        } else {
            callback.onError(unreachable("/v1/payment_intents/confirm"))
        }
        return true
    }

    /** Creates a connected-account token; the callback is called on the main thread. */
    fun createAccountToken(accountParams: AccountParams, callback: ApiResultCallback<Token>) {
        handler.post {
            if (approveForTests) callback.onSuccess(Token(testId("ct")))
            else callback.onError(unreachable("/v1/tokens"))
        }
    }

    private fun returnToFragment(fragment: Fragment, requestCode: Int, clientSecret: String) {
        val data = Intent().putExtra(EXTRA_CLIENT_SECRET, clientSecret).putExtra(EXTRA_PUBLISHABLE_KEY, publishableKey)
        handler.post {
            if (fragment.isAdded) {
                @Suppress("DEPRECATION")
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data)
            }
        }
    }

    private fun unreachable(path: String): APIConnectionException =
        APIConnectionException.create(IOException("api.stripe.com cannot be reached from this build"), path)

    /** "pi_123_secret_abc" gives "pi_123"; without a secret a new test id is made. */
    private fun intentId(prefix: String, clientSecret: String?): String =
        clientSecret?.substringBefore("_secret_")?.takeIf { it.startsWith(prefix + "_") } ?: testId(prefix)

    private fun testId(prefix: String) = prefix + "_test_" + UUID.randomUUID().toString().replace("-", "").take(24)

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        const val SETUP_REQUEST_CODE = 50001
        private const val EXTRA_CLIENT_SECRET = "com.stripe.android.client_secret"
        private const val EXTRA_PUBLISHABLE_KEY = "com.stripe.android.publishable_key"

        /** Identifies the app to Stripe; kept as set. */
        @JvmStatic
        var appInfo: AppInfo? = null

        /**
         * TEST ONLY. When true, confirmations and token requests succeed with test ids instead of being
         * declined. No production code sets it; a test sets it and resets it to false when done.
         */
        @JvmStatic
        @get:VisibleForTesting
        @set:VisibleForTesting
        var approveForTests: Boolean = false
    }
}
