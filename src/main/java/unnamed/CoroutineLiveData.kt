/*
 * A LiveData3 that runs a suspend block only while it has observers. onActive starts the
 * BlockRunner and onInactive cancels it. Once BlockRunner invokes its completion callback, the
 * runner is dropped, and after that neither hook does anything.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

internal class CoroutineLiveData<T>(context: kotlin.coroutines.CoroutineContext, timeout: Long, block: suspend LiveDataScope<T>.() -> Unit)
    : LiveData3<T>() {
    private var blockRunner: BlockRunner<T>? = null
    private var source: Source2? = null

    init {
        // The SupervisorJob is a child of the context's Job, so cancelling that parent also
        // cancels this scope, and Main.immediate keeps the work on the main thread.
        val supervisorJob = SupervisorJob(context[Job])
        val scope = CoroutineScope(Dispatchers.Main.immediate + context + supervisorJob)
        blockRunner = BlockRunner(
                liveData = this,
                block = block,
                timeoutInMs = timeout,
                scope = scope
        ) { blockRunner = null }
    }

    override fun onActive() {
        super.onActive()
        blockRunner?.maybeRun()
    }

    override fun onInactive() {
        super.onInactive()
        blockRunner?.cancel()
    }

    internal suspend fun clearSource() {
        source?.unsubscribe()
        source = null
    }
}
