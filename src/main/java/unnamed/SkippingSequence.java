/*
 * A lazy sequence that yields its source minus the first count elements. The constructor rejects a
 * negative count, a(n) adds further skips on the same source, and each iterator drops the skipped
 * elements on its first hasNext or next call.
 */
package unnamed;

import java.util.Iterator;

public final class SkippingSequence<T> implements ar1<T>, yq1<T> {
    public final ar1<T> source;
    public final int count;

    public SkippingSequence(ar1<? extends T> sequence, int count) {
        this.source = (ar1<T>) sequence;
        this.count = count;
        if (this.count < 0) {
            String message = "count must be non-negative, but was " + this.count + ".";
            throw new IllegalArgumentException(message.toString());
        }
    }

    public static final int getCount(SkippingSequence sequence) {
        return sequence.count;
    }

    public static final ar1 getSource(SkippingSequence sequence) {
        return sequence.source;
    }

    @Override
    public ar1<T> a(int n) {
        // Example: a sequence skipping 2 given a(3) becomes one source skipping 5; with count
        // Integer.MAX_VALUE and n of 1 the sum wraps negative, so the skip is nested instead.
        int newCount = this.count + n;
        // On overflow wrap this sequence instead of adding the counts
        return newCount < 0 ? new SkippingSequence<>(this, n) : new SkippingSequence<>(this.source, newCount);
    }

    @Override
    public Iterator<T> iterator() {
        final class SkippingIterator implements Iterator<T>, aq1 {
            public final Iterator<T> iterator;
            public int left;

            public SkippingIterator(SkippingSequence sequence) {
                this.iterator = SkippingSequence.getSource(sequence).iterator();
                this.left = SkippingSequence.getCount(sequence);
            }

            public final void drop() {
                // Source [a, b, c] with count 2: the first call consumes a and b; left then stays
                // 0, so later calls do nothing, and a shorter source simply ends empty.
                while (this.left > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    --this.left;
                }

            }

            @Override
            public boolean hasNext() {
                this.drop();
                return this.iterator.hasNext();
            }

            @Override
            public T next() {
                this.drop();
                return this.iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new SkippingIterator(this);
    }
}
