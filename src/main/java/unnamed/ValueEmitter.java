package unnamed;

public interface ValueEmitter<T> extends xt1<T> {
   boolean tryOnError(Throwable error);

   boolean tryOnNext(T value);

}
