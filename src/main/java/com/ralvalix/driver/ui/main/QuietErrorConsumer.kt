package com.ralvalix.driver.ui.main

import unnamed.uh1

/**
 * Drops every throwable it receives; nothing is logged or rethrown.
 */
object QuietErrorConsumer : uh1<Throwable> {
    override fun a(e: Throwable) {
        // This is intentionally silenced
    }
}
