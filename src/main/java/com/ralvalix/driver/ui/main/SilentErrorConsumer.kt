package com.ralvalix.driver.ui.main

import unnamed.uh1

/**
 * Error sink that drops every throwable passed to it, without logging.
 */
object SilentErrorConsumer : uh1<Throwable> {
    override fun a(e: Throwable) {
        // This is intentionally silenced
    }
}
