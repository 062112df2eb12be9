package com.ralvalix.driver.ui.main

/**
 * A shared () -> Unit that does nothing, for callers that require a callback.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
        // Intentionally no-op
    }
}
