package unnamed

class IgnoreErrorConsumer<T> : uh1<Throwable> {

    /**
     * Every throwable is discarded; nothing is logged or rethrown.
     */
    override fun a(t: Throwable) {}

    companion object {
        val INSTANCE = IgnoreErrorConsumer<Any>()
    }
}
