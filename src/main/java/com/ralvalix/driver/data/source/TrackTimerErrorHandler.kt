package com.ralvalix.driver.data.source

import unnamed.uh1

/**
 * Errors from the track timer are ignored.
 */
object TrackTimerErrorHandler : uh1<Throwable> {

    override fun a(t: Throwable?) {
    }

}
