/*
 * Shared RxJava error consumer that prints each Throwable's stack trace; the static block builds
 * the single INSTANCE passed as an error handler.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class CameraErrorLogger<T> implements Consumer<Throwable> {
  public static final CameraErrorLogger INSTANCE;
  @Override
  public final void accept(Throwable error) {
    error.printStackTrace();
  }
  static {
    CameraErrorLogger logger = new CameraErrorLogger();
    INSTANCE = logger;
 }

}
