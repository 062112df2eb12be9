package unnamed
import io.reactivex.functions.Consumer as uh1

class IgnoreErrorConsumer<T> : uh1<Throwable> {

    /**
     * Every throwable is discarded; nothing is logged or rethrown.
     */
    override fun accept(t: Throwable) {}

    companion object {
        val INSTANCE = IgnoreErrorConsumer<Any>()
    }
}
