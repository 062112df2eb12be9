package unnamed;

import java.util.Comparator;

/**
 * Elements must be Book, or compare throws ClassCastException.
 */
public final class PickupOrderComparator<T> implements Comparator<T> {

    public final int orderType;

    @Override
    public final int compare(
            T o1,
            T o2) {

        // orderType 0 sorts by pick-up order; any other value sorts by drop-off order.
        Integer pickupOrder1 = orderType == 0 ? ((Book) o1).getPickUpOrder() : ((Book) o1).getDropOffOrder();
        Integer pickupOrder2 = orderType == 0 ? ((Book) o2).getPickUpOrder() : ((Book) o2).getDropOffOrder();

        // A missing order counts as Integer.MAX_VALUE, tied with the largest possible value.
        if (pickupOrder1 == null) {
            pickupOrder1 = Integer.MAX_VALUE;
        }

        if (pickupOrder2 == null) {
            pickupOrder2 = Integer.MAX_VALUE;
        }

        return ComparableUtilsKt.compareNullable(
                pickupOrder1,
                pickupOrder2);
    }

    public PickupOrderComparator(
            int orderType) {

        this.orderType = orderType;
    }
}
