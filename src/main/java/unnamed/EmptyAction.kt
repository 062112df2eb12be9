package unnamed

/**
 * Tap action for rows that must not react.
 * A single shared do-nothing callback for places that require a Function0.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
