package unnamed;

/**
 * Describes a function's modifiers; isSuspend is redeclared to override the inherited one.
 */
public interface FunctionInfo<R> extends CallableInfo<R>, Function<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
