package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains a list of callback objects with thread-safe mutation / iteration capabilities.
 * Generics are: C = callback type, T = type of object that caused a callback to be invoked,
 * A = extra argument  type
 */
public class CallbackList<C, T, A> implements Cloneable {

    /**
     * Callbacks to be notified.
     */
    public List<C> callbacks = new ArrayList<C>();
    /*
     * Pending-removal bits for the callbacks at index 0-63.
     */
    public long removedBits = 0;

    /*
     * Pending-removal bits for the callbacks from index 64 on, one long per 64 callbacks.
     */
    public long[] overflowBits;
    /**
     * dispatchDepth is the number of notifications currently in progress.
     * If it's zero then callbacks can be removed immediately,
     * otherwise they remain until dispatchDepth goes to zero and they are purged.
     */
    public int dispatchDepth;
    /**
     * Shared by reference with every clone, since clone() copies fields shallowly and then
     * replaces only the list and the removal state.
     */
    public final Notifier<C, T, A> notifier;

    public CallbackList(Notifier<C, T, A> notifier) {
        this.notifier = notifier;
    }

    /**
     * Add a callback object to be called with state changes. Will add one instance only. If added already
     * and not pending removal, it will not get added.
     *
     * @param c object that will be added to callbacks
     */
    public synchronized void add(C c) {
        if (c == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }

        // Only the last occurrence is checked. If it is pending removal, c is appended again, so
        // during a dispatch the list can briefly hold c twice until the marked copy is purged.
        int n = callbacks.lastIndexOf(c);
        if (n >= 0 && !isPendingRemoval(n)) {
            // already registered
            return;
        }
        callbacks.add(c);
    }

    /**
     * Returns a copy that holds the callbacks not pending removal and has no dispatch in progress.
     */
    @Override
    public synchronized CallbackList<C, T, A> clone() {
        // Cloneable is implemented, so the catch is not expected to run; if it does, null is
        // returned.
        CallbackList<C, T, A> l = null;
        try {
            l = (CallbackList<C, T, A>) super.clone();
            l.removedBits = 0;
            l.overflowBits = null;
            l.dispatchDepth = 0;
            // Entries pending removal are left out, so the copy's indices are renumbered and its
            // removal bits start empty.
            l.callbacks = new ArrayList<C>();
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                if (!isPendingRemoval(i)) {
                    l.callbacks.add(callbacks.get(i));
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Returns true if removal is pending for callback object at index
     *
     * @param index index of object to check for pending removal
     */
    public final boolean isPendingRemoval(int index) {
        if (index < 64) {
            return (removedBits & (1l << index)) != 0;
        }
        if (overflowBits == null) {
            return false;
        }

        // first sub-bitset is for index 64-127, etc
        int n = index / 64 - 1;

        // An index beyond the allocated words was never marked.
        if (n >= overflowBits.length) {
            return false;
        }
        // For example, index 130 gives n = 1 and bit 130 % 64 = 2.
        return (overflowBits[n] & (1l << index % 64)) != 0;
    }

    /**
     * Notify all callback objects via the notifier.
     *
     * @param notifier the object that caused the notification
     * @param what     an argument passed on to the callbacks
     * @param object   an extra argument passed on to the callbacks
     */
    public synchronized void notifyCallbacks(T notifier, int what, A object) {
        // Depth is raised before dispatch so that a remove() from inside a callback is deferred
        // instead of shifting indices mid-iteration. Because the lock is reentrant, this also
        // covers a nested notifyCallbacks on the same thread.
        dispatchDepth++;
        notifyAllChunks(notifier, what, object);
        // outermost dispatch finished, clean up any pending removals
        if (--dispatchDepth == 0) {
            // Words are purged from the highest down to chunk 0 because each removal shifts every
            // later index. Removing from the top keeps the lower bit positions valid.
            if (overflowBits != null) {
                for (int i = overflowBits.length - 1; i >= 0; i--) {
                    long bits = overflowBits[i];
                    if (bits != 0) {
                        removeChunk((i + 1) * 64, bits);
                        overflowBits[i] = 0;
                    }
                }
            }
            if (removedBits != 0) {
                removeChunk(0, removedBits);
                removedBits = 0;
            }
        }
    }

    public final void notifyRange(T notifier, int what, A object, int start, int end, long bits) {
        // mask is the bit for start relative to its chunk, so bits must be that chunk's word,
        // aligned to the first index passed.
        long mask = 1;
        for (; start < end; start++) {
            // skip callbacks marked for removal
            if ((bits & mask) == 0) {
                this.notifier.onNotify(callbacks.get(start), notifier, what, object);
            }
            mask <<= 1;
        }
    }

    public final void notifyFirstChunk(T notifier, int what, A object) {
        notifyRange(notifier, what, object, 0,
                Math.min(64, callbacks.size()), removedBits);
    }

    public final void notifyAllChunks(T notifier, int what, A object) {
        int n = callbacks.size();
        int lastChunk = overflowBits == null ? -1 : overflowBits.length - 1;
        // Chunk 0 and every overflow chunk are notified in index order. The untracked tail then
        // begins after them: with two overflow words, lastChunk = 1 and the tail starts at index
        // 192.
        notifyChunk(notifier, what, object, lastChunk);
        // callbacks beyond the tracked chunks have no pending removals
        notifyRange(notifier, what, object, (lastChunk + 2) * 64, n, 0);
    }

    public final void notifyChunk(T notifier, int what, A object, int chunk) {

        if (chunk < 0) {
            notifyFirstChunk(notifier, what, object);
        } else {
            long bits = overflowBits[chunk];
            int startIndex = (chunk + 1) * 64;
            int endIndex = startIndex + 64;
            endIndex = Math.min(callbacks.size(), endIndex);
            // Lower chunks run first through this recursion, so callbacks are notified in list
            // order.
            notifyChunk(notifier, what, object, chunk - 1);
            notifyRange(notifier, what, object, startIndex, endIndex, bits);
        }
    }

    /**
     * Remove a previously added callback object. If not there, it is ignored.
     * Removal of callbacks are deferred until it is safe to do so (ie not being called anywhere)
     *
     * @param listener object that will be removed from callback list
     */
    public synchronized void remove(C listener) {
        // With no dispatch in progress the first equal entry is removed at once; during a dispatch
        // the last equal entry is only marked.
        if (dispatchDepth == 0) {
            // not being notified anywhere, remove directly
            callbacks.remove(listener);
        } else {
            // being notified. Mark it for removal once the dispatch finishes.
            final int n = callbacks.lastIndexOf(listener);
            if (n >= 0) {
                markPendingRemoval(n);
            }
        }
    }

    public final void removeChunk(int start, long mask) {
        // The 64 indices are walked from the top down so that removing one does not move those
        // still to be checked.
        int n = start + 64 - 1;
        long bit = 1l << 63;
        for (int i = n; i >= start; i--) {
            long removed = mask & bit;
            if (removed != 0) {
                callbacks.remove(i);
            }
            bit >>>= 1;
        }
    }

    /**
     * @param index index of object to mark for pending removal.
     */
    public final void markPendingRemoval(int index) {
        if (index < 64) {
            removedBits |= (1l << index);
            return;
        }

        // first sub-bitset is for index 64-127, etc
        int n = index / 64 - 1;
        if (overflowBits == null) {
            // The size is taken from the current list size, which covers index n because index <
            // size. For example, index 130 in a list of 131 gives 131 / 64 = 2 words and n = 1.
            overflowBits = new long[callbacks.size() / 64];
        } else if (overflowBits.length <= n) {
            long[] t = new long[callbacks.size() / 64];

            for (int i = 0; i < overflowBits.length; i++) {
                t[i] = overflowBits[i];
            }
            overflowBits = t;
        }
        overflowBits[n] |= (1l << (index % 64));
    }

    public static abstract class Notifier<C, T, A> {
        public abstract void onNotify(C c, T t, int what, A object);
    }
}
