/*
 * Wraps an IOException from a network request in an APIConnectionException. The exception's
 * message names the request path and asks the user to check their connection, and the IOException
 * is kept as its cause.
 */
package com.stripe.android.exception

import java.io.IOException

/**
 * APIConnectionException indicates a failure to communicate with Stripe's servers (e.g. if the
 * user's network connection fails or if Stripe is experiencing downtime).
 */
class APIConnectionException internal constructor(
    detailMessage: String? = null,
    cause: Throwable? = null
) : StripeException(cause = cause, message = detailMessage) {

    companion object {
        internal fun create(
            e: IOException,
            exceptionPath: String? = null
        ): APIConnectionException {
            // The path is added in parentheses after the service name only when it is non-blank,
            // so a path of "v1/tokens" gives "Stripe (v1/tokens)", while null, empty or blank
            // gives "Stripe".
            val requestInformation = listOfNotNull(
                "Stripe",
                exceptionPath?.let { "($exceptionPath)" }?.takeUnless { exceptionPath.isNullOrBlank() }
            ).joinToString(" ")

            // A null e.message is written into the message as the text "null".
            return APIConnectionException(
                "IOException during API request to $requestInformation: ${e.message}. " +
                    "Please check your internet connection and try again. If this problem persists, " +
                    "you should check Stripe's service status at https://twitter.com/stripestatus, " +
                    "or let us know at support@stripe.com.",
                e
            )
        }
    }
}
