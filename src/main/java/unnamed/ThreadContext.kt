package unnamed

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

private val zero = ZeroMarker("ZERO")

private val countFunction =
    { oldState: Any?, element: CoroutineContext.Element ->
        if (element is ThreadContextElement<*>) {
            val count = (oldState as? Int) ?: 1
            // Folding from 0 gives 0 when there are no elements and the element itself when there
            // is exactly one. For two or more it gives their count: the second element sees a
            // non-Int state, so the count restarts at 1 and becomes 2.
            if (count != 0) count + 1 else element
        } else oldState
    }
private val firstElementFinder =
    { found: ThreadContextElement<*>?, element: CoroutineContext.Element -> found ?: (element as? ThreadContextElement<*>) }
private val elementSetter: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->
    if (element is ThreadContextElement<*>) {
        @Suppress("UNCHECKED_CAST")
        (element as ThreadContextElement<Any?>).updateThreadContext(state.context).let { state.addValue(it) }
    }
    state
}
private val elementRestorer: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->
    if (element is ThreadContextElement<*>) {
        @Suppress("UNCHECKED_CAST")
        (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.value)
    }
    state
}

/**
 * Restores the thread context of [context] from [oldState], the value returned by
 * [updateThreadContextState].
 */
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    oldState.let { state ->
        if (state === zero) {
            return
        }
        if (state is ThreadState) {
            // Reset before restoring, so the saved values are read in the same fold order in which
            // elementSetter stored them.
            state.reset()
            context.fold(state, elementRestorer)
        } else {
            @Suppress("UNCHECKED_CAST")
            val value = context.fold(null, firstElementFinder) as ThreadContextElement<Any?>
            value.restoreThreadContext(context, state)
        }
    }
}

internal fun initialThreadContextState(context: CoroutineContext): Any = context.fold(0, countFunction)!!

/**
 * Updates the thread context elements of [context] and returns the state needed to restore them.
 */
internal fun updateThreadContextState(context: CoroutineContext, oldState: Any?): Any? {
    val state = oldState ?: initialThreadContextState(context)
    return when {
        // No thread context elements in the context
        state === 0 -> zero
        // With several elements, each one's returned value is collected in fold order.
        state is Int -> context.fold(ThreadState(context, state), elementSetter)
        else -> @Suppress("UNCHECKED_CAST")
        (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

/** The marker of a context with no thread context elements. */
internal class ZeroMarker(private val name: String) {
    override fun toString(): String = "<$name>"
}

/** The values the thread context elements of [context] returned when updated, read back in the same fold order. */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    private val values = arrayOfNulls<Any>(n)
    private var index = 0

    fun addValue(value: Any?) {
        values[index++] = value
    }

    /** The next saved value. */
    val value: Any?
        get() = values[index++]

    fun reset() {
        index = 0
    }
}
