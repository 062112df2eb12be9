package unnamed

/**
 * Tap action for rows that must not react.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
