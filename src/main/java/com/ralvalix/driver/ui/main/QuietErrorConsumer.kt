package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer

/**
 * Drops every throwable it receives; nothing is logged or rethrown.
 */
object QuietErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // This is intentionally silenced
    }
}
