package com.ralvalix.driver.ui.main

import unnamed.uh1

/**
 * Accepts a throwable and does nothing with it, so errors stop here.
 */
object NoopErrorConsumer : uh1<Throwable> {
    override fun a(e: Throwable) {
        // This is intentionally silenced
    }
}
