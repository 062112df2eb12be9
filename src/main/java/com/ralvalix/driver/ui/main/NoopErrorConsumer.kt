package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer as uh1

/**
 * Accepts a throwable and does nothing with it, so errors stop here.
 */
object NoopErrorConsumer : uh1<Throwable> {
    override fun accept(e: Throwable) {
        // This is intentionally silenced
    }
}
