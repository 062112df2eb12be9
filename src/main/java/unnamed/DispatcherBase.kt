/*
 * Serves as the base for coroutine dispatchers. An instance sits in a context under the
 * interceptor key and wraps each continuation it intercepts in a DispatchedContinuation bound to
 * itself, leaving subclasses to supply dispatch.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class DispatcherBase :
    AbstractCoroutineContextElement(ContinuationInterceptor),
    ContinuationInterceptor {

    // Finds a DispatcherBase among the elements stored under the interceptor key
    @OptIn(ExperimentalStdlibApi::class)
    companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, DispatcherBase>(
        ContinuationInterceptor,
        { element -> element as? DispatcherBase }
    )

    /**
     * Returns true for every context unless a subclass overrides it.
     */
    open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * The cast relies on interceptContinuation being final, so every continuation handed back here
     * was created as a DispatchedContinuation.
     */
    override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).j()?.m()
    }

    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    /**
     * Delegates to the interceptor's polymorphic key handling, so looking up by Key also finds
     * subclasses.
     */
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        super<ContinuationInterceptor>.get(key)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        super<ContinuationInterceptor>.minusKey(key)

    override fun toString(): String = "${simpleClassName(this)}@${identityHash(this)}"
}
