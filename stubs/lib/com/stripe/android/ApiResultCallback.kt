// Stand-in for Stripe (com.stripe:stripe-android, a billing service this build cannot reach): the
// callback of an asynchronous Stripe request.
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}
