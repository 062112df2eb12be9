/*
 * A cancellation exception that records the Job it belongs to. Two instances are equal when their
 * message, job and cause all match, and hashCode is built from the same three values. Outside
 * debug mode it skips filling in a stack trace and declines to be copied.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException implements CopyableThrowable<JobCancellationException> {
   public final Job job;

   public JobCancellationException(String message, Throwable cause, Job job) {
      super(message);
      this.job = job;
      if (cause != null) {
         this.initCause(cause);
      }

   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         if (other instanceof JobCancellationException) {
            // Messages, jobs and causes are compared with areEqual, so two nulls count as a match.
            if (Intrinsics.areEqual(((JobCancellationException)other).getMessage(), this.getMessage()) && Intrinsics.areEqual(((JobCancellationException)other).job, this.job) && Intrinsics.areEqual(((JobCancellationException)other).getCause(), this.getCause())) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public Throwable fillInStackTrace() {
      // Only in debug mode is the real trace captured; otherwise the trace is set to an empty
      // array, which avoids the cost of walking the stack.
      if (DebugKt.getDEBUG()) {
         return super.fillInStackTrace();
      } else {
         this.setStackTrace(new StackTraceElement[0]);
         return this;
      }
   }

   @Override
   public int hashCode() {
      String message = this.getMessage();
      Intrinsics.checkNotNull(message);
      // The message must be non-null or checkNotNull throws. For example, with a message hash of
      // 2, a job hash of 5 and no cause, the result is (2*31+5)*31+0 = 2077.
      int result = (message.hashCode() * 31 + this.job.hashCode()) * 31;
      Throwable cause = this.getCause();
      int causeHash;
      if (cause != null) {
         causeHash = cause.hashCode();
      } else {
         causeHash = 0;
      }

      return result + causeHash;
   }

   @Override
   public String toString() {
      return super.toString() + "; job=" + this.job;
   }

   @Override
   public JobCancellationException createCopy() {
      // In debug mode the copy keeps the same message and job, and takes this exception as its
      // cause. Otherwise it returns null, so no copy is offered.
      if (DebugKt.getDEBUG()) {
         String message = this.getMessage();
         Intrinsics.checkNotNull(message);
         return new JobCancellationException(message, this, this.job);
      } else {
         return null;
      }
   }
}
