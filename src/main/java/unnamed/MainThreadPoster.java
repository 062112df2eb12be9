/*
 * Creates a Handler bound to the main thread's Looper when constructed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {

   public MainThreadPoster(ss mainThreadScheduler, es mainSubscription, zq subscriber) {
      new Handler(Looper.getMainLooper());
   }

}
