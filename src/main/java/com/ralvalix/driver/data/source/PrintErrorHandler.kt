package com.ralvalix.driver.data.source

import io.reactivex.functions.Consumer as uh1

/**
 * Errors from the location timer are only printed.
 */
object PrintErrorHandler : uh1<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
