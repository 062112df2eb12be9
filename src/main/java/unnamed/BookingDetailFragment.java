/*
 * Shows one marketplace booking to a driver and lets them accept it. onViewCreated binds the
 * booking into the layout through a lazily filled view cache, wires the click handlers, and
 * observes the presenter's accept result, flight info and direction to pickup. Each formatted
 * distance is stored in lastDistance, which the accept path later compares against the presenter's
 * limit. A second panel holds a map; it is set up on navigate taps until its camera first starts,
 * and it is drawn with the pickup, destination and route markers. Accept responses are mapped by
 * return code to navigation, messages and closing the screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.note.NoteActivity;
import com.mivitra.lib.ui.TextView;
import com.mivitra.mapprovider.map.QUpMap;
import com.woma.driver.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

public final class BookingDetailFragment extends BaseFragment<MarketPlaceDetailViewModel> {

    /**
     * Maps view ids to views found in the current view hierarchy. getCachedView fills it and
     * onDestroyView empties it.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * Holds the route overlays added to the map. They are kept as Object because the map may
     * return either SDK's polyline type, and removeRoutePolylines walks this list.
     */
    public ArrayList<Object> routePolylines = new ArrayList<>();
    /**
     * Markers from the last drawBookingRoute call are held here so that a redraw can remove them
     * before adding new ones.
     */
    public MapMarker<Object> destinationMarker;
    public MapMarker<Object> extraDestinationMarker;
    public MapMarker<Object> pickupMarker;
    /**
     * Holds the last distance passed to formatDistanceText, in metres, and is read by
     * AcceptLocationCallback. It is null until a distance has been formatted.
     */
    public Double lastDistance;
    /**
     * Raised when the map camera first starts, so that later navigate taps skip the map setup.
     */
    public boolean locationFetched;

    @Inject
    public Booking2 book;

    @Inject
    public BookingDetailFragment() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.market_place_detail_frag;
    }

    /**
     * While the map panel is showing, this swaps back to the booking info panel and returns true.
     * Otherwise the base class decides.
     */
    @Override
    public boolean isLoadingEnabled() {
        if (getCachedView(R.id.viewMaps).isShown()) {
            UtilsKt.hide(getCachedView(R.id.viewMaps));
            UtilsKt.show(getCachedView(R.id.viewBookInfo));
            return true;
        }
        return super.isLoadingEnabled();
    }

    /**
     * Accepting always requests a location first, so the distance check in AcceptLocationCallback
     * has a position to pass along.
     */
    public final void checkLocationAndAccept() {
        requestLocation(new AcceptLocationCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Without an injected booking, nothing is bound and no listener or observer is registered.
        if (book == null) {
            return;
        }
        bindBookingDetails();

        UtilsKt.click(getCachedView(R.id.imv_close), it -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return Unit.INSTANCE;
        });

        // Tapping the booking id closes the screen, just as the close icon does.
        UtilsKt.click(getCachedView(R.id.tvBookId), it -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return Unit.INSTANCE;
        });

        UtilsKt.click(getCachedView(R.id.btn_accept), it -> {
            checkLocationAndAccept();
            return Unit.INSTANCE;
        });

        UtilsKt.click(getCachedView(R.id.tvFlight), it -> {
            String ident = book.getIdent();
            // Flight info is requested only when the booking has a non-empty ident. The same ident
            // decides whether tvFlight shows the detail arrow in bindBookingDetails.
            if (ident != null && ident.length() != 0) {
                getPresenter().requestFlightInfo(book.getIdent(), book.getDepartureTime(), book.getFaFlightID());
            }
            return Unit.INSTANCE;
        });

        // Swaps the info panel for the map. loadCurrentLocation returns early once locationFetched
        // is set.
        UtilsKt.click(getCachedView(R.id.imvNavigate), view1 -> {
            loadCurrentLocation();

            UtilsKt.hide(getCachedView(R.id.viewBookInfo));
            UtilsKt.show(getCachedView(R.id.viewMaps));
            return Unit.INSTANCE;
        });

        UtilsKt.click(getCachedView(R.id.imvBack), view12 -> {
            UtilsKt.show(getCachedView(R.id.viewBookInfo));
            UtilsKt.hide(getCachedView(R.id.viewMaps));
            return Unit.INSTANCE;
        });

        // These observers are tied to the view lifecycle, so they stop delivering results once the
        // view is destroyed.
        getPresenter().getAcceptResult().observe(getViewLifecycleOwner(), it -> {
            handleResponseCode(it);
        });

        // Each flight-info result opens a new FlightInfoDialog with the presenter's online state
        // and the booking.
        getPresenter().getFlightInfo().observe(getViewLifecycleOwner(), it -> {
            new FlightInfoDialog(requireActivity(), it, getPresenter().isOnline(), book).show();
        });

        // Direction results carry the distance to pickup that bindBookingDetails requested.
        // Formatting it also overwrites lastDistance for the accept check.
        getPresenter().getDirection().observe(getViewLifecycleOwner(), it -> {
            UtilsKt.hide(getCachedView(R.id.pgDirection));
            ((android.widget.TextView) getCachedView(R.id.tvDistanceToAddress)).setText(formatDistanceText(it.getDistance()));
        });

        // Keep the back button level with the navigate button
        getCachedView(R.id.imvNavigate).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Runs on every layout pass and sets the back button's Y to the navigate button's
            // on-screen Y minus 65.
            if (getCachedView(R.id.imvNavigate) != null) {
                final int[] location = new int[2];
                getCachedView(R.id.imvNavigate).getLocationOnScreen(location);
                int y = location[1];
                getCachedView(R.id.imvBack).setY(y-65);
            }
        });
    }

    /**
     * Reacts to the accept call's return code; codes not listed here leave the screen as it is.
     * 200 either records a reservation or opens the bookings screen for an immediate job. 301 and
     * 308 only show a toast. 302 and 303 put the response's limit into the message, and 304 puts
     * in the booking id. 305, 306, 307, 309 and 310 show a message whose callback posts
     * FilterChangedEvent and finishes the activity.
     */
    public final void handleResponseCode(AcceptResponse it) {
        switch (it.getReturnCode()) {
            case 200:
                // A reservation is kept for later: status 2 is set and posted, a reminder is
                // added, and the screen closes only from the message's callback.
                if (book.isReservation()) {
                    book.setUpdateStatus(2);
                    getBus().post(new BookUpdateEvent2(book));
                    PushMessageHandler.INSTANCE.addReminderEvent(requireActivity(), getPresenter().getTripStatus(), book);
                    if (getActivity() != null) {
                        UtilsKt.showResMessage(getActivity(), R.string.driver_accept_reservation, () -> {
                            getBus().post(new FilterChangedEvent());
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            return Unit.INSTANCE;
                        });
                    }
                } else {
                    // Immediate jobs need an attached activity. CloseScreenEvent is posted before
                    // the bookings screen opens at this booking id and this activity finishes.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    getBus().post(new CloseScreenEvent());
                    activity.startActivity(BooksActivity.Launcher.newIntent(activity, book.getBookId()));
                    activity.finish();
                }
                break;
            case 301:
                if (getActivity() != null) {
                    UtilsKt.showToast(getActivity(), R.string.error_overlap_time);
                }
                break;
            case 302: {
                if (getActivity() != null) {
                    String msg = getString(R.string.error_max_accept_all_time, it.getLimit());
                    UtilsKt.showMessage(getActivity(), msg);
                }
                break;
            }
            case 304:
                if (getActivity() != null) {
                    String msg = getString(R.string.error_another_driver_accept, book.getBookId());
                    UtilsKt.showMessage(getActivity(), msg);
                }
                break;
            case 306:
                if (getActivity() != null) {
                    String message = getString(R.string.market_error_cancel_cc, book.getBookId());
                    UtilsKt.showTextMessage(getActivity(), message, () -> {
                        getBus().post(new FilterChangedEvent());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
                break;
            case 308:
                if (getActivity() != null) {
                    UtilsKt.showToast(getActivity(), R.string.market_error_balance);
                }
                break;
            case 310:
                if (getActivity() != null) {
                    String message = getString(R.string.market_error_cancel_timeout, book.getBookId());
                    UtilsKt.showTextMessage(getActivity(), message, () -> {
                        getBus().post(new FilterChangedEvent());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
                break;
            case 305:
                if (getActivity() != null) {
                    String message = getString(R.string.market_error_cancel_pax, book.getBookId());
                    UtilsKt.showTextMessage(getActivity(), message, () -> {
                        getBus().post(new FilterChangedEvent());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
                break;
            case 303:
                if (getActivity() != null) {
                    String msg = getString(R.string.error_limit_job, it.getLimit());
                    UtilsKt.showMessage(getActivity(), msg);
                }
                break;
            case 307:
                if (getActivity() != null) {
                    String msg = getString(R.string.market_error_accept_timeout, book.getBookId());
                    UtilsKt.showTextMessage(getActivity(), msg, () -> {
                        getBus().post(new FilterChangedEvent());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
                break;
            case 309:
                if (getActivity() != null) {
                    String message = getString(R.string.market_error_cancel_web_booking, book.getBookId());
                    UtilsKt.showTextMessage(getActivity(), message, () -> {
                        getBus().post(new FilterChangedEvent());
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return Unit.INSTANCE;
                    });
                }
                break;
        }
    }

    /**
     * Fills the info panel from the booking. Parts with no data are hidden rather than left blank:
     * payment text 0, a missing destination, missing pax or luggage counts, no flight text or
     * hint, and an unknown rate type. The fare is bound and directions to pickup are requested
     * only when a destination address exists.
     */
    public final void bindBookingDetails() {
        int paymentText = book.getPaymentText();
        if (!getPresenter().shouldHidePayment() && paymentText != 0) {
            ((android.widget.TextView) getCachedView(R.id.tvMethod)).setText(paymentText);
        } else {
            UtilsKt.hide(getCachedView(R.id.tvMethod));
        }
        Address2 pickup = book.getPickup();
        int tripCount = getPresenter().getTripCount();

        // Addresses with details are split into a short line and a sub line using the presenter's
        // trip count. Otherwise the plain address fills a single line and the sub line is hidden.
        if (pickup.getAddressDetails() != null) {
            ((TextView) getCachedView(R.id.tvPickup)).setText(pickup.shortAddress(tripCount));
            ((TextView) getCachedView(R.id.tvPickupSub)).setText(pickup.subAddress(tripCount));
        } else {
            UtilsKt.hide(getCachedView(R.id.tvPickupSub));
            ((TextView) getCachedView(R.id.tvPickup)).setText(pickup.getAddress());
        }

        Address2 destination = book.getDestination();
        ArrayList<Address2> exDestination = book.getExtraDestination();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            bindFare();
            UtilsKt.show(getCachedView(R.id.tvDestination));
            if (destination.getAddressDetails() != null) {
                ((TextView) getCachedView(R.id.tvDestination)).setText(destination.shortAddress(tripCount));
                ((TextView) getCachedView(R.id.tvDestinationSub)).setText(destination.subAddress(tripCount));
            } else {
                UtilsKt.hide(getCachedView(R.id.tvDestinationSub));
                ((TextView) getCachedView(R.id.tvDestination)).setText(destination.getAddress());
            }

            // Only the first extra destination is shown, and its presence switches the destination
            // icon to ic_des_2.
            if (exDestination != null && !exDestination.isEmpty()) {
                UtilsKt.show(getCachedView(R.id.tvExDestination));
                ((TextView) getCachedView(R.id.tvDestination)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);
                Address2 exDes = exDestination.get(0);
                if (exDes.getAddressDetails() != null) {
                    ((TextView) getCachedView(R.id.tvExDestination)).setText(exDes.shortAddress(tripCount));
                    ((TextView) getCachedView(R.id.tvExDestinationSub)).setText(exDes.subAddress(tripCount));
                } else {
                    UtilsKt.hide(getCachedView(R.id.tvExDestinationSub));
                    ((TextView) getCachedView(R.id.tvExDestination)).setText(exDes.getAddress());
                }

            }
            // Fetches directions from the current location to the pickup, and the getDirection
            // observer then shows the distance. If there is no location or the fragment has
            // detached, nothing is fetched.
            requestLocation(loc -> {
                if (loc != null && isAdded()) {
                    String from = String.format("%s,%s", loc.getLatitude(), loc.getLongitude());
                    getPresenter().fetchDirections(requireActivity(), from, book.getPickup().getLatLngString());
                }
                return Unit.INSTANCE;
            });
        } else {
            // With no destination, bindFare is never called, so the amount and the info row are
            // hidden here.
            UtilsKt.hide(getCachedView(R.id.tvDestination));
            ((TextView) getCachedView(R.id.tvDestination)).setText("");
            UtilsKt.hide(getCachedView(R.id.viewInfo));
            UtilsKt.hide(getCachedView(R.id.tvAmount));
        }

        // Both counts must be present, and they are passed to the string as text.
        if (book.getPaxNumber() != null && book.getLuggageNumber() != null) {
            ((TextView) getCachedView(R.id.tvLuggage)).setText(getString(R.string.pax_luggage_number, String.valueOf(book.getPaxNumber()), String.valueOf(book.getLuggageNumber())));
        } else {
            UtilsKt.hide(getCachedView(R.id.tvLuggage));
        }

        // For getSuperHelper bookings, the note row shows the instructions in up to five lines and
        // opens NoteActivity when tapped; if there are no instructions, the row is left as laid
        // out. Other bookings show a non-empty note on one line and open a dialog with the full
        // note when tapped.
        if (book.getSuperHelper()) {
            if (book.getInstructions() != null) {
                UtilsKt.show(getCachedView(R.id.tvNote));
                ((TextView) getCachedView(R.id.tvNote)).setSingleLine(false);
                ((TextView) getCachedView(R.id.tvNote)).setMaxLines(5);
                ((TextView) getCachedView(R.id.tvNote)).setHint(getString(R.string.items_to_get));

                ((TextView) getCachedView(R.id.tvNote)).setText(book.getInstructions().getContent());
                ((TextView) getCachedView(R.id.tvNote)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_note, 0, R.drawable.ic_detail, 0);
                UtilsKt.click(getCachedView(R.id.tvNote), view -> {
                    startActivity(NoteActivity.Companion.createIntent(requireActivity(), book.getInstructions()));
                    return Unit.INSTANCE;
                });
            }

        } else if (!TextUtils.isEmpty(book.getNote())) {
            ((TextView) getCachedView(R.id.tvNote)).setText(book != null ? book.getNote() : null);
            UtilsKt.show(getCachedView(R.id.tvNote));
            ((TextView) getCachedView(R.id.tvNote)).setSingleLine(true);
            ((TextView) getCachedView(R.id.tvNote)).setMaxLines(1);
            DialogFactory.bindClick(getCachedView(R.id.tvNote), R.drawable.ic_note, () -> {
                if (getActivity() != null) {
                    UtilsKt.showNoteDialog(getActivity(), getString(R.string.note),
                            book != null ? book.getNote() : null);
                }
                return Unit.INSTANCE;
            });
        }

        String flightNo = book.hasFlightInfo() ? book.getAirlineAndFlight(): null;
        int hint = 0;
        Integer jobType = book.getType();
        if (jobType != null && jobType == 1) {
            hint = R.string.meet_greet;
        } else if (jobType != null && jobType == 0) {
            hint = R.string.on_curb;
        }

        // Example: type 1 with flight text X shows the meet_greet text, " - ", then X. Type 1
        // without flight text shows the hint alone. Any other type with no flight text hides
        // tvFlight.
        if (hint == 0) {
            if (TextUtils.isEmpty(flightNo)) {
                UtilsKt.hide(getCachedView(R.id.tvFlight));
            } else {
                ((TextView) getCachedView(R.id.tvFlight)).setText(flightNo);
            }
        } else {
            if (TextUtils.isEmpty(flightNo)) {
                ((TextView) getCachedView(R.id.tvFlight)).setText(hint);
            } else {
                String message = String.format("%s - %s", getString(hint), flightNo);
                ((TextView) getCachedView(R.id.tvFlight)).setText(message);
            }
        }
        // The trailing detail icon appears only when the booking has an ident, which is the same
        // condition that makes a tvFlight tap request flight info.
        Drawable next = null;
        if (!TextUtils.isEmpty(book.getIdent())) {
            Context context = getContext();
            if (context != null) {
                next = UtilsKt.getDrawable(context, R.drawable.ic_detail);
            }
        }
        Context iconContext = getContext();
        ((TextView) getCachedView(R.id.tvFlight)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                iconContext != null ? UtilsKt.getDrawable(iconContext, R.drawable.ic_flight_info) : null, null, next, null);

        // typeRate 2 uses the package name and typeRate 3 the round-trip text. Otherwise typeMode
        // 1 or 2 picks the airport direction, and any other combination hides tvBookRate, which
        // still receives an empty string.
        String type = "";
        Integer typeRate = book != null ? book.getTypeRate() : null;
        if (typeRate != null && typeRate == 2) {
            type = book != null ? book.getPackageRateName() : null;
        } else if (typeRate != null && typeRate == 3){
            type = getString(R.string.round_trip);
        } else {
            Integer typeMode = book != null ? book.getTypeMode() : null;
            if (typeMode != null && typeMode == 1) {
                type = getString(R.string.from_airport);
            } else if (typeMode != null && typeMode == 2) {
                type = getString(R.string.to_airport);
            } else {
                UtilsKt.hide(getCachedView(R.id.tvBookRate));
            }
        }
        ((TextView) getCachedView(R.id.tvBookRate)).setText(type);

        Calendar now = Calendar.getInstance();
        String formattedTime;
        // An empty pickup time means an immediate job, labelled "now" in both the time view and
        // the title view.
        if (TextUtils.isEmpty(book != null ? book.getPickUpTime() : null)) {
            formattedTime = getString(R.string.now);
            ((TextView) getCachedView(R.id.tvTime)).setText(formattedTime);
            ((TextView) getCachedView(R.id.tvTitle)).setText(formattedTime);
        } else {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(DateUtils.INSTANCE.parseDate(book != null ? book.getPickUpTime() : null).getTime());
            String timezone = pickup.getTimezone();
            formattedTime = DateUtils.INSTANCE.formatPickupTime(book != null ? book.getPickUpTime() : null, timezone, getPresenter().isOnline());

            // Tomorrow is found by moving now forward one day and letting Calendar roll over, so
            // the month and year for that test are read after the roll. Example: on the last day
            // of a month, a pickup on the first of the next month gives nextDay 1 with a matching
            // month and is labelled tomorrow.
            int today = now.get(Calendar.DAY_OF_MONTH);
            boolean sameMonthYear = now.get(Calendar.MONTH) == start.get(Calendar.MONTH) && now.get(Calendar.YEAR) == start.get(Calendar.YEAR);
            now.set(Calendar.DAY_OF_MONTH, today + 1);
            int nextDay = now.get(Calendar.DAY_OF_MONTH);

            if (today == start.get(Calendar.DAY_OF_MONTH) && sameMonthYear) {
                formattedTime = getString(R.string.pick_up_today, formattedTime);
                ((TextView) getCachedView(R.id.tvTime)).setText(formattedTime);
                ((TextView) getCachedView(R.id.tvTitle)).setText(formattedTime);
            } else {
                if (nextDay == start.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == start.get(Calendar.MONTH) && now.get(Calendar.YEAR) == start.get(Calendar.YEAR)) {
                    formattedTime = getString(R.string.pick_up_tomorrow, formattedTime);
                    ((TextView) getCachedView(R.id.tvTime)).setText(formattedTime);
                    ((TextView) getCachedView(R.id.tvTitle)).setText(formattedTime);
                } else {
                    ((TextView) getCachedView(R.id.tvTime)).setText(formattedTime);
                    ((TextView) getCachedView(R.id.tvTitle)).setText(formattedTime);
                }
            }
        }
        ((TextView) getCachedView(R.id.tvBookId)).setText(book != null ? book.getBookId() : null);
        // The distance line goes through formatDistanceText, so binding also sets lastDistance to
        // the booking's market distance until a direction result replaces it.
        Double estimate = book != null ? book.getEstimateMarket() : null;
        ((android.widget.TextView) getCachedView(R.id.tvBoardingtime)).setText(DateUtils.INSTANCE.formatDuration((long) estimate.doubleValue(), 60L,
                requireContext()));
        ((android.widget.TextView) getCachedView(R.id.tvDistance)).setText(formatDistanceText(book != null ? book.getDistanceMarket() : null));

        bindAdditionalServices(book);
    }

    /**
     * Passes the presenter's map type and the current location (null when there is none) to
     * setupMap. Its listener draws the route when the camera starts. The flag is raised only
     * inside that listener, so taps made before the camera starts repeat the setup.
     */
    public final void loadCurrentLocation() {
        if (locationFetched) {
            return;
        }
        requestLocation(location -> {
            LatLng currentLatLng = null;
            if (location != null) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
            // The location arrives asynchronously, so the fragment may have been detached in the
            // meantime.
            if (!isAdded()) {
                return Unit.INSTANCE;
            }
            ((QUpMap) getCachedView(R.id.map)).setupMap(getChildFragmentManager(), getPresenter().getMapType(),
                    currentLatLng , new QUpMap.MapListener() {
                @Override
                public void onCameraStart() {
                    if (!isAdded()) {
                        return;
                    }
                    // Each camera start disables rotation, clears the map and redraws from the
                    // current booking. Any Throwable thrown inside is caught and ignored.
                    try {
                        setLocationFetched(true);
                        ((QUpMap) getCachedView(R.id.map)).setRotateGesturesEnabled(false);
                        ((QUpMap) getCachedView(R.id.map)).clear();
                        drawBookingRoute(book);
                    } catch (Throwable e) { }

                }
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Places the pickup, destination and optional extra-stop markers, adds the decoded overview
     * polyline, and fits the camera to the placed points. Geo arrays are read with longitude at
     * index 0 and latitude at index 1.
     */
    public final void drawBookingRoute(Booking2 book) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        ((QUpMap) getCachedView(R.id.map)).setGestureEnable(true); // Allow map gestures
        if (book.getPickup() != null && !TextUtils.isEmpty(book.getPickup().getAddress())) {
            double[] pickupLatLng = book.getPickup().getGeo();

            // The old marker is removed before its replacement is built, so repeated draws do not
            // stack markers.
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            {
                MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                Bitmap bitmap = createBitmap(R.drawable.ic_marker_primary, null);
                markerBuilder.icon(bitmap);
                markerBuilder.latitude(pickupLatLng[1]);
                markerBuilder.longitude(pickupLatLng[0]);
                pickupMarker = markerBuilder.build();
                Object marker = ((QUpMap) getCachedView(R.id.map)).getMarkerData((MapMarker) pickupMarker);
                MapMarker<Object> marker1 = pickupMarker;
                marker1.setMarkerData(marker);
            }
            builder.include(new LatLng(pickupLatLng[1], pickupLatLng[0]));
        }

        if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            Bitmap desIcon = null;
            ArrayList<Address2> exDestination = book.getExtraDestination();
            // With an extra stop, the stop gets ic_marker_red_number with 1 and the destination
            // gets the same drawable with 2. Without one, the destination gets the plain red
            // marker.
            if (exDestination != null && !exDestination.isEmpty()) {
                desIcon = createBitmap(R.drawable.ic_marker_red_number, 2);
                double[] exDestLatLng = exDestination.get(0).getGeo();

                if (extraDestinationMarker != null) {
                    extraDestinationMarker.remove();
                }
                {
                    MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                    Bitmap bitmap = createBitmap(R.drawable.ic_marker_red_number, 1);
                    markerBuilder.icon(bitmap);
                    markerBuilder.latitude(exDestLatLng[1]);
                    markerBuilder.longitude(exDestLatLng[0]);
                    extraDestinationMarker = markerBuilder.build();
                    Object marker = ((QUpMap) getCachedView(R.id.map)).getMarkerData((MapMarker) extraDestinationMarker);
                    MapMarker<Object> marker1 = extraDestinationMarker;
                    marker1.setMarkerData(marker);
                }
                builder.include(new LatLng(exDestLatLng[1], exDestLatLng[0]));
            } else {
                // An update without the extra stop takes its numbered marker off the map.
                if (extraDestinationMarker != null) {
                    extraDestinationMarker.remove();
                    extraDestinationMarker = null;
                }
                desIcon = createBitmap(R.drawable.ic_marker_red, null);
            }

            double[] destLatLng = book.getDestination().getGeo();
            if (destinationMarker != null) {
                destinationMarker.remove();
            }


            {
                MapMarker.Builder<Object> markerBuilder = new MapMarker.Builder<>();
                markerBuilder.icon(desIcon);
                markerBuilder.latitude(destLatLng[1]);
                markerBuilder.longitude(destLatLng[0]);
                destinationMarker = markerBuilder.build();
                Object marker = ((QUpMap) getCachedView(R.id.map)).getMarkerData((MapMarker) destinationMarker);
                MapMarker<Object> marker1 = destinationMarker;
                marker1.setMarkerData(marker);
           }

            builder.include(new LatLng(destLatLng[1], destLatLng[0]));
        } else {
            // Without a destination, the recorded route overlays and the destination marker are
            // taken off the map.
            removeRoutePolylines();
            if (destinationMarker != null) {
                destinationMarker.remove();
                destinationMarker = null;
            }
        }

        // The route always comes from the booking's encoded overview polyline. A non-null overlay
        // is recorded so that removeRoutePolylines can remove it later.
        List<LatLng> points = new ArrayList<>(PolylineDecoder.decode(book.getOverviewPolyline()));
        PolylineOptions rectOptions = new PolylineOptions().addAll(points);
        Object polyline = ((QUpMap) getCachedView(R.id.map)).addPolyline(rectOptions);
        if (polyline != null) {
            routePolylines.add(polyline);
        }
        LatLngBounds bounds = builder.build();
        // The camera moves only when the bounds' diagonal exceeds 200 metres. Example: a pickup
        // and destination 150 m apart leave the camera where setupMap put it.
        if (bounds != null) {
            float[] results = new float[1];
            Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude, results);
            if (results[0] > 200) {
                ((QUpMap) getCachedView(R.id.map)).moveToBounds(bounds);
            }
        }

    }

    /**
     * Removes each recorded overlay through whichever SDK Polyline type it has and skips other
     * objects. The list itself keeps its entries.
     */
    public final void removeRoutePolylines() {
        for (Object overlay : routePolylines) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).remove();
            } else if (overlay instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) overlay).remove();
            }
        }
    }

    /**
     * Loads a drawable as a bitmap through UtilsKt.loadBitmap, forwarding the optional Integer
     * unchanged. It requires an attached context.
     */
    public final Bitmap createBitmap(int resId, Integer color) {
        return UtilsKt.loadBitmap(requireContext(), resId, color);
    }

    public final void setLocationFetched(boolean locationFetched) {
        this.locationFetched = locationFetched;
    }

    /**
     * Shows totalWithoutPromo when the presenter is ready, otherwise the fare, with null counted
     * as 0.0. Founder-fund bookings always show the fare. Otherwise the amount needs the
     * presenter's flag for the vehicle type and a false isHourlyRateZeroPickup.
     */
    public final void bindFare() {
        double amount = 0.0;
        if (getPresenter().isReady()) {
            Double totalWithoutPromo = book.getTotalWithoutPromo();
            amount = totalWithoutPromo != null ? totalWithoutPromo : 0.0;
        } else {
            Double fare = book.getFare();
            amount = fare != null ? fare : 0.0;
        }

        boolean hasFlag = getPresenter().hasFlag(book.getVehicleType());
        // No amount is shown without a fare or destination, or for an unpriced rate without a formatted destination
        boolean isHourlyRateZeroPickup = true;
        // Example: amount 0.0 with no destination keeps the flag true, so the amount is hidden. A
        // destination whose formatted text is empty but whose typeRate is 2 clears the flag.
        if (amount != 0.0 || book.getDestination() != null) {
            Address2 destination = book.getDestination();
            CharSequence formatted = destination != null ? AddressFormatter.format(destination) : null;
            if (!TextUtils.isEmpty(formatted)) {
                isHourlyRateZeroPickup = false;
            } else {
                Integer typeRate = book.getTypeRate();
                if ((typeRate != null ? typeRate : 0) != 0) {
                    isHourlyRateZeroPickup = false;
                }
            }
        }
        if (book.isFounderFund()) {
            Double fare = book.getFare();
            ((android.widget.TextView) getCachedView(R.id.tvAmount)).setText(CurrencyFormatter.INSTANCE.format(
                    book.getCurrencyISO(), fare != null ? fare : 0.0));
            UtilsKt.show(getCachedView(R.id.tvAmount));
        } else if (hasFlag && !isHourlyRateZeroPickup) {
            ((android.widget.TextView) getCachedView(R.id.tvAmount)).setText(CurrencyFormatter.INSTANCE.format(
                    book.getCurrencyISO(), amount));
            UtilsKt.show(getCachedView(R.id.tvAmount));
        } else {
            UtilsKt.hide(getCachedView(R.id.tvAmount));
        }
    }

    /**
     * Shows the names of active services in tvAdditional, or hides it when none are active. The
     * click listener is set either way and passes the full list to the dialog.
     */
    public final void bindAdditionalServices(Booking2 book) {
        final ArrayList<ServiceItem> servicesModelList = book.getServices();
        final ArrayList<String> services = new ArrayList<>();
        if (servicesModelList != null && !servicesModelList.isEmpty()) {
            ArrayList<ServiceItem> additionalServices = new ArrayList<>();
            for (ServiceItem service : servicesModelList) {
                if (service.getActive()) {
                    additionalServices.add(service);
                }
            }
            for (ServiceItem item : additionalServices) {
                services.add(item.getName());
            }
        }

        // Example: services A (active), B (inactive) and C (active) display as "A, C".
        if (!services.isEmpty()) {
            View additional = getCachedView(R.id.tvAdditional);
            if (additional != null) {
                UtilsKt.show(additional);
            }
            TextView additionalText = (TextView) getCachedView(R.id.tvAdditional);
            if (additionalText != null) {
                additionalText.setText(String.join(", ", services));
            }
        } else {
            View additional = getCachedView(R.id.tvAdditional);
            if (additional != null) {
                UtilsKt.hide(additional);
            }
        }
        UtilsKt.click(getCachedView(R.id.tvAdditional), it -> {
            showAddServicesDialog(servicesModelList, book.getCurrencyISO());
            return Unit.INSTANCE;
        });

    }

    /**
     * Lists the active services through ServicesAdapter, with Cancel hidden and OK given a
     * DismissDialogCallback for this dialog. A null or empty list returns before anything is
     * built.
     */
    @SuppressLint("InflateParams")
    public final void showAddServicesDialog(List<ServiceItem> servicesModelList, String currency) {
        if (servicesModelList == null || servicesModelList.isEmpty()) {
            return;
        }

        List<ServiceItem> services = new ArrayList<>();
        for (ServiceItem item : servicesModelList) {
            if (item.getActive()) {
                services.add(item);
            }
        }

        AlertDialog.Builder dialogBuilder = UtilsKt.createAlertBuilder(requireActivity());
        View view = getLayoutInflater().inflate(R.layout.add_services_dialog, null, false);
        RecyclerView rvService = view.findViewById(R.id.rvAddService);
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        UtilsKt.hide(btnCancel);
        dialogBuilder.setView(view);
        if (rvService != null) {
            rvService.setLayoutManager(new LinearLayoutManager(rvService.getContext()));
            rvService.setAdapter(new ServicesAdapter(services, currency, true));
        }
        final AlertDialog dialog = dialogBuilder.create();
        UtilsKt.click(btnOk, new DismissDialogCallback(dialog));
        dialog.show();
    }

    /**
     * Converts a distance in metres to km, or to miles when the presenter's getDriverName value is
     * "mi", and records the raw value in lastDistance. Example: 2500 gives 2500/1000 = 2.5 km, or
     * 2500/1609.344 ≈ 1.553 mi, before CurrencyFormatter formats the number.
     */
    public final String formatDistanceText(double distance) {
        int c = R.string.km;
        double p = 1000;
        String unit = getPresenter().getDriverName();
        lastDistance = distance;
        if ("mi".equals(unit)) {
            c = R.string.mi;
            p = 1609.344;
        }
        return String.format("%s %s", CurrencyFormatter.INSTANCE.format(distance / p), getString(c));
    }

    /**
     * Searches the current view only on a cache miss and returns null when there is no view. An id
     * that is not found is stored as null, so it is searched again on the next call.
     */
    public View getCachedView(int key) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View item = viewCache.get(key);
        if (item == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            item = view.findViewById(key);
            viewCache.put(key, item);
        }
        return item;
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops lookups made after the view is recreated from returning views of the
        // destroyed hierarchy.
        clearCache();
    }

}
