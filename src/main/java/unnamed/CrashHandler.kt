package unnamed

/**
 * Keeps an uncaught exception as a "crash" report (sent later by [ReportManager]) and then hands it on to the
 * handler that was installed before, which ends the process as usual.
 */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            ReportManager.reportEvent("crash", error)
        } catch (t: Throwable) {
            // The crash itself is still passed on below.
        }
        previous?.uncaughtException(thread, error)
    }
}
