/*
 * Job completion node that runs a caller-supplied function with the completion cause, which is
 * null or a Throwable, once the job it is attached to completes.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InvokeOnCompletion extends CompletionNode<JobLike> {
    public final Function1<Throwable, Unit> handler;

    @SuppressWarnings("unchecked")
    public InvokeOnCompletion(JobLike job, Function1<? super Throwable, Unit> function1) {
        super(job);
        // The unchecked cast is harmless: a function that accepts any super type of Throwable can
        // always be called with a Throwable.
        this.handler = (Function1<Throwable, Unit>) function1;
    }

    @Override
    public Object invoke(Object obj) {
        handleCompletion((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public void handleCompletion(Throwable th) {
        this.handler.invoke(th);
    }

    @Override
    public String toString() {
        // Shows this node's class and identity hash, not the handler's.
        return "InvokeOnCompletion[" + DebugStringsKt.simpleClassName(this) + '@' + DebugStringsKt.identityHash(this) + ']';
    }
}
