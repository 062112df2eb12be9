package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer

/**
 * Accepts a throwable and does nothing with it, so errors stop here.
 */
object NoopErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // This is intentionally silenced
    }
}
