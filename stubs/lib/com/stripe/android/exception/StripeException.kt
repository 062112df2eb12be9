// Stand-in for Stripe (com.stripe:stripe-android, a billing service this build cannot reach): the base
// of the errors the SDK hands to ApiResultCallback.onError.
package com.stripe.android.exception

abstract class StripeException(
    cause: Throwable? = null,
    message: String? = null
) : Exception(message, cause)
