package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer as uh1

/**
 * Error sink that drops every throwable passed to it, without logging.
 */
object SilentErrorConsumer : uh1<Throwable> {
    override fun accept(e: Throwable) {
        // This is intentionally silenced
    }
}
