/*
 * Each method passes its input through fn1 calls and hands the result to bu1.b with
 * gl1.constructor_impl(nl1.a), all inside one try. Any Throwable from those steps is caught,
 * wrapped through hl1.a and gl1.constructor_impl, and given to resumeWith on a completion object,
 * so it does not leave the method. The overloads differ only in their input: a zm1, an oo1, or an
 * so1 plus its receiver.
 */
package unnamed;

public final class CoroutineStartersKt {
  /**
   * In this overload a failure goes to the separate fatalCompletion argument, not to continuation.
   */
  public static final void startContinuation(zm1<? super nl1> continuation, zm1<?> fatalCompletion) {
    try {
      zm1 intercepted = fn1.c(continuation);
      gl1.a companion = gl1.Companion;
      bu1.b(intercepted, gl1.constructor_impl(nl1.a));
    } catch (Throwable error) {
      gl1.a companion = gl1.Companion;
      fatalCompletion.resumeWith(gl1.constructor_impl(hl1.a(error)));
    }

  }

  public static final <T> void startCoroutine(oo1<? super zm1<? super T>, ? extends Object> $this$startCoroutine, zm1<? super T> completion) {
    try {
      zm1 intercepted = fn1.c(fn1.a($this$startCoroutine, completion));
      gl1.a companion = gl1.Companion;
      bu1.b(intercepted, gl1.constructor_impl(nl1.a));
    } catch (Throwable error) {
      gl1.a companion = gl1.Companion;
      completion.resumeWith(gl1.constructor_impl(hl1.a(error)));
    }

  }

  public static final <R, T> void startCoroutine(so1<? super R, ? super zm1<? super T>, ? extends Object> $this$startCoroutine, R receiver, zm1<? super T> completion) {
    try {
      zm1 intercepted = fn1.c(fn1.b($this$startCoroutine, receiver, completion));
      gl1.a companion = gl1.Companion;
      bu1.b(intercepted, gl1.constructor_impl(nl1.a));
    } catch (Throwable error) {
      gl1.a companion = gl1.Companion;
      completion.resumeWith(gl1.constructor_impl(hl1.a(error)));
    }

  }
}
