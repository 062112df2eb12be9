package com.ralvalix.driver.data.source

import io.reactivex.functions.Consumer as uh1

/**
 * Errors from the poll timer are ignored.
 */
object StartTimerErrorHandler : uh1<Throwable> {

    override fun accept(t: Throwable?) {
    }

}
