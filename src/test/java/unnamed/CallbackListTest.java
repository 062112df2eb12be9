/*
 * Dispatches to more than two 64-bit words of callbacks, removing some from inside the pass, and
 * checks the calls of that pass and of the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The databinding callback registry copy: removals during a dispatch wait until it ends, past 64 callbacks too. */
public class CallbackListTest {
    @Test
    public void removalsDuringDispatchAreDeferredAndPurgedInOrder() {
        List<Integer> called = new ArrayList<>();
        // A one-element array, so the anonymous notifier can reach the list it is registered in.
        CallbackList<Integer, Object, Void>[] list = new CallbackList[1];
        list[0] = new CallbackList<>(new CallbackList.Notifier<Integer, Object, Void>() {
            @Override
            public void onNotify(Integer c, Object sender, int what, Void arg) {
                called.add(c);
                if (c % 2 == 0) list[0].remove(c);
                if (c == 0) list[0].remove(129);
            }
        });
        // Adds 0 to 130, then 3 again; the second pass calls 3 once, so the duplicate adds no
        // entry.
        for (int i = 0; i < 131; i++) list[0].add(i);
        list[0].add(3);
        list[0].notifyCallbacks(null, 0, null);
        // All 131 entries are called, 129 included, though callback 0 removed it earlier in the
        // same pass.
        assertEquals(131, called.size());
        called.clear();
        list[0].notifyCallbacks(null, 0, null);
        // The evens and 129 are gone, leaving the 64 odd numbers 1 to 127, which the clone holds
        // too.
        assertEquals(64, called.size());
        for (int i = 0; i < 64; i++) assertEquals(Integer.valueOf(2 * i + 1), called.get(i));
        assertEquals(64, list[0].clone().callbacks.size());
    }
}
