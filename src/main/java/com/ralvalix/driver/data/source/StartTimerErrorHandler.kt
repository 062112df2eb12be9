package com.ralvalix.driver.data.source

import unnamed.uh1

/**
 * Errors from the poll timer are ignored.
 */
object StartTimerErrorHandler : uh1<Throwable> {

    override fun a(t: Throwable?) {
    }

}
