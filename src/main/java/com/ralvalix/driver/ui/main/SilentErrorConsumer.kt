package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer

/**
 * Error sink that drops every throwable passed to it, without logging.
 */
object SilentErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // This is intentionally silenced
    }
}
