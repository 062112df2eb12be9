/*
 * Sorts Booking2 items by drop-off order, smallest first. A null order counts as
 * Integer.MAX_VALUE, so bookings without an order come after all ordered ones. Elements must be
 * Booking2, or the cast fails.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DropOffOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        Integer order1 = ((Booking2) t1).getDropOffOrder();
        Integer v = order1 != null ? order1.intValue() : Integer.MAX_VALUE;
        Integer order2 = ((Booking2) t2).getDropOffOrder();
        Integer v1 = order2 != null ? order2.intValue() : Integer.MAX_VALUE;
        return ComparisonsKt.compareValues(v, v1);
    }
}
