/*
 * Adds to RxJava's Emitter try-variants of onError and onNext that return a boolean.
 */
package unnamed;

import io.reactivex.Emitter;

public interface ValueEmitter<T> extends Emitter<T> {
   boolean tryOnError(Throwable error);

   boolean tryOnNext(T value);

}
