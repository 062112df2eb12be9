/*
 * Predicate for ShipmentOrder.removeCompleted, matching a stop whose status is set and is not
 * booked, arrived or delivered.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CompletedStatusFilter extends Lambda implements Function1 {
    public static final CompletedStatusFilter INSTANCE = new CompletedStatusFilter();

    @Override
    public Object invoke(Object stop) {
        return this.invoke(((ShipmentOrder.Stop)stop));
    }

    public final boolean invoke(ShipmentOrder.Stop it) {
        // A null status never matches, so stops without a status are kept.
        return it.getStatus() != null && !ArraysKt.contains(new String[]{"booked", "arrived", "delivered"}, it.getStatus());
    }

    public CompletedStatusFilter() {
        super(1);
    }
}
