/*
 * Error consumer for the idle polling timer that prints each Throwable's stack trace; a single
 * INSTANCE is built statically.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class TimerErrorLogger<T> implements Consumer<Throwable> {
  public static final TimerErrorLogger INSTANCE;
  @Override
  public final void accept(Throwable error) {
    error.printStackTrace();
  }
  static {
    TimerErrorLogger logger = new TimerErrorLogger();
    INSTANCE = logger;
 }

}
