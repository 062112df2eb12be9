/*
 * Exposes DispatcherProvider's dispatcher as a constant and through a static getter.
 */
package unnamed;

public final class DispatcherHolder {
   public static final CoroutineDispatcher DISPATCHER = DispatcherProvider.DISPATCHER;

   public static final CoroutineDispatcher getDispatcher() {
      return DISPATCHER;
   }
}
