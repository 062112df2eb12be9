/*
 * Final step of starting a trip: it receives the location requested by StartTripCallback and asks
 * the view model to start the job for that callback's booking. A null location or a detached
 * fragment ends the flow without starting anything; a null book id throws.
 */
package unnamed;

import android.location.Location;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LocationCallback extends Lambda implements Function1 {
    public final StartTripCallback callback;

    public LocationCallback(StartTripCallback callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(Object it) {
        invoke((Location) it);
        return Unit.INSTANCE;
    }

    public final void invoke(Location location) {
        if (location != null && this.callback.fragment.isAdded()) {
            TripDetailViewModel tripDetailViewModel = this.callback.fragment.getPresenter();
            Objects.requireNonNull(tripDetailViewModel);
            String bookId = this.callback.book.getBookId();
            Objects.requireNonNull(bookId);
            tripDetailViewModel.startJob(bookId, location);
        }
    }
}
