package unnamed;

import kotlin.Function;

/**
 * A function that takes 5 arguments.
 */
public interface Function5<P1, P2, P3, P4, P5, R> extends Function<R> {
}
