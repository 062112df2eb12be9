package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer as uh1

/**
 * Drops every throwable it receives; nothing is logged or rethrown.
 */
object QuietErrorConsumer : uh1<Throwable> {
    override fun accept(e: Throwable) {
        // This is intentionally silenced
    }
}
