package com.ralvalix.driver.data.source

import unnamed.uh1

/**
 * Errors from the location timer are only printed.
 */
object PrintErrorHandler : uh1<Throwable> {

    override fun a(t: Throwable) {
        t.printStackTrace()
    }
}
