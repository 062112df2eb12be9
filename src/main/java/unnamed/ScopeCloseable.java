/*
 * Wraps a coroutine context so that it acts as a CoroutineScope and as a Closeable, letting
 * close() or a try-with-resources block end the work started in the scope.
 */
package unnamed;

import java.io.Closeable;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

public final class ScopeCloseable implements Closeable, CoroutineScope {
    public final CoroutineContext context;

    public ScopeCloseable(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    // Cancels the job of this scope's context
    @Override
    public void close() {
        // A context with no Job element is left alone, and the null argument gives no cancellation
        // cause.
        JobKt.cancel(getCoroutineContext(), null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.context;
    }
}
