/*
 * Runs when a location has been obtained for accepting a booking. It acts only if the fragment is
 * still attached and the location is not null. It then compares the last measured distance to
 * pickup with the presenter's limit, treating a null value on either side as 0.0, and either
 * accepts at once or asks for confirmation first.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;
import androidx.fragment.app.FragmentActivity;

import com.woma.driver.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AcceptLocationCallback extends Lambda<Unit> implements Function1<Location, Unit> {
    final BookingDetailFragment fragment;

    @Override
    public Unit invoke(Location loc) {
        if (fragment.isAdded() && loc != null) {
            Double lastDistance = fragment.lastDistance;
            double distance = lastDistance != null ? lastDistance : 0.0;
            Double maxDistance = fragment.getPresenter().getDistance();
            // Example: lastDistance 5000 and a limit of 3000 raise the warning, and
            // FarWarningCallback carries this location. Before any distance is stored, 0.0 never
            // exceeds a non-negative limit, so the booking is accepted directly.
            if (distance > (maxDistance != null ? maxDistance : 0.0)) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    MoneySupportKt.showConfirmDialog(activity,
                            R.string.warning_accept_job_far, new FarWarningCallback(this, loc));
                }
            } else {
                fragment.getPresenter().acceptBook(fragment.book, loc);
            }
        }
        return Unit.INSTANCE;
    }

    AcceptLocationCallback(BookingDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
