/*
 * An RxJava error Consumer whose accept discards every Throwable; INSTANCE is one shared handler.
 */
package unnamed
import io.reactivex.functions.Consumer

class IgnoreErrorConsumer<T> : Consumer<Throwable> {

    override fun accept(t: Throwable) {}

    companion object {
        val INSTANCE = IgnoreErrorConsumer<Any>()
    }
}
