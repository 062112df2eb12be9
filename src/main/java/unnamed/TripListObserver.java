/*
 * Watches trip reservations. When both the intercity and booked lists are null or empty, nearby is
 * on and auto-switching is still allowed, it schedules one move to page 1. It then clears the
 * fragment's canAutoSwitch flag so later updates do not repeat the move.
 */
package unnamed;

import androidx.lifecycle.Observer;

import java.util.Collection;

public final class TripListObserver<T> implements Observer<TripReservations> {
	public final TripsFragment fragment;

	@Override
	public final void onChanged(TripReservations tripReservations) {
		if (tripReservations != null) {
			Collection intercityTrip = tripReservations.getIntercityTrip();
			if (intercityTrip == null || intercityTrip.isEmpty()) {
				Collection bookReservation = tripReservations.getBookReservation();
				if ((bookReservation == null || bookReservation.isEmpty())
						&& TripsFragment.getNearbyEnabled(this.fragment)
						&& TripsFragment.getCanAutoSwitch(this.fragment)) {
					this.fragment.scheduleAction(new SwitchToNearbyAction(this));
					TripsFragment.setCanAutoSwitch(this.fragment, false);
				}
			}
		}

		// This runs for every update, including null ones. With a null type, the posted runnable
		// does nothing.
		this.fragment.selectTab(null);
	}

	public TripListObserver(TripsFragment fragment) {
		this.fragment = fragment;
	}
}
