/*
 * Throws the job's cancellation exception when the context holds a job that is no longer active; a
 * context without a job always passes.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

public final class JobCheckKt {
   public static final void ensureActive(CoroutineContext context) {
      Job job = context.get(Job.Key);
      if (job != null && !job.isActive()) {
         throw job.getCancellationException();
      }
   }
}
