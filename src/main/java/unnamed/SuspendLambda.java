/*
 * Base for suspend lambdas: it stores a fixed arity for FunctionTypeBase and passes the completion
 * to ContinuationImpl.
 */
package unnamed;

public abstract class SuspendLambda extends ContinuationImpl implements FunctionTypeBase<Object> {
    public final int arity;

    public SuspendLambda(int i, Continuation<Object> completion) {
        super(completion);
        this.arity = i;
    }

    @Override // unnamed.FunctionTypeBase
    public int getArity() {
        return this.arity;
    }

    public SuspendLambda(int i) {
        // The one-argument form starts with no completion.
        this(i, null);
    }

    @Override
    public String toString() {
        // Without a completion the lambda is shown as a lambda signature through Reflection;
        // otherwise the continuation's own text is used.
        return getCompletion() == null ? Reflection.renderLambdaToString(this) : super.toString();
    }
}
