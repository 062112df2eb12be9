package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Runs the block in the current thread with the completion's context installed,
 * resuming the completion directly unless the block suspended.
 */
public fun <T> (suspend () -> T).startCoroutineUnintercepted(completion: Continuation<T>): Unit {
    // At runtime a suspend lambda takes an extra Continuation argument, which is why the cast
    // below works.
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The context's thread state is installed only around the call and restored in finally,
        // even when the block throws.
        val value = updateThreadContextState(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as (Continuation<T>) -> Any?).invoke(completion)
        } finally {
            restoreThreadContext(context, value)
        }
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
        return
    }
    // When the block suspended, it resumes the completion itself later, so resuming here would
    // resume twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resumeWith(Result.success(result as T))
    }
}

/**
 * Same as above for a block with a receiver.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Unit {
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val value = updateThreadContextState(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, completion)
        } finally {
            restoreThreadContext(context, value)
        }
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resumeWith(Result.success(result as T))
    }
}

/**
 * Runs the block directly and returns its final value, or [COROUTINE_SUSPENDED]
 * while the block or its children are still running. A failed state is rethrown.
 */
public fun <T, R> CancellableContinuationLike<T>.startCoroutineUninterceptedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    prepareForSuspend()
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        FailedState(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = tryComplete(result)
    // Children still running count as suspended, and the result arrives later.
    if (state === WAITING_FOR_CHILDREN) return COROUTINE_SUSPENDED
    if (state is FailedState) {
        val cause = state.cause
        val delegate = this.continuation
        // The trace is recovered only when stack trace recovery is enabled and the delegate is a
        // CoroutineFrame.
        throw if (stackTraceRecoveryEnabled && delegate is CoroutineFrame) recoverStackTrace(cause, delegate) else cause
    }
    return unwrapState(state)
}
