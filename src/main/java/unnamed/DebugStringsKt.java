/*
 * Builds short debug strings for objects and continuations from the simple class name and the
 * identity hash in hex.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class DebugStringsKt {
    public static final String simpleClassName(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String identityHash(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * A DispatchingContinuation prints itself. Any other continuation gives "toString@hash", and
     * if its toString throws, the failure is caught and "fullClassName@hash" is used instead.
     */
    public static final String toDebugString(Continuation<?> continuation) {
        if (continuation instanceof DispatchingContinuation) {
            return continuation.toString();
        }
        Object result;
        try {
            ResultWrapper.Companion companion = ResultWrapper.Companion;
            result = ResultWrapper.constructor_impl(continuation + "@" + identityHash(continuation));
        } catch (Throwable th) {
            ResultWrapper.Companion companion2 = ResultWrapper.Companion;
            result = ResultWrapper.constructor_impl(ResultFailures.createFailure(th));
        }
        // A non-null exceptionOrNull means the try branch failed, so the stored value is a failure
        // wrapper and not a String. It must be replaced before the cast below.
        if (ResultWrapper.exceptionOrNull_impl(result) != null) {
            result = continuation.getClass().getName() + '@' + identityHash(continuation);
        }
        return (String) result;
    }
}
