/*
 * Consumes errors from the 10-second location poll and does nothing with them.
 */
package com.ralvalix.driver.data.source

import io.reactivex.functions.Consumer

object StartTimerErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
    }

}
