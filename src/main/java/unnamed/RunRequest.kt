package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block] in [scope], then [onSuccess] with its result or [onError] with what it threw, and
 * [onComplete] after either, all on the main thread. The one launcher the services, view models
 * and repository callers share (also called launchIo, runAsync, launchCoroutine, executeRequest,
 * safeLaunch in the code they came from).
 */
fun <T> runRequest(
    scope: CoroutineScope,
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {}
): Job = scope.launch {
    val result = try {
        Result.success(block())
    } catch (t: Throwable) {
        if (t is kotlinx.coroutines.CancellationException) throw t
        Result.failure(t)
    }
    withContext(Dispatchers.Main) {
        result.fold(onSuccess, onError)
        onComplete()
    }
}
