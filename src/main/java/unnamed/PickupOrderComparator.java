/*
 * Orders bookings by pickup order when orderType is 0 and by drop-off order otherwise. A missing
 * order counts as Integer.MAX_VALUE, so pickup orders 2, null and 1 sort as 1, 2, null.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Elements must be Booking2, or compare throws ClassCastException.
 */
public final class PickupOrderComparator<T> implements Comparator<T> {

    public final int orderType;

    @Override
    public final int compare(
            T o1,
            T o2) {

        Integer pickupOrder1 = orderType == 0 ? ((Booking2) o1).getPickUpOrder() : ((Booking2) o1).getDropOffOrder();
        Integer pickupOrder2 = orderType == 0 ? ((Booking2) o2).getPickUpOrder() : ((Booking2) o2).getDropOffOrder();

        if (pickupOrder1 == null) {
            pickupOrder1 = Integer.MAX_VALUE;
        }

        if (pickupOrder2 == null) {
            pickupOrder2 = Integer.MAX_VALUE;
        }

        // Both values are non-null by this point, so this is a plain integer comparison.
        return ComparisonsKt.compareValues(
                pickupOrder1,
                pickupOrder2);
    }

    public PickupOrderComparator(
            int orderType) {

        this.orderType = orderType;
    }
}
