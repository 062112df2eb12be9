package com.ralvalix.driver.data.source

import io.reactivex.functions.Consumer as uh1

/**
 * Errors from the track timer are ignored.
 */
object TrackTimerErrorHandler : uh1<Throwable> {

    override fun accept(t: Throwable?) {
    }

}
