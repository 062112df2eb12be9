/*
 * Drives a trip detail screen with two views that replace each other: a pager of pickup and
 * drop-off booking lists with a bottom bar, and a map showing one leg's numbered stops and route.
 * onViewCreated requests the trip and attaches LiveData observers; each trip value is stored and
 * passed to bindTrip. Radio buttons, pager pages and the loaded leg are kept matched by
 * RouteToggleListener and the page listener. Routes are cached per leg. One button accepts or
 * starts the trip depending on tripMode. Error codes become dialogs. Contact requests pass through
 * handlePhones to proceedAfterPhones.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;
import com.woma.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TripDetailFragment extends BaseFragment<ScheduleDetailViewModel> {
    /**
     * Injected trip id that every view model call here passes on; when it is null, onViewCreated
     * does nothing beyond enabling the options menu.
     */
    @Inject
    public String tripId;
    /**
     * Only the value 1 makes the bottom button start the trip and sets showCall in the booking
     * pages; null or any other value means accept.
     */
    @Inject
    public Integer tripMode;
    public final int layoutId;
    /**
     * Set by the trip observer before bindTrip runs. acceptTrip and startTrip do nothing while it
     * is null, and showMapRoute throws if it is null.
     */
    public Trip trip;
    /**
     * Null until the options menu is created; hidden on the map view and shown again on the
     * details view.
     */
    public MenuItem navigateMenuItem;
    /**
     * Route cache for each leg, filled by the route observer according to the checked radio
     * button. When a cached route exists, loadStops redraws it instead of requesting directions
     * again.
     */
    public DirectionsRoute pickupRoute;
    public DirectionsRoute dropOffRoute;
    /**
     * Stops of the last loaded leg, in sorted order; null until loadStops handles tab 1 or 2.
     */
    public List<Booking2> stops;
    /**
     * Holds the objects returned by the map's addPolyline, as Google or Tencent polylines;
     * clearPolylines removes each one according to its type.
     */
    public ArrayList<Object> polylines = new ArrayList<>();
    /**
     * Contact details kept from the contact LiveData while the trip is active; handlePhones may
     * overwrite their phone before proceedAfterPhones reads them.
     */
    public ScheduleDetailViewModel.ContactRequest tripInfo;
    /**
     * Becomes true on the map's first camera start; after that initMap returns at once.
     */
    public boolean mapReady;
    /**
     * Kept so setupPager can remove the previous listener before adding a new one, since
     * setupPager runs on every trip bind.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Views keyed by resource id; created lazily by getViewById and emptied in onDestroyView so
     * views from a destroyed layout are not reused.
     */
    public HashMap viewCache;
    /**
     * Markers currently placed for the shown leg; updateMarkers removes these before building new
     * ones.
     */
    public ArrayList<MapMarker<Object>> markers;

    @Inject
    public TripDetailFragment() {
        this.layoutId = R.layout.schedule_detail_frag;
    }

    @Override
    public int getLayoutResId() {
        return layoutId;
    }

    /**
     * Builds a new two-page adapter on each call and keeps up to two pages offscreen on each side.
     * It returns the pager to the pickup page and rewires the page listener that checks the radio
     * button matching the selected page.
     */
    @SuppressLint("InflateParams")
    public final void setupPager() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        TripPagerAdapter pagerAdapter = new TripPagerAdapter(childFragmentManager);
        ViewPager viewPager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNull(viewPager);
        viewPager.setOffscreenPageLimit(2);
        viewPager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNull(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNull(viewPager);
        // Page 0 matches the pickup button that bindTrip checks just before calling this.
        viewPager.setCurrentItem(0);
        viewPager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNull(viewPager);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        viewPager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNull(viewPager);
        // Removing the old listener first leaves the pager with one page listener after repeated
        // binds.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 checks pickup and page 1 checks drop-off; that change reaches
                // RouteToggleListener, which moves the pager to the page it is already on.
                switch (position) {
                    case 0: {
                        RadioButton rdbPickup = (RadioButton) getViewById(R.id.rdbPickup);
                        Intrinsics.checkNotNullExpressionValue(rdbPickup, "rdbPickup");
                        rdbPickup.setChecked(true);
                        break;
                    }
                    case 1: {
                        RadioButton rdbDropOff = (RadioButton) getViewById(R.id.rdbDropOff);
                        Intrinsics.checkNotNullExpressionValue(rdbDropOff, "rdbDropOff");
                        rdbDropOff.setChecked(true);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Fills the details panel from a trip. It resets to the pickup button and installs a toggle
     * listener bound to this trip value. It shows price, duration, distance and start reminder,
     * rebuilds the pager and finally calls clearPresenter. It runs for every non-null value of the
     * trip LiveData.
     */
    public final void bindTrip(Trip trip) {
        RadioButton rdbPickup = (RadioButton) getViewById(R.id.rdbPickup);
        Intrinsics.checkNotNullExpressionValue(rdbPickup, "rdbPickup");
        // On the first bind no toggle listener is attached yet, so this triggers nothing. On later
        // binds, the listener from the previous trip value still reacts if drop-off was checked.
        rdbPickup.setChecked(true);
        RadioGroup rdgAddress = (RadioGroup) getViewById(R.id.rdgAddress);
        rdgAddress.setOnCheckedChangeListener(new RouteToggleListener(trip, this));
        ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(presenter);
        Double price;
        // When isActive2 holds, the price is the total without promotion; otherwise it is the
        // fare. A missing estimate or value is shown as 0.0 in the trip's currency.
        if (presenter.isActive2()) {
            Trip.Estimate estimate = trip.getEstimate();
            price = estimate != null ? estimate.getTotalWithoutPromo() : null;
        } else {
            Trip.Estimate estimate = trip.getEstimate();
            price = estimate != null ? estimate.getFare() : null;
        }

        TextView tvTotal = (TextView) getViewById(R.id.tvTotal);
        Intrinsics.checkNotNullExpressionValue(tvTotal, "tvTotal");
        tvTotal.setText(CurrencyFormatter.MoneyFormatter.format(trip.getCurrencyISO(), price != null ? price.doubleValue() : 0.0D));
        Trip.Estimate unitEstimate = trip.getEstimate();
        // Only the exact unit "minute" gets the minutes label; any other unit, or a missing
        // estimate, gets the hours label. A missing duration prints as the text null.
        if (Intrinsics.areEqual("minute", unitEstimate != null ? unitEstimate.getDurationUnit() : null)) {
            TextView tvDuration = (TextView) getViewById(R.id.tvDuration);
            Intrinsics.checkNotNullExpressionValue(tvDuration, "tvDuration");
            Trip.Estimate estimate = trip.getEstimate();
            Object[] args = new Object[]{estimate != null ? estimate.getDuration() : null, getString(R.string.min)};
            String duration = String.format("%s %s", Arrays.copyOf(args, 2));
            tvDuration.setText(duration);
        } else {
            TextView tvDuration = (TextView) getViewById(R.id.tvDuration);
            Intrinsics.checkNotNullExpressionValue(tvDuration, "tvDuration");
            Trip.Estimate estimate = trip.getEstimate();
            Object[] args = new Object[]{estimate != null ? estimate.getDuration() : null, getString(R.string.hour)};
            String duration = String.format("%s %s", Arrays.copyOf(args, 2));
            tvDuration.setText(duration);
        }

        ScheduleDetailViewModel unitPresenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(unitPresenter);
        // The unit is picked by comparing the view model's getPickupAddress() with "km"; any other
        // value, null included, labels the distance in miles.
        if (Intrinsics.areEqual("km", unitPresenter.getPickupAddress())) {
            TextView tvDistance = (TextView) getViewById(R.id.tvDistance);
            Intrinsics.checkNotNullExpressionValue(tvDistance, "tvDistance");
            Trip.Estimate estimate = trip.getEstimate();
            Object[] args = new Object[]{estimate != null ? estimate.getDistance() : null, getString(R.string.km)};
            String distance = String.format("%s %s", Arrays.copyOf(args, 2));
            tvDistance.setText(distance);
        } else {
            TextView tvDistance = (TextView) getViewById(R.id.tvDistance);
            Intrinsics.checkNotNullExpressionValue(tvDistance, "tvDistance");
            Trip.Estimate estimate = trip.getEstimate();
            Object[] args = new Object[]{estimate != null ? estimate.getDistance() : null, getString(R.string.mi)};
            String distance = String.format("%s %s", Arrays.copyOf(args, 2));
            tvDistance.setText(distance);
        }

        DateUtils dateUtils = DateUtils.DateFormatter;
        String startTime = trip.getStartTime();
        // A missing start time is formatted as an empty string instead of failing.
        if (startTime == null) {
            startTime = "";
        }

        ScheduleDetailViewModel formatPresenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(formatPresenter);
        // Formatted with the view model's date format in the trip's own timezone.
        String formattedStart = dateUtils.formatDate(startTime, formatPresenter.getDateFormat(), trip.getTimezone());
        TextView remindTime = (TextView) getViewById(R.id.tv_remind_time);
        Intrinsics.checkNotNullExpressionValue(remindTime, "tv_remind_time");
        String remindFormat = getString(R.string.remind_start_trip);
        // The reminder resource is a format string with one slot, filled with the formatted start
        // time.
        String remindText = String.format(remindFormat, Arrays.copyOf(new Object[]{formattedStart}, 1));
        remindTime.setText(remindText);
        // Runs after the texts are set, so each trip update also resets the booking pages to the
        // pickup page.
        setupPager();
        remindTime = (TextView) getViewById(R.id.tv_remind_time);
        Intrinsics.checkNotNullExpressionValue(remindTime, "tv_remind_time");
        UtilsKt.show(remindTime);
        clearPresenter();
    }

    /**
     * Loads one leg's stops from the view model: tab 1 uses pickup addresses and tab 2
     * destinations. It sorts them, then redraws the leg's cached route or asks the view model for
     * directions from the first stop through the rest. Any other tab keeps the previous stops and
     * only redraws their markers.
     */
    public final void loadStops(int tab) {
        ((QUpMap) getViewById(R.id.map)).setGestureEnable(true);
        ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(presenter);
        String currentTripId = tripId;
        Intrinsics.checkNotNull(currentTripId);
        List<Booking2> tripStops = presenter.getTripStops(currentTripId);
        switch (tab) {
            case 1: {
                // The sorted list replaces this.stops even when it is empty.
                List<Booking2> sorted = CollectionsKt.sortedWith(tripStops, new PickupOrderComparator<Booking2>(0));
                this.stops = sorted;
                // An empty list skips routing; updateMarkers below then only removes the old
                // markers.
                if (sorted != null && !sorted.isEmpty()) {
                    Address2 firstPickup = stops.get(0).getPickup();
                    Intrinsics.checkNotNull(firstPickup);
                    String sourceRoute = firstPickup.getLatLngString();
                    ArrayList<String> des = new ArrayList<>();
                    // The end point is added before the waypoints. Example: stops A,B,C,D give
                    // source A, rest [B,C,D], end D, waypoints [B,C], so des is [D,B,C].
                    if (stops.size() > 1) {
                        // The last stop ends the route, the ones between are waypoints
                        List<Booking2> rest = CollectionsKt.drop(stops, 1);
                        Address2 endPickup = rest.get(CollectionsKt.getLastIndex(rest)).getPickup();
                        Intrinsics.checkNotNull(endPickup);
                        des.add(endPickup.getLatLngString());
                        List<Booking2> waypoints = CollectionsKt.dropLast(rest, 1);
                        if (!waypoints.isEmpty()) {
                            for (Booking2 booking : waypoints) {
                                Address2 pickup = booking.getPickup();
                                Intrinsics.checkNotNull(pickup);
                                des.add(pickup.getLatLngString());
                            }
                        }
                    } else {
                        // A single stop gets a camera jump instead. If no route is cached,
                        // displayRoute is still called below with an empty destination array.
                        QUpMap map = (QUpMap) getViewById(R.id.map);
                        Address2 pickup = stops.get(0).getPickup();
                        Intrinsics.checkNotNull(pickup);
                        map.moveCamera(pickup.getLatLng(), false);
                    }

                    // A cached route is reused, so switching back to a leg does not request
                    // directions again.
                    DirectionsRoute route = this.pickupRoute;
                    if (route != null) {
                        drawRoute(route);
                    } else {
                        ScheduleDetailViewModel routePresenter = (ScheduleDetailViewModel) getPresenter();
                        Intrinsics.checkNotNull(routePresenter);
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        String[] destinations = des.toArray(new String[0]);
                        routePresenter.displayRoute(context, sourceRoute, destinations);
                    }
                }
                break;
            }
            case 2: {
                // Same steps as the pickup case, but with destination addresses: stops A,B,C give
                // source A's destination and des [C,B].
                List<Booking2> sorted = CollectionsKt.sortedWith(tripStops, new PickupOrderComparator<Booking2>(1));
                this.stops = sorted;
                if (sorted != null && !sorted.isEmpty()) {
                    Address2 firstDestination = stops.get(0).getDestination();
                    Intrinsics.checkNotNull(firstDestination);
                    String sourceRoute2 = firstDestination.getLatLngString();
                    ArrayList<String> des2 = new ArrayList<>();
                    if (stops.size() > 1) {
                        // The last stop ends the route, the ones between are waypoints
                        List<Booking2> rest = CollectionsKt.drop(stops, 1);
                        Address2 endDestination = rest.get(CollectionsKt.getLastIndex(rest)).getDestination();
                        Intrinsics.checkNotNull(endDestination);
                        des2.add(endDestination.getLatLngString());
                        List<Booking2> waypoints = CollectionsKt.dropLast(rest, 1);
                        if (!waypoints.isEmpty()) {
                            for (Booking2 booking : waypoints) {
                                Address2 destination = booking.getDestination();
                                Intrinsics.checkNotNull(destination);
                                des2.add(destination.getLatLngString());
                            }
                        }
                    } else {
                        QUpMap map = (QUpMap) getViewById(R.id.map);
                        Address2 destination = stops.get(0).getDestination();
                        Intrinsics.checkNotNull(destination);
                        map.moveCamera(destination.getLatLng(), false);
                    }

                    // Drop-off uses its own cache, filled by the route observer while drop-off is
                    // checked.
                    DirectionsRoute route = this.dropOffRoute;
                    if (route != null) {
                        drawRoute(route);
                    } else {
                        ScheduleDetailViewModel routePresenter = (ScheduleDetailViewModel) getPresenter();
                        Intrinsics.checkNotNull(routePresenter);
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        String[] destinations = des2.toArray(new String[0]);
                        routePresenter.displayRoute(context, sourceRoute2, destinations);
                    }
                }
                break;
            }
            default:
                break;
        }

        // Runs for every tab value, so an unknown tab redraws markers for the previous leg's list.
        updateMarkers(this.stops);
    }

    /**
     * Chooses how to call once the phones are resolved. An active, assigned trip with a non-empty
     * country code opens the call options dialog. Any other active trip dials the stored phone
     * directly, which may be null. No active trip falls back to the support dialog.
     */
    public final void proceedAfterPhones() {
        ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(presenter);
        if (presenter.hasActiveTrip()) {
            ScheduleDetailViewModel.ContactRequest info = this.tripInfo;
            String phone = info != null ? info.getPhone() : null;
            info = this.tripInfo;
            CharSequence countryCodeText = info != null ? info.getCountryCode() : null;
            // A null or empty country code skips the options dialog and goes straight to dialing.
            if (countryCodeText != null && countryCodeText.length() != 0) {
                ScheduleDetailViewModel assignedPresenter = (ScheduleDetailViewModel) getPresenter();
                Intrinsics.checkNotNull(assignedPresenter);
                if (assignedPresenter.isTripAssigned()) {
                    info = this.tripInfo;
                    String countryCode = info != null ? info.getCountryCode() : null;
                    info = this.tripInfo;
                    String name = info != null ? info.getName() : null;
                    ScheduleDetailViewModel scheduledPresenter = (ScheduleDetailViewModel) getPresenter();
                    Intrinsics.checkNotNull(scheduledPresenter);
                    showCallOption(countryCode, phone, name, scheduledPresenter.isScheduled(), tripId);
                    return;
                }
            }
            dialPhone(phone);
            return;
        }
        showSupportDialog();
    }

    /**
     * Uses the view model's getTripNumber() as the support number. Cash trips get a call options
     * dialog titled with the help centre name, with getVehicleType() in the slot where
     * proceedAfterPhones passes the country code. Other trips dial at once.
     */
    public final void showSupportDialog() {
        ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(presenter);
        String supportPhone = presenter.getTripNumber();
        ScheduleDetailViewModel cashPresenter = (ScheduleDetailViewModel) getPresenter();
        Intrinsics.checkNotNull(cashPresenter);
        if (cashPresenter.isCashTrip()) {
            ScheduleDetailViewModel dialogPresenter = (ScheduleDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(dialogPresenter);
            showCallOption(dialogPresenter.getVehicleType(), supportPhone, getString(R.string.help_centre), true, null);
            return;
        }
        dialPhone(supportPhone);
    }

    /**
     * Reached from the navigate menu action; switches the screen to the map view.
     */
    public final void onNavigateClicked() {
        showMapRoute();
    }

    /**
     * Bus subscriber: any TripEvent finishes the hosting activity, if the fragment is still
     * attached.
     */
    @Subscribe
    public final void onTripCancelled(TripEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * With the map visible, this switches back to the details view and returns true; otherwise it
     * changes nothing and returns false.
     */
    @Override
    public boolean isLoadingEnabled() {
        FrameLayout map = (QUpMap) getViewById(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map, "map");
        if (map.isShown()) {
            showTripDetails();
            return true;
        }
        return false;
    }

    /**
     * Bus subscriber that reloads the trip only when the updated booking reports update status 1;
     * other statuses are ignored.
     */
    @Subscribe
    public final void onBookUpdated(BookUpdateEvent2 event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.getBook().getUpdateStatus() == 1) {
            ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(presenter);
            String currentTripId = tripId;
            Intrinsics.checkNotNull(currentTripId);
            presenter.loadTripDetail(currentTripId);
        }
    }

    /**
     * Does nothing until the trip LiveData has delivered a trip, even though the button is wired
     * earlier in onViewCreated.
     */
    public final void acceptTrip() {
        if (this.trip != null) {
            ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(presenter);
            String currentTripId = tripId;
            Intrinsics.checkNotNull(currentTripId);
            presenter.acceptTrip(currentTripId);
        }
    }

    /**
     * When the view model reports the trip inactive, it first opens FaceMaskActivity with request
     * 105, and an OK result calls this method again. Otherwise it asks for confirmation, naming
     * the time left before the scheduled start if any. On confirmation the view model starts the
     * trip.
     */
    public final void startTrip() {
        if (this.trip != null) {
            ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(presenter);
            if (presenter.isTripInactive()) {
                startActivityForResult(new Intent(getContext(), FaceMaskActivity.class), 105);
                return;
            }

            DateUtils dateUtils = DateUtils.DateFormatter;
            Trip currentTrip = this.trip;
            Intrinsics.checkNotNull(currentTrip);
            String startTime = currentTrip.getStartTime();
            // A null start time throws here, while bindTrip accepts it.
            Intrinsics.checkNotNull(startTime);
            // Milliseconds until the scheduled start. Example: a start 90 s away gives 90000,
            // passed to the countdown as 90 seconds; zero or a past start uses the plain
            // confirmation text.
            long remain = dateUtils.parseDate(startTime).getTime() - new Date().getTime();
            String message;
            if (remain > 0L) {
                Object[] args = new Object[1];
                DateUtils countdownUtils = DateUtils.DateFormatter;
                long remainSeconds = remain / 1000;
                Context context = getContext();
                Intrinsics.checkNotNull(context);
                args[0] = countdownUtils.formatCountdown(remainSeconds, 0L, context);
                message = getString(R.string.confirm_till_start_trip, args);
            } else {
                message = getString(R.string.confirm_start_trip);
            }

            // When the fragment is detached, no dialog is shown and the trip is not started.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UtilsKt.showConfirmDialog(activity, message, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ScheduleDetailViewModel confirmPresenter = (ScheduleDetailViewModel) TripDetailFragment.this.getPresenter();
                        Intrinsics.checkNotNull(confirmPresenter);
                        String confirmTripId = TripDetailFragment.this.tripId;
                        Intrinsics.checkNotNull(confirmTripId);
                        confirmPresenter.startTrip(confirmTripId);
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }

    /**
     * Removes each stored polyline from the map, dispatching on the SDK type; entries of any other
     * type are skipped.
     */
    public final void clearPolylines() {
        for (Object it : this.polylines) {
            if (it instanceof Polyline) {
                ((Polyline) it).remove();
                continue;
            }
            if (it instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) it).remove();
            }
        }
    }

    public final void setMapReady(boolean ready) {
        this.mapReady = ready;
    }

    /**
     * Replaces the map markers with one numbered marker per stop. They sit at the pickup address
     * when the pickup button is checked, otherwise at the destination. Labels start at 1 in list
     * order and z-index at 4, so the third stop gets label 3 and z-index 6.
     */
    public final void updateMarkers(List<Booking2> stopList) {
        ArrayList<MapMarker<Object>> oldMarkers = this.markers;
        if (oldMarkers != null) {
            for (MapMarker<Object> marker : oldMarkers) {
                marker.remove();
            }
        }

        // Old markers are already removed at this point, so a null or empty list leaves the map
        // without stop markers.
        if (stopList == null || stopList.isEmpty()) {
            return;
        }
        this.markers = new ArrayList<>();
        RadioButton rdbPickup = (RadioButton) getViewById(R.id.rdbPickup);
        Intrinsics.checkNotNullExpressionValue(rdbPickup, "rdbPickup");
        // The address used follows the checked radio button, not the tab that loadStops was given.
        if (rdbPickup.isChecked()) {
            int index = 0;
            for (Booking2 booking : stopList) {
                int position = index + 1;
                Address2 pickup = booking.getPickup();
                Intrinsics.checkNotNull(pickup);
                LatLng point = pickup.getLatLng();
                ArrayList<MapMarker<Object>> currentMarkers = this.markers;
                if (currentMarkers != null) {
                    currentMarkers.add(createMarker(index + 4, createNumberedIcon(R.drawable.ic_marker_primary_number, Integer.valueOf(position)), point));
                }
                index = position;
            }
        } else {
            int index = 0;
            for (Booking2 booking : stopList) {
                int position = index + 1;
                Address2 destination = booking.getDestination();
                Intrinsics.checkNotNull(destination);
                LatLng point = destination.getLatLng();
                ArrayList<MapMarker<Object>> currentMarkers = this.markers;
                if (currentMarkers != null) {
                    currentMarkers.add(createMarker(index + 4, createNumberedIcon(R.drawable.ic_marker_red_number, Integer.valueOf(position)), point));
                }
                index = position;
            }
        }
    }

    /**
     * Builds a marker with the icon, position and index as its z-index, then stores on it the data
     * the map returns from getMarkerData for that marker.
     */
    public final MapMarker<Object> createMarker(int index, Bitmap icon, LatLng point) {
        MapMarker<Object> marker = new MapMarker.Builder<Object>().icon(icon).zIndex((float) index)
                .latitude(point.latitude).longitude(point.longitude).build();
        marker.setMarkerData(((QUpMap) getViewById(R.id.map)).getMarkerData(marker));
        return marker;
    }

    /**
     * Draws a route. It clears existing polylines, decodes the overview polyline into points and
     * adds them as one line. It moves the camera to the route bounds when they are large enough. A
     * null route does nothing, leaving any earlier line in place.
     */
    public final void drawRoute(DirectionsRoute route) {
        if (route == null) {
            return;
        }

        // Clearing first leaves one route line on the map when switching legs.
        clearPolylines();
        PolylineDecoder decoder = PolylineDecoder.INSTANCE;
        String overviewPolyline = route.getOverview_polyline();
        // A route without an overview polyline throws here.
        Intrinsics.checkNotNull(overviewPolyline);
        List<LatLng> polyline = decoder.decode(overviewPolyline);
        ArrayList<LatLng> latLngPoints = new ArrayList<>(polyline);
        PolylineOptions rectOptions = new PolylineOptions().addAll(latLngPoints);
        QUpMap map = (QUpMap) getViewById(R.id.map);
        Intrinsics.checkNotNullExpressionValue(rectOptions, "rectOptions");
        Object mapPolyline = map.addPolyline(rectOptions);
        // Only a returned polyline is tracked for later removal; a null result is not stored.
        if (mapPolyline != null) {
            this.polylines.add(mapPolyline);
        }

        LatLngBounds bound = route.getBounds();
        if (bound != null) {
            LatLng northeast = bound.northeast;
            LatLng southwest = bound.southwest;
            float[] results = new float[1];
            // results[0] receives the distance in metres between the north-east and south-west
            // corners, which is the diagonal of the bounds.
            Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, results);
            // Only fit the camera to the route when it spans more than 200 m
            if (results[0] > 200) {
                ((QUpMap) getViewById(R.id.map)).moveToBounds(bound);
            }
        }
    }

    /**
     * Switches from the details view to the map. It hides the pager and bottom bar, shows the map,
     * clears the subtitle and hides the navigate action. It then titles the screen with the
     * checked leg's zone name and loads that leg. The trip and its zone name must be non-null.
     */
    public final void showMapRoute() {
        com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(pager, "pager");
        UtilsKt.hide(pager);
        ConstraintLayout viewBottom = (ConstraintLayout) getViewById(R.id.viewBottom);
        Intrinsics.checkNotNullExpressionValue(viewBottom, "viewBottom");
        UtilsKt.hide(viewBottom);
        QUpMap map = (QUpMap) getViewById(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map, "map");
        // The map is shown before loading, and RouteToggleListener reloads stops only while the
        // map is shown, so later toggles also refresh the map.
        UtilsKt.show(map);
        setSubtitle("");
        MenuItem menuItem = this.navigateMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        RadioButton rdbPickup = (RadioButton) getViewById(R.id.rdbPickup);
        Intrinsics.checkNotNullExpressionValue(rdbPickup, "rdbPickup");
        if (rdbPickup.isChecked()) {
            Trip currentTrip = this.trip;
            Intrinsics.checkNotNull(currentTrip);
            String routeFromZoneName = currentTrip.getRouteFromZoneName();
            Intrinsics.checkNotNull(routeFromZoneName);
            setActivityTitle(routeFromZoneName);
            loadStops(1);
        } else {
            Trip currentTrip = this.trip;
            Intrinsics.checkNotNull(currentTrip);
            String routeToZoneName = currentTrip.getRouteToZoneName();
            Intrinsics.checkNotNull(routeToZoneName);
            setActivityTitle(routeToZoneName);
            loadStops(2);
        }
    }

    /**
     * Undoes showMapRoute: shows the pager and bottom bar, hides the map, restores the trip-number
     * subtitle and details title, and shows the navigate action again.
     */
    public final void showTripDetails() {
        com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) getViewById(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(pager, "pager");
        UtilsKt.show(pager);
        ConstraintLayout viewBottom = (ConstraintLayout) getViewById(R.id.viewBottom);
        Intrinsics.checkNotNullExpressionValue(viewBottom, "viewBottom");
        UtilsKt.show(viewBottom);
        QUpMap map = (QUpMap) getViewById(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map, "map");
        UtilsKt.hide(map);
        setSubtitle("#" + this.tripId);
        setActivityTitle(getString(R.string.trip_details));
        MenuItem menuItem = this.navigateMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 105 with RESULT_OK (-1) retries startTrip; every result is first passed to
        // the base class.
        if (requestCode == 105 && resultCode == -1) {
            startTrip();
        }
    }

    /**
     * Keeps the navigate item so the map and details views can hide and show it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.action_navigate, menu);
        this.navigateMenuItem = menu.findItem(R.id.actionNavigate);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only the navigate action is handled here, and it returns true to consume the click;
        // other items go to the base class.
        if (item.getItemId() != R.id.actionNavigate) {
            return super.onOptionsItemSelected(item);
        }
        onNavigateClicked();
        return true;
    }

    /**
     * Without a trip id, it only enables the options menu. Otherwise it sets the subtitle, starts
     * map setup and requests the trip detail. It then attaches each LiveData observer to the view
     * lifecycle, starts the presenter and sets up the bottom button according to the trip mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        if (this.tripId != null) {
            setSubtitle("#" + this.tripId);
            initMap();
            ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(presenter);
            String currentTripId = this.tripId;
            Intrinsics.checkNotNull(currentTripId);
            presenter.loadTripDetail(currentTripId);
            final ScheduleDetailViewModel viewModel = (ScheduleDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(viewModel);
            // The trip is stored before binding, so acceptTrip, startTrip and showMapRoute see the
            // trip shown on screen.
            viewModel.getTripLiveData().observe(getViewLifecycleOwner(), new Observer<Trip>() {
                @Override
                public final void onChanged(Trip trip) {
                    if (trip != null) {
                        TripDetailFragment.access$setTrip$p(TripDetailFragment.this, trip);
                        TripDetailFragment.access$bindTrip(TripDetailFragment.this, trip);
                    }
                }
            });
            // A start response posts CloseScreenEvent, opens the bookings screen for this trip id
            // and finishes this activity; nothing happens if the fragment is detached.
            viewModel.getStartTripLiveData().observe(getViewLifecycleOwner(), new Observer<StartTripIntercityResponse>() {
                @Override
                public final void onChanged(StartTripIntercityResponse event) {
                    if (event != null) {
                        Activity activity = TripDetailFragment.this.getActivity();
                        if (activity != null) {
                            TripDetailFragment.this.getBus().post(new CloseScreenEvent());
                            String bookTripId = TripDetailFragment.this.tripId;
                            Intrinsics.checkNotNull(bookTripId);
                            TripDetailFragment.this.startActivity(BooksActivity.Launcher.newIntent(activity, bookTripId));
                            activity.finish();
                        }
                    }
                }
            });
            viewModel.getStartTripErrorLiveData().observe(getViewLifecycleOwner(), new ErrorEventObserver<ApiException>(viewModel, this));
            // The route is cached for whichever leg's button is checked when it arrives, then
            // drawn. A null route clears that cache, so the next loadStops requests directions
            // again.
            viewModel.getRouteLiveData().observe(getViewLifecycleOwner(), new Observer<DirectionsRoute>() {
                @Override
                public final void onChanged(DirectionsRoute route) {
                    RadioButton rdbPickup = (RadioButton) TripDetailFragment.this.getViewById(R.id.rdbPickup);
                    Intrinsics.checkNotNullExpressionValue(rdbPickup, "rdbPickup");
                    if (rdbPickup.isChecked()) {
                        TripDetailFragment.access$setPickupRoute$p(TripDetailFragment.this, route);
                    } else {
                        TripDetailFragment.access$setDropOffRoute$p(TripDetailFragment.this, route);
                    }
                    TripDetailFragment.access$drawRoute(TripDetailFragment.this, route);
                }
            });
            // Contact data is kept only for an active trip, and then phones are requested;
            // otherwise the support dialog opens at once.
            viewModel.getContactLiveData().observe(getViewLifecycleOwner(), new Observer<ScheduleDetailViewModel.ContactRequest>() {
                @Override
                public final void onChanged(ScheduleDetailViewModel.ContactRequest contactRequest) {
                    ScheduleDetailViewModel contactPresenter = (ScheduleDetailViewModel) TripDetailFragment.this.getPresenter();
                    Intrinsics.checkNotNull(contactPresenter);
                    if (contactPresenter.hasActiveTrip()) {
                        TripDetailFragment.access$setTripInfo$p(TripDetailFragment.this, contactRequest);
                        ScheduleDetailViewModel phonesPresenter = (ScheduleDetailViewModel) TripDetailFragment.this.getPresenter();
                        Intrinsics.checkNotNull(phonesPresenter);
                        phonesPresenter.requestPhones();
                    } else {
                        TripDetailFragment.access$showSupportDialog(TripDetailFragment.this);
                    }
                }
            });
            // A non-null phone list goes to handlePhones, which always continues to
            // proceedAfterPhones.
            viewModel.getNotesLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                @Override
                public final void onChanged(ArrayList<String> phones) {
                    if (phones != null) {
                        TripDetailFragment.access$handlePhones(TripDetailFragment.this, phones);
                    }
                }
            });
            // An accepted trip is posted on the bus along with TripOfferedEvent and
            // CloseScreenEvent. A success dialog is shown and the activity is finished. The
            // activity must be attached here, or checkNotNull throws.
            viewModel.getAcceptTripLiveData().observe(getViewLifecycleOwner(), new Observer<Trip>() {
                @Override
                public final void onChanged(Trip trip) {
                    if (trip != null) {
                        TripDetailFragment.this.getBus().post(trip);
                        TripDetailFragment.this.getBus().post(new TripOfferedEvent());
                        TripDetailFragment.this.getBus().post(new CloseScreenEvent());
                        FragmentActivity activity = TripDetailFragment.this.getActivity();
                        Intrinsics.checkNotNull(activity);
                        String message = TripDetailFragment.this.getString(R.string.offer_success);
                        UtilsKt.showSuccessDialog(activity, message, false);
                        Activity finishingActivity = TripDetailFragment.this.getActivity();
                        Intrinsics.checkNotNull(finishingActivity);
                        finishingActivity.finish();
                    }
                }
            });
            viewModel.getAcceptTripErrorLiveData().observe(getViewLifecycleOwner(), new ErrorNoticeObserver<ApiException>(viewModel, this));
            // Runs after every observer is attached.
            startPresenter();
            Integer mode = this.tripMode;
            // Mode 1 labels the button start trip and wires it to startTrip; null or any other
            // mode labels it accept trip and wires it to acceptTrip.
            if (mode == null || mode.intValue() != 1) {
                ((AppCompatButton) getViewById(R.id.btnStartTrip)).setText(R.string.accept_trip);
                AppCompatButton btnStartTrip = (AppCompatButton) getViewById(R.id.btnStartTrip);
                Intrinsics.checkNotNullExpressionValue(btnStartTrip, "btnStartTrip");
                UtilsKt.setClickListener(btnStartTrip, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        TripDetailFragment.access$acceptTrip(TripDetailFragment.this);
                        return Unit.INSTANCE;
                    }
                });
            } else {
                ((AppCompatButton) getViewById(R.id.btnStartTrip)).setText(R.string.start_trip);
                AppCompatButton btnStartTrip = (AppCompatButton) getViewById(R.id.btnStartTrip);
                Intrinsics.checkNotNullExpressionValue(btnStartTrip, "btnStartTrip");
                UtilsKt.setClickListener(btnStartTrip, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        TripDetailFragment.access$startTrip(TripDetailFragment.this);
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }

    /**
     * Builds the early-start error. A non-null value is parsed as whole minutes and formatted into
     * the message, so "30" is shown as 30 minutes. Null gives the generic message. A non-numeric
     * value makes parseInt throw NumberFormatException.
     */
    public final void showMinStartError(String minStartReservation) {
        String errorMsg;
        if (minStartReservation != null) {
            DateUtils dateUtils = DateUtils.DateFormatter;
            int minutes = Integer.parseInt(minStartReservation);
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            errorMsg = getString(R.string.error_not_allow_start_trip_early, dateUtils.formatMinutes(minutes, context));
        } else {
            errorMsg = getString(R.string.error_not_allow_start_trip);
        }

        FragmentActivity activity = getActivity();
        // When the fragment is detached, no dialog is shown.
        if (activity != null) {
            UtilsKt.showErrorDialog(activity, errorMsg, true);
        }
    }

    /**
     * Renders the drawable with the number drawn on it; it needs an attached context and throws if
     * the helper returns no bitmap.
     */
    public final Bitmap createNumberedIcon(int drawable, Integer pos) {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        Bitmap bitmap = UtilsKt.createNumberedBitmap(context, drawable, pos);
        Intrinsics.checkNotNull(bitmap);
        return bitmap;
    }

    /**
     * Empties the view cache so lookups after the view is recreated find the new views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * If the first listed phone is non-empty, the stored contact's phone is replaced with the view
     * model's getTripNumber(). The listed number itself is not used. In every case it then
     * continues to proceedAfterPhones.
     */
    public final void handlePhones(ArrayList<String> phones) {
        if (!phones.isEmpty()) {
            String firstPhone = phones.get(0);
            if (firstPhone.length() > 0) {
                ScheduleDetailViewModel.ContactRequest info = this.tripInfo;
                if (info != null) {
                    ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    info.setPhone(presenter.getTripNumber());
                }
            }
        }

        proceedAfterPhones();
    }

    /**
     * Maps known API error codes to dialogs, and each handled code returns. MinStartReservation
     * goes to showMinStartError with the error details. A null code or any unlisted code shows no
     * dialog and reaches unsubscribeFromDataStore. The dialog branches need an attached activity.
     */
    public final void showError(ApiException error) {
        if (error == null) {
            return;
        }

        String code = error.getCode();
        if (code != null) {
            switch (code) {
                case "MinStartReservation":
                    showMinStartError(error.getDetails());
                    return;
                case "WarningMinimumSeats": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialog(activity, getString(R.string.warning_minimum_seats), false);
                    return;
                }
                case "DriverInProgress": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialog(activity, getString(R.string.error_driver_is_book_off), false);
                    return;
                }
                case "DepartureDateInvalid": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialogRes(activity, R.string.maximum_book_ahead_trip, false);
                    return;
                }
                case "CarTypeInvalid": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialogRes(activity, R.string.your_car_invalid, false);
                    return;
                }
                case "TripNotFound": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    // Names the trip as "#" plus its id, for example "#123".
                    String message = getString(R.string.error_another_driver_accepted, "#" + this.tripId);
                    UtilsKt.showErrorDialog(activity, message, false);
                    return;
                }
                case "TripInvalid": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialog(activity, getString(R.string.trip_invalid), false);
                    return;
                }
                case "LimitPerDay": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialogRes(activity, R.string.limit_daily_trip, false);
                    return;
                }
                case "LimitWholeTime": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialogRes(activity, R.string.limit_whole_time_trip, false);
                    return;
                }
                case "NotEnoughBalanceForRequiredSeats": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    Object[] args = new Object[1];
                    ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    // The amount in the message is the view model's formatted price.
                    args[0] = presenter.getFormattedPrice();
                    String message = getString(R.string.not_enought_balance_to_accept_trip, args);
                    UtilsKt.showErrorDialog(activity, message, false);
                    return;
                }
                case "InvalidTripType": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialogRes(activity, R.string.invalid_trip_type, false);
                    return;
                }
                case "OverLapTrip": {
                    FragmentActivity activity = getActivity();
                    Intrinsics.checkNotNull(activity);
                    UtilsKt.showErrorDialogRes(activity, R.string.overlap_trip, false);
                    return;
                }
                default:
                    break;
            }
        }

        // Reached only for a null or unlisted error code.
        unsubscribeFromDataStore();
    }

    /**
     * Sets the map up only while it is not ready. It requests a location, then, if the fragment is
     * still added, sets up the map centred there, or with no target when the location is null. The
     * first camera start marks the map ready, turns off rotate gestures and clears the map.
     */
    public final void initMap() {
        if (this.mapReady) {
            return;
        }

        requestLocation(new Function1<Location, Unit>() {
            @Override
            public Unit invoke(Location location) {
                LatLng target = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
                // The location callback can arrive after the fragment is detached; returning early
                // avoids touching views that no longer exist.
                if (!TripDetailFragment.this.isAdded()) {
                    return Unit.INSTANCE;
                }

                QUpMap map = (QUpMap) TripDetailFragment.this.getViewById(R.id.map);
                FragmentManager childFragmentManager = TripDetailFragment.this.getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                ScheduleDetailViewModel presenter = (ScheduleDetailViewModel) TripDetailFragment.this.getPresenter();
                Intrinsics.checkNotNull(presenter);
                map.setupMap(childFragmentManager, presenter.isCompleted(), target, new QUpMap.MapListener() {
                    @Override
                    public void onCameraStart() {
                        if (!TripDetailFragment.this.isAdded()) {
                            return;
                        }

                        // mapReady is set before the calls that may throw, and any Throwable from
                        // these map calls is swallowed.
                        try {
                            TripDetailFragment.this.setMapReady(true);
                            ((QUpMap) TripDetailFragment.this.getViewById(R.id.map)).setRotateGesturesEnabled(false);
                            ((QUpMap) TripDetailFragment.this.getViewById(R.id.map)).clear();
                        } catch (Throwable ignored) {
                        }
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Finds a view by id through the cache, searching the fragment's root view on a miss. It
     * returns null when no view exists yet. A lookup that finds nothing stores null, which is
     * searched again on the next call.
     */
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            // With no root view the result is null, and the caller's checkNotNull then throws.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static forwarders that let the observers, listeners and the nested adapter reach the
     * fragment's methods and fields.
     */
    public static final void access$drawRoute(TripDetailFragment fragment, DirectionsRoute route) {
        fragment.drawRoute(route);
    }

    public static final void access$handlePhones(TripDetailFragment fragment, ArrayList phones) {
        fragment.handlePhones(phones);
    }

    public static final void access$showError(TripDetailFragment fragment, ApiException error) {
        fragment.showError(error);
    }

    public static final void access$bindTrip(TripDetailFragment fragment, Trip trip) {
        fragment.bindTrip(trip);
    }

    public static final void access$loadStops(TripDetailFragment fragment, int tab) {
        fragment.loadStops(tab);
    }

    public static final void access$showSupportDialog(TripDetailFragment fragment) {
        fragment.showSupportDialog();
    }

    public static final void access$acceptTrip(TripDetailFragment fragment) {
        fragment.acceptTrip();
    }

    public static final void access$startTrip(TripDetailFragment fragment) {
        fragment.startTrip();
    }

    public static final void access$setDropOffRoute$p(TripDetailFragment fragment, DirectionsRoute route) {
        fragment.dropOffRoute = route;
    }

    public static final void access$setTrip$p(TripDetailFragment fragment, Trip trip) {
        fragment.trip = trip;
    }

    public static final void access$setTripInfo$p(TripDetailFragment fragment, ScheduleDetailViewModel.ContactRequest info) {
        fragment.tripInfo = info;
    }

    public static final void access$setPickupRoute$p(TripDetailFragment fragment, DirectionsRoute route) {
        fragment.pickupRoute = route;
    }

    /**
     * Supplies the two booking list pages. Each page gets its position, the trip id and a showCall
     * flag, which is true only in trip mode 1. Pages have no titles.
     */
    public final class TripPagerAdapter extends TabPagerBase<Fragment> {
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("tripId", TripDetailFragment.this.tripId);
            Integer mode = TripDetailFragment.this.tripMode;
            bundle.putBoolean("showCall", mode != null && mode.intValue() == 1);
            Fragment fragment = new BookingListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two radio buttons and the two pages the page
            // listener handles.
            return 2;
        }

        public TripPagerAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
            Intrinsics.checkNotNullParameter(mFragmentManager, "mFragmentManager");
        }
    }
}
