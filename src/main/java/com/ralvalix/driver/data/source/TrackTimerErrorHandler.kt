/*
 * Consumes errors from the track timer and does nothing with them.
 */
package com.ralvalix.driver.data.source

import io.reactivex.functions.Consumer

object TrackTimerErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
    }

}
