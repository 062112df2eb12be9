/*
 * Runs when the driver confirms starting the trip: it asks the fragment for the device location
 * and hands the result to LocationCallback, which reads this object's fragment and book fields.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StartTripCallback extends Lambda<Unit> implements Function0<Unit> {
    public final BookReservationDetailFragment fragment;
    public final Booking2 book;

    public StartTripCallback(BookReservationDetailFragment fragment, Booking2 book) {
        super(0);
        this.fragment = fragment;
        this.book = book;
    }

    @Override
    public Unit invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        this.fragment.requestLocation(new LocationCallback(this));
    }
}
