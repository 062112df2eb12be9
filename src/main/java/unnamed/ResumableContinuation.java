/*
 * Scoped coroutine that hands its final result back to the waiting delegate continuation, within
 * the delegate's own thread context.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ResumableContinuation<T> extends ScopedCoroutine<T> {
    public ResumableContinuation(CoroutineContext coroutineContext, Continuation<? super T> delegate) {
        super(coroutineContext, delegate);
    }

    @Override
    public void afterResume(Object obj) {
        // The raw completion state is turned into a Result for the delegate, with exception
        // recovery applied against the delegate.
        Object result = CompletionStates.recoverResult(obj, continuation);
        CoroutineContext context = continuation.getContext();
        // The thread-context elements of the delegate's context are installed before resuming. The
        // finally block puts back the old values even when resumeWith throws.
        Object oldState = ThreadContextKt.updateThreadContext(context, null);
        try {
            continuation.resumeWith(result);
            Unit unit = Unit.INSTANCE;
        } finally {
            ThreadContextKt.restoreThreadContext(context, oldState);
        }
    }
}
