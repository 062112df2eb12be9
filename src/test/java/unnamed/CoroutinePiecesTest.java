/*
 * Exercises small coroutine and lifecycle helpers with plain JUnit: a scope whose close cancels
 * its job, and the active check on a job and on a context. It also covers a FIFO ring buffer,
 * lifecycle state ordering and a start dispatcher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CancellationException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.junit.Test;

/** The coroutine and lifecycle copies that compile: scope closing, the active check, the queue, the state order. */
public class CoroutinePiecesTest {
    @Test
    public void closingTheScopeCancelsItsJobSoTheActiveCheckThrows() throws Exception {
        // A job with no parent, active until cancelled.
        Job job = JobKt.Job(null);
        JobCheckKt.ensureActive(job);
        try (ScopeCloseable scope = new ScopeCloseable(job)) {
            assertTrue(job.isActive());
        }
        assertTrue(job.isCancelled());
        assertThrows(CancellationException.class, () -> JobCheckKt.ensureActive(job));
        // The empty context holds no job, so the check finds nothing cancelled and returns.
        JobCheckKt.ensureActive(EmptyCoroutineContext.INSTANCE);
    }

    /** FIFO order holds when the 16 slots wrap round and when they grow with the head mid-array. */
    @Test
    public void ringBufferKeepsFifoOrderAcrossWrapAndGrowth() {
        RingBuffer<Integer> q = new RingBuffer<>();
        // Five adds and five polls leave the head at slot 5, so the 40 later adds wrap round and
        // then grow with the head mid-array.
        for (int i = 0; i < 5; i++) q.add(-1);
        for (int i = 0; i < 5; i++) q.poll();
        for (int i = 0; i < 40; i++) q.add(i);
        for (int i = 0; i < 40; i++) assertEquals(Integer.valueOf(i), q.poll());
        assertTrue(q.isEmpty());
        assertNull(q.poll());
    }

    @Test
    public void lifecycleStatesCompareInDeclarationOrderAndStartDispatchesOnStart() {
        assertTrue(Lifecycle.State.RESUMED.isAtLeast(Lifecycle.State.STARTED));
        assertTrue(Lifecycle.State.STARTED.isAtLeast(Lifecycle.State.STARTED));
        // The comparison is inclusive, and DESTROYED orders before INITIALIZED.
        assertFalse(Lifecycle.State.DESTROYED.isAtLeast(Lifecycle.State.INITIALIZED));
        int[] started = {0};
        // The counter is 1 as soon as dispatch returns, so the runnable ran once, synchronously.
        new StartDispatcher().dispatch(() -> started[0]++);
        assertEquals(1, started[0]);
    }
}
