package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs a server request in [scope] (a view model's scope: callbacks run on the main thread).
 * On success [onCache] (storing what came back) runs first, then [onSuccess] (showing it); a
 * failure goes to [onError]. Cancelling the scope cancels the request and calls neither.
 */
fun <T> launchRequest(
    scope: CoroutineScope,
    block: suspend () -> T,
    onSuccess: (T) -> Unit,
    onCache: ((T) -> Unit)? = null,
    onError: (Throwable) -> Unit = {}
): Job = scope.launch {
    val result = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onError(e)
        return@launch
    }
    onCache?.invoke(result)
    onSuccess(result)
}
