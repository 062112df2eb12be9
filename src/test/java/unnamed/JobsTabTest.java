/*
 * Runs the driver app's Jobs tab against a fake server, from sign-in through the marketplace page
 * (date chips, zone filter, accepting, flight status, route map), My trips (cancelling, date
 * headers, intercity trips) and the intercity page (routes, offering, preferred mode, passenger
 * requests). Helpers sign in, pick a tab page and wait for a list to fill. Tests then act through
 * the host's taps and check either the server's recorded requests or its mutable state objects.
 * Since that state is shared, each test that changes it puts it back in a finally block, so the
 * demo data looks the same to the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.android.material.tabs.TabLayout;
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity;
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity;
import com.ralvalix.driver.ui.preferred.PreferredActivity;
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity;
import com.ralvalix.driver.ui.schedule.ScheduleActivity;
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs tab from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTabTest extends AgainstBackend {
    /** Signed in, the Jobs tab's page {@code page} (0 confirmed, 1 marketplace, 2 intercity) shown. */
    private void jobsPage(int page) throws Exception {
        // Signs in and lets the start screens settle before the Jobs tab is chosen.
        host.startSignedIn(backend);
        host.settle(1000);
        // Tab 0 of the main screen is the Jobs tab; the page tab inside it is chosen on the next
        // line.
        host.tab(0);
        ((TabLayout) host.current.findViewById(R.id.tabLayout)).getTabAt(page).select();
        // Gives the chosen page time to send its first request.
        host.pass(1000);
    }

    @Test
    public void aMarketplaceReservationOpensAndAcceptingItConfirmsIt() throws Exception {
        // The demo booking is shared server state, so the finally block puts its status and driver
        // back for later tests.
        backend.State.Booking market = backend.booking(Backend.DEMO_BOOK_MARKET);
        try {
            openMarketBooking();
            host.tapAndConfirm(R.id.btn_accept);
            // Acceptance goes through the server, so its status is polled for up to 5 s.
            assertTrue(host.waitFor(() -> "confirmed".equals(market.status), 5000));
            assertEquals(Backend.DEMO_DRIVER_ID, market.driverUserId);
            // The confirmation text appears in a dialog after the server replies.
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(host.app.getString(R.string.driver_accept_reservation)), 5000));
        } finally {
            market.status = "pending";
            market.driverUserId = null;
        }
    }

    /** Signed in, the marketplace's first row (the open demo booking) open in its detail. */
    private void openMarketBooking() throws Exception {
        jobsPage(1);
        // Today's chip is tapped so the list shows today's open demo booking.
        host.click(R.id.rdbToday);
        RecyclerView list = host.current.findViewById(R.id.lvMarket);
        // The row is only clicked once the adapter holds at least one item.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        host.clickRow(list, 0);
        // follow waits for the next screen and returns it, which here must be the booking detail.
        assertEquals(MarketPlaceDetailActivity.class, host.follow(5000).getClass());
    }

    @Test
    public void acceptingAFarMarketplaceBookingWarnsFirstAndNoLeavesItOpen() throws Exception {
        openMarketBooking();
        // the directions' load ending behind closes the question (one dialog at a time): tapped again as a driver would
        android.app.Dialog question = host.tapAndAnswer(host.current.findViewById(R.id.btn_accept), R.id.btnNo);
        assertTrue(AppHost.visibleText(question.getWindow().getDecorView()).contains(host.app.getString(R.string.warning_accept_job_far)));
        host.pass(1000);
        // No accept request reached the server, and the booking stays pending.
        assertTrue(backend.received("/api/v3/marketplace/accept_booking").isEmpty());
        assertEquals("pending", backend.booking(Backend.DEMO_BOOK_MARKET).status);
    }

    @Test
    public void aMarketplaceBookingsFlightOpensItsFlightStatus() throws Exception {
        backend.State.Booking market = backend.booking(Backend.DEMO_BOOK_MARKET);
        market.airline = "Delta";
        market.flightNumber = "DL401";
        // Departure one hour ahead, in seconds rather than milliseconds: current millis / 1000 +
        // 3600.
        market.departureTime = System.currentTimeMillis() / 1000 + 3600;
        try {
            openMarketBooking();
            // Lets the detail bind the flight fields before its flight row is tapped.
            host.settle(500);
            host.click(R.id.tvFlight);
            String status = host.app.getString(R.string.flight_info_status, "Scheduled");
            assertTrue(host.waitFor(() -> AppHost.dialogText().stream().anyMatch(t -> t.contains(status)), 5000));
            // The label is formatted with an empty time and trimmed, leaving only its fixed text
            // to search for.
            String arrival = host.app.getString(R.string.flight_info_arrival, "").trim();
            assertTrue(AppHost.dialogText().stream().anyMatch(t -> t.contains(arrival))); // the server's arrival time
            // The flight number reaches the server under the key "ident".
            assertEquals("DL401", backend.received("getFlightInfo").get(0).data.getAsJsonObject().get("ident").getAsString());
        } finally {
            market.airline = null;
            market.flightNumber = null;
        }
    }

    @Test
    public void aMarketplaceBookingsMapDrawsItsRouteFromPickupToDestination() throws Exception {
        openMarketBooking();
        host.click(R.id.imvNavigate);
        // The map view is unwrapped down to the map object so its polylines and markers can be
        // read.
        com.google.android.gms.maps.GoogleMap map = ((HeatmapMapFragment) ((com.mivitra.mapprovider.map.QUpMap)
                host.current.findViewById(R.id.map)).getMapInterface()).mGoogleMap;
        assertTrue(host.waitFor(() -> map.getPolylines().size() == 1, 5000));
        java.util.List<com.google.android.gms.maps.model.LatLng> route = map.getPolylines().get(0).getPoints();
        // The route has exactly two points, pickup then destination.
        assertEquals(2, route.size());
        assertEquals(40.7505, route.get(0).latitude, 1e-5); // Madison Square Garden
        assertEquals(40.7769, route.get(1).latitude, 1e-5); // LaGuardia
        android.widget.TextView toPickup = host.current.findViewById(R.id.tvDistanceToAddress); // directions from the GPS fix
        assertTrue(host.waitFor(() -> toPickup.getText().toString().endsWith(" mi"), 5000));
        // The directions request to the pickup sends it as a "lat,lng" string.
        assertEquals("40.7505,-73.9934", backend.received("/api/mapProvider/directions").get(0).data.getAsJsonObject().get("destination").getAsString());
    }

    @Test
    public void theMarketplaceFilterKeepsTheBookingsOfTheZonesLeftOn() throws Exception {
        jobsPage(1);
        host.click(R.id.rdbToday);
        RecyclerView list = host.current.findViewById(R.id.lvMarket);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        android.app.Activity main = host.current;
        host.click(R.id.btn_filter);
        // The filter intent is taken from Robolectric and its screen built by hand, so its result
        // can be handed back to the main screen with receiveResult.
        android.content.Intent open = shadowOf(host.app).getNextStartedActivity();
        android.app.Activity filter = org.robolectric.Robolectric.buildActivity(MarketFilterActivity.class, open).setup().get();
        android.view.ViewGroup zones = filter.findViewById(R.id.chipTag);
        assertEquals(3, zones.getChildCount()); // the change-zone button, New York, Philadelphia
        zones.getChildAt(1).performClick(); // New York off
        filter.findViewById(R.id.btnApply).performClick();
        shadowOf(main).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Every demo booking lies in New York, so with that zone off the list empties.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.tvNoItem).getVisibility());
    }

    /** {@code step} with a zone of the demo fleet's own (Newark) besides its New York and Philadelphia, removed afterwards. */
    private static void withOwnZone(org.junit.function.ThrowingRunnable step) throws Throwable {
        // The zone is added to the server's zone map before step runs and removed in finally, even
        // if step throws.
        backend.State.Zone newark = new backend.State.Zone();
        newark.zoneId = "zone-mine";
        newark.zoneName = "Newark";
        newark.fleetId = Backend.DEMO_FLEET_ID;
        backend.state().zones.put(newark.zoneId, newark);
        try {
            step.run();
        } finally {
            backend.state().zones.remove(newark.zoneId);
        }
    }

    /** Whether the toolbar of {@code screen} offers its item {@code id}. */
    private static boolean offers(android.app.Activity screen, int id) {
        // findItem gives null for an item not in the menu, so id must belong to that toolbar's
        // menu.
        return ((com.ralvalix.driver.Header) screen.findViewById(R.id.header)).getToolBar().getMenu().findItem(id).isVisible();
    }

    /** Signed in, the marketplace's zone filter open (its filter button), in {@link #withOwnZone}; returns its chips. */
    private android.view.ViewGroup zoneFilter() throws Exception {
        // Same path as the filter test above, but the filter screen is reached through host.follow
        // instead of being built by hand.
        jobsPage(1);
        host.click(R.id.rdbToday);
        RecyclerView list = host.current.findViewById(R.id.lvMarket);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        host.click(R.id.btn_filter);
        assertEquals(MarketFilterActivity.class, host.follow(5000).getClass());
        android.view.ViewGroup zones = host.current.findViewById(R.id.chipTag);
        // Four chips only while withOwnZone has added the extra zone.
        assertEquals(4, zones.getChildCount()); // the change-zone button, New York, Philadelphia, Newark
        return zones;
    }

    /** In the zone filter, the list of every zone (its change-zone button), with Newark's row (2) tapped off. */
    private RecyclerView zoneListWithNewarkOff() throws Exception {
        zoneFilter();
        host.click(R.id.tvChangeZone);
        RecyclerView rows = host.current.findViewById(R.id.lvZones);
        // Row 2 is the third zone; tapping it unchecks it.
        host.clickRow(rows, 2);
        assertFalse(((android.widget.CheckBox) host.rowView(rows, 2)).isChecked());
        return rows;
    }

    @Test
    public void resetInTheMarketplaceFilterTurnsEveryZoneBackOn() throws Throwable {
        withOwnZone(() -> {
            android.view.ViewGroup zones = zoneFilter();
            assertFalse(offers(host.current, R.id.actionAll) || offers(host.current, R.id.actionClear)); // the zone list's own
            zones.getChildAt(3).performClick(); // Newark off
            // Turning a zone off removes its chip: 4 becomes 3.
            assertEquals(3, zones.getChildCount());
            host.clickOverflowItem(R.id.actionReset); // the screen's toolbar item
            // Reset brings back every zone's chip: 3 becomes 4.
            assertEquals(4, zones.getChildCount());
        });
    }

    @Test
    public void selectAllInTheMarketplacesZoneListChecksEveryZone() throws Throwable {
        withOwnZone(() -> {
            RecyclerView rows = zoneListWithNewarkOff();
            host.clickOverflowItem(R.id.actionAll); // the screen's toolbar item
            // Select all checks again the row that was unchecked.
            assertTrue(((android.widget.CheckBox) host.rowView(rows, 2)).isChecked());
        });
    }

    @Test
    public void clearInTheMarketplacesZoneListUnchecksEveryZone() throws Throwable {
        withOwnZone(() -> {
            RecyclerView rows = zoneListWithNewarkOff();
            host.clickRow(rows, 2); // on again: every zone checked, Clear offered
            host.clickOverflowItem(R.id.actionClear); // the screen's toolbar item
            // Rows 0 to 2 are every zone in the list; none may stay checked.
            for (int i = 0; i < 3; i++) assertFalse(((android.widget.CheckBox) host.rowView(rows, i)).isChecked());
        });
    }

    @Test
    public void theMarketplacesCustomDatesSavedListTheBookingsOfThoseDays() throws Exception {
        // Picked up three days ahead: 3 × 24 × 60 = 4,320 minutes.
        backend.State.Booking later = marketBooking("Chelsea Market, New York", 40.7424, -74.0061, 3 * 24 * 60);
        try {
            jobsPage(1);
            android.app.Activity main = host.current;
            host.click(R.id.rdbCustom);
            // The custom chip starts the filter screen, which is taken and built by hand as in the
            // zone filter test.
            android.content.Intent open = shadowOf(host.app).getNextStartedActivity();
            android.app.Activity filter = org.robolectric.Robolectric.buildActivity(MarketFilterActivity.class, open).setup().get();
            // In date mode the zone items must be hidden.
            assertFalse(offers(filter, R.id.actionAll) || offers(filter, R.id.actionClear) || offers(filter, R.id.actionReset));
            host.clickOverflowItem(filter, R.id.actionSave); // the screen's toolbar item: the coming week, as the picker starts
            shadowOf(main).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(filter).getResultIntent());
            RecyclerView list = main.findViewById(R.id.lvMarket);
            // The three-day booking shows, so the saved range reaches past today and tomorrow.
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, later.bookId) >= 0, 5000));
        } finally {
            // Cancelled afterwards so it leaves later marketplace lists.
            later.status = "canceled";
        }
    }

    @Test
    public void theMarketplacesDateChipsAskForTodaysOrTomorrowsBookings() throws Exception {
        jobsPage(1);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        // Tomorrow is found by adding 86,400,000 ms, which is 24 hours.
        String tomorrow = day.format(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        host.click(R.id.rdbTomorrow);
        // Each chip asks for its whole day, from 00:00:00 to 23:59:59.
        assertTrue(host.waitFor(() -> lastMarketplaceAsk().equals(tomorrow + " 00:00:00 - " + tomorrow + " 23:59:59"), 5000));
        host.click(R.id.rdbToday);
        String today = day.format(new java.util.Date());
        assertTrue(host.waitFor(() -> lastMarketplaceAsk().equals(today + " 00:00:00 - " + today + " 23:59:59"), 5000));
    }

    @Test
    public void theMarketplaceTellsTheDriverToWaitWhenAskedTooOften() throws Exception {
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        // One request per minute is allowed, so tapping tomorrow then today goes over the limit
        // and the toast is awaited for up to 10 s.
        fleet.marketplaceRequestsPerMinute = 1;
        try {
            jobsPage(1);
            host.click(R.id.rdbTomorrow);
            host.click(R.id.rdbToday);
            assertTrue(host.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(
                    host.app.getString(R.string.too_many_request)), 10000));
        } finally {
            // The limit is set to 0 again once the test ends.
            fleet.marketplaceRequestsPerMinute = 0;
        }
    }

    /** The date range of the last marketplace request ("from - to"), empty before one. */
    private String lastMarketplaceAsk() {
        java.util.List<backend.State.Received> asked = backend.received("/api/v3/marketplace/get_bookings");
        // An empty string before any request lets the comparisons in waitFor simply fail instead
        // of throwing.
        if (asked.isEmpty()) return "";
        // Only the last request counts, since a chip tap adds a new one each time.
        com.google.gson.JsonObject last = asked.get(asked.size() - 1).data.getAsJsonObject();
        return last.get("fromDate").getAsString() + " - " + last.get("toDate").getAsString();
    }

    /**
     * A swipe's cancel on the My trips row of booking (or trip) {@code id}, confirmed, until the server gets
     * {@code event}: a reply that comes in later ends the app's loading, which closes the question on screen too
     * (one dialog at a time), so the row is asked again then.
     */
    private void cancelRow(String id, String event) throws Exception {
        RecyclerView list = host.current.findViewById(R.id.rvMyTrips);
        // The count is taken first so a new event can be told apart from earlier ones.
        int before = backend.received(event).size();
        // Up to three tries, stopping as soon as the server has logged the event.
        for (int i = 0; i < 3 && backend.received(event).size() == before; i++) {
            // The row is looked up again on each try, since the list may rebind between tries.
            host.rowView(list, AppHost.rowOf(list, id)).findViewById(R.id.action).performClick();
            host.clickInDialog(R.id.btnYes);
            host.waitFor(() -> backend.received(event).size() > before, 3000);
        }
    }

    @Test
    public void cancellingAReservationInMyTripsCancelsItWithTheServer() throws Exception {
        backend.State.Booking reserved = backend.booking(Backend.DEMO_BOOK_RESERVED);
        try {
            host.myTripsRowOf(backend, Backend.DEMO_BOOK_RESERVED);
            // A reservation is cancelled with the "driver_cancel" event.
            cancelRow(Backend.DEMO_BOOK_RESERVED, "driver_cancel");
            assertTrue(host.waitFor(() -> "canceled".equals(reserved.status), 5000));
            // Exactly one cancel arrives, so the retry loop did not send a second one.
            assertEquals(1, backend.received("driver_cancel").size());
        } finally {
            // The demo reservation is made confirmed again and loses its canceller for later
            // tests.
            reserved.status = "confirmed";
            reserved.canceller = null;
        }
    }

    @Test
    public void aReservationCanceledByThePassengerLeavesMyTripsWhileItShows() throws Exception {
        backend.State.Booking reserved = backend.booking(Backend.DEMO_BOOK_RESERVED);
        try {
            assertTrue(host.myTripsRowOf(backend, Backend.DEMO_BOOK_RESERVED) >= 0);
            // The getMyTrips count before the cancel shows whether the list was fetched again
            // afterwards.
            int asked = backend.received("getMyTrips").size();
            // The passenger-side cancel reports true when the booking is found.
            assertTrue(backend.cancelByPassenger(Backend.DEMO_BOOK_RESERVED));
            RecyclerView list = host.current.findViewById(R.id.rvMyTrips);
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, Backend.DEMO_BOOK_RESERVED) < 0, 5000));
            assertTrue(backend.received("getMyTrips").size() > asked);
        } finally {
            reserved.status = "confirmed";
            reserved.canceller = null;
        }
    }

    /** A reservation of the demo driver picked up in {@code minutes}. */
    private static backend.State.Booking reservation(long minutes) {
        backend.State.Booking b = backend.createBooking("Penn Station, New York", 40.7506, -73.9935,
                "Grand Central, New York", 40.7527, -73.9772, 20);
        b.driverUserId = Backend.DEMO_DRIVER_ID;
        b.status = "confirmed";
        b.reservation = true;
        // The minutes are cast to int for inMinutes.
        b.pickUpTime = Backend.inMinutes((int) minutes);
        return b;
    }

    @Test
    public void myTripsHeadsEachDayOfReservationsWithOneDateHeader() throws Exception {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
        // Minutes from now to 09:00 two days ahead, so all three pickups fall on whole days ahead.
        long toMorning = java.time.Duration.between(now, now.plusDays(2).withHour(9).withMinute(0)).toMinutes();
        // The first two are an hour apart on one morning; the third is a day later.
        backend.State.Booking[] days = {reservation(toMorning), reservation(toMorning + 60), reservation(toMorning + 24 * 60)};
        try {
            int first = host.myTripsRowOf(backend, days[0].bookId);
            RecyclerView list = host.current.findViewById(R.id.rvMyTrips);
            int[] header = new int[3];
            for (int i = 0; i < 3; i++) {
                android.view.View row = host.rowView(list, AppHost.rowOf(list, days[i].bookId));
                // The row's top decoration height stands for its date header; 0 means no header.
                header[i] = list.getLayoutManager().getTopDecorationHeight(row);
            }
            assertTrue(first > 0 && header[0] > 0 && header[2] > 0); // each day's first row under its date
            assertEquals(0, header[1]); // the day's second row shares the header
        } finally {
            // All three are cancelled so later My trips lists do not show them.
            for (backend.State.Booking b : days) b.status = "canceled";
        }
    }

    /** A trip the demo driver offered on the demo route, leaving in {@code minutes}. */
    private backend.State.Trip driversTrip(int minutes) {
        backend.State.Trip t = new backend.State.Trip();
        // The id carries the minutes, so two trips in one test must use different minutes, or the
        // second replaces the first in the map.
        t.tripId = "trip-mine-" + minutes;
        t.routeId = Backend.DEMO_ROUTE_ID;
        t.routeNumber = 1;
        t.driverUserId = Backend.DEMO_DRIVER_ID;
        t.status = "pending";
        t.startTime = Backend.inMinutes(minutes);
        t.seats = 4;
        backend.state().trips.put(t.tripId, t);
        return t;
    }

    @Test
    public void anIntercityTripInMyTripsCancelsUntilAnHourBeforeItLeaves() throws Exception {
        backend.State.Trip soon = driversTrip(30);
        // One trip leaves in 30 minutes, inside the last hour; the other leaves in 1,440 minutes,
        // a day away.
        backend.State.Trip later = driversTrip(24 * 60);
        try {
            host.myTripsRowOf(backend, soon.tripId);
            cancelRow(soon.tripId, "cancelTripIntercity");
            // The trip within the hour is refused with the overtime toast.
            assertTrue(host.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(
                    host.app.getString(R.string.error_cancel_trip_overtime)), 5000));
            // The server's status is unchanged after the refusal.
            assertEquals("pending", soon.status);
            RecyclerView list = host.current.findViewById(R.id.rvMyTrips);
            cancelRow(later.tripId, "cancelTripIntercity");
            assertTrue(host.waitFor(() -> "canceled".equals(later.status), 5000));
            // The cancelled trip also drops out of the list.
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, later.tripId) < 0, 5000));
        } finally {
            backend.state().trips.remove(soon.tripId);
            backend.state().trips.remove(later.tripId);
        }
    }

    @Test
    public void anAcceptedIntercityTripWithAPassengerStartsFromMyTrips() throws Exception {
        backend.State.Trip trip = driversTrip(120);
        trip.status = "confirmed"; // as accepting a passenger's request leaves it
        backend.State.Booking seat = backend.createBooking("Penn Station, New York", 40.7506, -73.9935,
                "30th Street Station, Philadelphia", 39.9557, -75.1820, 35);
        seat.driverUserId = Backend.DEMO_DRIVER_ID;
        trip.bookings.add(seat.bookId);
        // One seat booked out of the two required.
        trip.bookedSeats = 1;
        trip.requiredSeats = 2;
        try {
            int row = host.myTripsRowOf(backend, trip.tripId);
            android.widget.TextView tag = host.rowView(host.current.findViewById(R.id.rvMyTrips), row).findViewById(R.id.tvTripStatus);
            assertEquals(android.view.View.VISIBLE, tag.getVisibility()); // a seat short of the two it needs to run
            assertEquals(host.app.getString(R.string.pending), tag.getText().toString());
            host.clickRow(host.current.findViewById(R.id.rvMyTrips), row);
            assertEquals(ScheduleDetailActivity.class, host.follow(5000).getClass());
            android.widget.TextView start = host.current.findViewById(R.id.btnStartTrip);
            // The button text is awaited, since it is set when the trip binds.
            assertTrue(host.waitFor(() -> host.app.getString(R.string.start_trip).equals(start.getText().toString()), 5000));
            host.tapAndConfirm(R.id.btnStartTrip);
            // Starting the trip moves the server's trip to started.
            assertTrue(host.waitFor(() -> "started".equals(trip.status), 5000));
        } finally {
            backend.state().trips.remove(trip.tripId);
            seat.status = "canceled";
        }
    }

    /** Signed in, the intercity page's route list shown: the list. */
    private RecyclerView intercityRoutes() throws Exception {
        jobsPage(2);
        RecyclerView list = host.current.findViewById(R.id.rvRoute);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        return list;
    }

    @Test
    public void intercityRoutesListTheFleetsRouteAndOpenItsSchedule() throws Exception {
        RecyclerView list = intercityRoutes();
        // 150 km ÷ 1.609344 = 93.2 mi to one decimal.
        assertEquals("93.2 " + host.app.getString(R.string.mi), // the route's 150 km, the fleet counting in miles
                ((android.widget.TextView) host.rowView(list, 0).findViewById(R.id.tvDistance)).getText().toString());
        // Opening the routes also asks for the routes' notifications.
        assertTrue(host.waitFor(() -> !backend.received("/api/v3/intercity/route-notifications").isEmpty(), 5000));
        host.clickRow(list, 0);
        assertEquals(ScheduleActivity.class, host.follow(5000).getClass());
        android.widget.TextView to = host.current.findViewById(R.id.tvZoneName2);
        assertTrue(host.waitFor(() -> "Philadelphia".equals(to.getText().toString()), 5000));
    }

    @Test
    public void aRouteWithNewsShowsItsDotAndTheNextPageIsAskedAtTheListsEnd() throws Exception {
        RecyclerView list = intercityRoutes();
        // The first route's check flag turns true once its notifications arrive, and then its dot
        // shows.
        assertTrue(host.waitFor(() -> Boolean.TRUE.equals(((ScheduleAdapter) list.getAdapter()).items.get(0).getCheck()), 5000));
        assertEquals(android.view.View.VISIBLE, host.rowView(list, 0).findViewById(R.id.imvDot).getVisibility());
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000)); // page 2: the way back
        // at the end again, the page after it is asked too (it comes back empty)
        assertTrue(host.waitFor(() -> backend.received("/api/v3/intercity/routes").stream()
                .anyMatch(asked -> "3".equals(asked.data.getAsJsonObject().get("zoneId").getAsString())), 5000));
    }

    @Test
    public void offeringATripOnARouteForTomorrowMorningCreatesIt() throws Exception {
        host.clickRow(intercityRoutes(), 0);
        host.follow(5000);
        android.widget.TextView to = host.current.findViewById(R.id.tvZoneName2);
        assertTrue(host.waitFor(() -> "Philadelphia".equals(to.getText().toString()), 5000));
        // Row 1 of the date strip is the second day shown.
        host.clickRow(host.current.findViewById(R.id.calendar_date), 1);
        RecyclerView hours = host.current.findViewById(R.id.rvHours);
        // The hours list must hold exactly three slots before the first is chosen.
        assertTrue(host.waitFor(() -> hours.getAdapter() != null && hours.getAdapter().getItemCount() == 3, 5000));
        host.clickRow(hours, 0);
        host.click(R.id.btnOffer);
        // A one-element array lets the lambda in waitFor store the trip it found.
        backend.State.Trip[] offered = new backend.State.Trip[1];
        try {
            assertTrue(host.waitFor(() -> (offered[0] = offeredTrip()) != null, 5000));
            assertEquals(Backend.DEMO_ROUTE_ID, offered[0].routeId);
            // The offer screen closes after the trip is created.
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
        } finally {
            // Removed only if it was found, so a failed offer leaves nothing to clean up.
            if (offered[0] != null) backend.state().trips.remove(offered[0].tripId);
        }
    }

    @Test
    public void thePreferredModeCreatesAPreferredTripOnARouteFromTheDriversZone() throws Exception {
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        // Preferred routes are turned on for the demo fleet and turned off again in finally.
        fleet.preferredRoutes = true;
        backend.State.Trip[] offered = new backend.State.Trip[1];
        try {
            jobsPage(2);
            ((android.view.ViewGroup) host.current.findViewById(R.id.rdgIntercity)).getChildAt(2).performClick();
            assertEquals(PreferredActivity.class, host.follow(5000).getClass());
            android.widget.TextView departure = host.current.findViewById(R.id.edtDeparture);
            // The departure starts filled with the driver's zone.
            assertTrue(host.waitFor(() -> "New York".equals(departure.getText().toString()), 5000));
            RecyclerView routes = host.current.findViewById(R.id.rcvRoutes);
            assertTrue(host.waitFor(() -> routes.getAdapter().getItemCount() > 0, 5000));
            host.clickRow(routes, 0);
            // Both the date strip and the price must be present before a date is picked.
            assertTrue(host.waitFor(() -> host.current.findViewById(R.id.calendar_date_2) != null
                    && ((android.widget.TextView) host.current.findViewById(R.id.tvPrice)).length() > 0, 5000));
            assertFalse(host.current.findViewById(R.id.tvAdd).isEnabled()); // the seats start at the most the trip takes
            host.clickRow(host.current.findViewById(R.id.calendar_date_2), 1);
            host.click(R.id.tvSelectTime);
            // The time dialog is confirmed with whatever time it starts on.
            host.clickInDialog(R.id.btnSetTime);
            host.click(R.id.btnCreate);
            assertTrue(host.waitFor(() -> (offered[0] = offeredTrip()) != null, 5000));
            // The created trip is marked as the preferred type.
            assertEquals("preferred", offered[0].tripType);
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
        } finally {
            fleet.preferredRoutes = false;
            if (offered[0] != null) backend.state().trips.remove(offered[0].tripId);
        }
    }

    /** The trip the demo driver offered (pending), or null. */
    private backend.State.Trip offeredTrip() {
        // Returns the first pending trip of the demo driver in the map's iteration order, so with
        // more than one pending the result depends on that order.
        for (backend.State.Trip t : backend.state().trips.values()) {
            if (Backend.DEMO_DRIVER_ID.equals(t.driverUserId) && "pending".equals(t.status)) return t;
        }
        return null;
    }

    /** The shown view of {@code id} under {@code root} (pages of one screen can share ids), or null. */
    private static android.view.View shown(android.view.View root, int id) {
        // isShown is false when any ancestor is hidden, so views with the same id on pages not
        // shown are skipped.
        if (root.getId() == id && root.isShown()) return root;
        if (!(root instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Depth first: the first shown match in child order wins.
            android.view.View found = shown(group.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Signed in, the intercity page's requested routes shown: their list. */
    private RecyclerView requestedRoutes() throws Exception {
        jobsPage(2);
        host.click(R.id.rdbIntercityRequested);
        // Lets the requested-routes page replace the default one before the search.
        host.settle(2000);
        RecyclerView[] list = new RecyclerView[1];
        // The shown list is searched again on each poll, since the page's views may not be in
        // place on the first pass.
        assertTrue(host.waitFor(() -> (list[0] = (RecyclerView) shown(host.current.getWindow().getDecorView(), R.id.rvRoute)) != null
                && list[0].getAdapter().getItemCount() > 0, 5000));
        return list[0];
    }

    @Test
    public void requestedRoutesListTheRouteWithPassengerRequestsAndOpenItsRequests() throws Exception {
        RecyclerView list = requestedRoutes();
        // The first requested route is the demo route.
        assertEquals(Backend.DEMO_ROUTE_ID, ((ScheduleAdapter) list.getAdapter()).items.get(0).getRouteId());
        host.clickRow(list, 0);
        assertEquals(ListRequestsTripActivity.class, host.follow(5000).getClass());
    }

    /** Signed in, the requested trips of the demo route shown: their list. */
    private RecyclerView requestsOfTheRoute() throws Exception {
        host.clickRow(requestedRoutes(), 0);
        host.follow(5000);
        RecyclerView trips = host.current.findViewById(R.id.rvTrips);
        assertTrue(host.waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 0, 5000));
        return trips;
    }

    @Test
    public void aRoutesRequestedTripOpensInTheTripDetail() throws Exception {
        host.clickRow(requestsOfTheRoute(), 0);
        assertEquals(ScheduleDetailActivity.class, host.follow(5000).getClass());
        assertTrue(host.waitFor(() -> AppHost.visibleText(host.current.getWindow().getDecorView())
                .contains(host.app.getString(R.string.accept_trip)), 5000));
    }

    @Test
    public void acceptingARequestedTripGivesItToTheDriver() throws Exception {
        // The requested trip is handed back in finally: status requested, no driver.
        backend.State.Trip requested = backend.state().trips.get(Backend.DEMO_TRIP_REQUESTED);
        try {
            host.clickRow(requestsOfTheRoute(), 0);
            host.follow(5000);
            // Lets the trip detail finish binding before its button is tapped.
            host.pass(1000);
            // On a requested trip the start button accepts it, which gives it the confirmed status
            // and the demo driver.
            host.click(R.id.btnStartTrip);
            assertTrue(host.waitFor(() -> "confirmed".equals(requested.status), 5000));
            assertEquals(Backend.DEMO_DRIVER_ID, requested.driverUserId);
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
        } finally {
            requested.status = "requested";
            requested.driverUserId = null;
        }
    }

    /** An open marketplace booking of the demo fleet from {@code place} to Union Square, picked up in {@code minutes}. */
    private static backend.State.Booking marketBooking(String place, double lat, double lng, int minutes) {
        backend.State.Booking b = backend.createBooking(place, lat, lng, "Union Square, New York", 40.7359, -73.9911, 21);
        // A pickup 0 minutes ahead falls on today.
        b.pickUpTime = Backend.inMinutes(minutes);
        return b;
    }

    @Test
    public void theMarketplaceOpensOnTodaysBookings() throws Exception {
        backend.State.Booking today = marketBooking("Bryant Park, New York", 40.7536, -73.9832, 0);
        try {
            jobsPage(1);
            RecyclerView list = host.current.findViewById(R.id.lvMarket);
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, today.bookId) >= 0, 5000));
        } finally {
            today.status = "canceled";
        }
    }

    @Test
    public void theMarketplacesTomorrowListsOnlyTomorrowsBookings() throws Exception {
        backend.State.Booking today = marketBooking("Bryant Park, New York", 40.7536, -73.9832, 0);
        backend.State.Booking tomorrow = marketBooking("Chelsea Market, New York", 40.7424, -74.0061, 24 * 60);
        try {
            jobsPage(1);
            host.click(R.id.rdbTomorrow);
            RecyclerView list = host.current.findViewById(R.id.lvMarket);
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, tomorrow.bookId) >= 0, 5000));
            // Today's booking is absent from tomorrow's list: rowOf gives -1 for a missing id.
            assertEquals(-1, AppHost.rowOf(list, today.bookId));
        } finally {
            today.status = "canceled";
            tomorrow.status = "canceled";
        }
    }

    @Test
    public void aMarketplaceBookingWithinTheFleetsDistanceIsTakenWithoutTheFarWarning() throws Exception {
        backend.State.Booking near = marketBooking("Duffy Square, New York", 40.7593, -73.9850, 0); // 0.09 mi from the fix
        try {
            jobsPage(1);
            RecyclerView list = host.current.findViewById(R.id.lvMarket);
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, near.bookId) >= 0, 5000));
            host.clickRow(list, AppHost.rowOf(list, near.bookId));
            assertEquals(MarketPlaceDetailActivity.class, host.follow(5000).getClass());
            android.widget.TextView toPickup = host.current.findViewById(R.id.tvDistanceToAddress);
            // The distance to pickup is shown to two decimals in miles.
            assertTrue(host.waitFor(() -> toPickup.getText().toString().equals("0.09 mi"), 5000));
            host.click(R.id.btn_accept);
            assertTrue(host.waitFor(() -> "confirmed".equals(near.status), 5000));
            // The far warning was never shown at any point during the accept.
            assertTrue(!AppHost.everShown(host.app.getString(R.string.warning_accept_job_far)));
        } finally {
            near.status = "canceled";
        }
    }

    /**
     * A route of the demo fleet's own, New York to Philadelphia in {@code minutes}, and the demo driver's trip on it
     * (confirmed) with a passenger's seat; {@link #removeOwnRoute} takes them away.
     */
    private backend.State.Trip tripOnOwnRoute(int minutes) {
        backend.State.Route route = new backend.State.Route();
        // A fixed route id, so removeOwnRoute can drop it from the route map by the trip's
        // routeId.
        route.routeId = "route-mine";
        route.routeNumber = 1;
        route.fleetId = Backend.DEMO_FLEET_ID;
        route.fromZoneId = "zone-1";
        route.toZoneId = "zone-2";
        // 152 km, used below for the distance in miles; durationMinutes takes the minutes given.
        route.distanceKm = 152;
        route.durationMinutes = minutes;
        backend.state().routes.put(route.routeId, route);
        // The trip leaves in 180 minutes, then is moved onto this route and confirmed.
        backend.State.Trip trip = driversTrip(180);
        trip.routeId = route.routeId;
        trip.status = "confirmed";
        backend.State.Booking seat = backend.createBooking("Port Authority, New York", 40.7569, -73.9903,
                "Rittenhouse Square, Philadelphia", 39.9496, -75.1718, 35);
        seat.driverUserId = Backend.DEMO_DRIVER_ID;
        trip.bookings.add(seat.bookId);
        return trip;
    }

    private static void removeOwnRoute(backend.State.Trip trip) {
        backend.state().trips.remove(trip.tripId);
        backend.state().routes.remove(trip.routeId);
        // Assumes the first booking on the trip is the seat added by tripOnOwnRoute; it is
        // cancelled rather than removed.
        backend.booking(trip.bookings.get(0)).status = "canceled";
    }

    /** Signed in, the detail of {@code trip} opened from My trips, its trip shown. */
    private void openTrip(backend.State.Trip trip) throws Exception {
        int row = host.myTripsRowOf(backend, trip.tripId);
        host.clickRow(host.current.findViewById(R.id.rvMyTrips), row);
        assertEquals(ScheduleDetailActivity.class, host.follow(5000).getClass());
        // the reminder shows from the start; its text comes with the trip's bind
        assertTrue(host.waitFor(() -> ((android.widget.TextView) host.current.findViewById(R.id.tv_remind_time)).length() > 0, 5000));
    }

    @Test
    public void tappingDropOffInAnIntercityTripsDetailTurnsToItsDropOffs() throws Exception {
        backend.State.Trip trip = tripOnOwnRoute(95);
        try {
            openTrip(trip);
            host.click(R.id.rdbDropOff);
            // Page 1 of the pager holds the drop-offs.
            assertEquals(1, ((androidx.viewpager.widget.ViewPager) host.current.findViewById(R.id.pager)).getCurrentItem());
        } finally {
            removeOwnRoute(trip);
        }
    }

    @Test
    public void navigateInAnIntercityTripsDetailShowsItsPickupsOnTheMap() throws Exception {
        backend.State.Trip trip = tripOnOwnRoute(95);
        backend.State.Booking second = backend.createBooking("Columbus Circle, New York", 40.7681, -73.9819,
                "Liberty Bell, Philadelphia", 39.9496, -75.1503, 50);
        second.driverUserId = Backend.DEMO_DRIVER_ID;
        trip.bookings.add(second.bookId);
        try {
            openTrip(trip);
            host.click(R.id.actionNavigate); // the screen's toolbar item
            // Navigate swaps the pager for the map.
            assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.map).getVisibility());
            assertFalse(host.current.findViewById(R.id.pager).isShown());
            com.google.android.gms.maps.GoogleMap map = ((HeatmapMapFragment) ((com.mivitra.mapprovider.map.QUpMap)
                    host.current.findViewById(R.id.map)).getMapInterface()).mGoogleMap;
            assertTrue(host.waitFor(() -> map.getMarkers().size() >= 2, 5000)); // the passengers' pickups
            assertTrue(host.waitFor(() -> backend.received("/api/mapProvider/directions").stream() // from one to the other
                    .anyMatch(r -> r.data.toString().contains("40.7569,-73.9903") && r.data.toString().contains("40.7681,-73.9819")), 5000));
            com.ralvalix.driver.Header header = host.current.findViewById(R.id.header);
            assertEquals("New York", String.valueOf(header.getToolBar().getTitle())); // the route's pickup zone
        } finally {
            second.status = "canceled";
            removeOwnRoute(trip);
        }
    }

    @Test
    public void anIntercityTripsDetailShowsItsRoutesDurationAndDistanceInTheFleetsUnit() throws Exception {
        backend.State.Trip trip = tripOnOwnRoute(95);
        try {
            openTrip(trip);
            // The route's 95 minutes are shown with one decimal.
            assertEquals("95.0 " + host.app.getString(R.string.min),
                    ((android.widget.TextView) host.current.findViewById(R.id.tvDuration)).getText().toString());
            // 152 km ÷ 1.609344 = 94.45, shown as 94.4.
            assertEquals("94.4 " + host.app.getString(R.string.mi), // the route's 152 km, the fleet counting in miles
                    ((android.widget.TextView) host.current.findViewById(R.id.tvDistance)).getText().toString());
        } finally {
            removeOwnRoute(trip);
        }
    }
    @Test
    public void aReservationCancelledInMyTripsLeavesTheListAndTheLastOneSaysNoneIsLeft() throws Exception {
        backend.State.Booking mine = reservation(5 * 60);
        mine.pricingType = 1; // an affiliate's booking: cancelled with "cancel"
        backend.State.Booking demo = backend.booking(Backend.DEMO_BOOK_RESERVED);
        demo.status = "canceled"; // the driver's only reservation is this one
        try {
            host.myTripsRowOf(backend, mine.bookId);
            // This booking is cancelled with the "cancel" event.
            cancelRow(mine.bookId, "cancel");
            RecyclerView list = host.current.findViewById(R.id.rvMyTrips);
            assertTrue(host.waitFor(() -> AppHost.rowOf(list, mine.bookId) < 0, 5000));
            assertEquals("canceled", mine.status);
            android.widget.TextView none = host.current.findViewById(R.id.tvNoMyTrips);
            assertTrue(host.waitFor(() -> none.getVisibility() == android.view.View.VISIBLE, 5000));
            // The empty list shows the no-confirmed-trips text.
            assertEquals(host.app.getString(R.string.no_confirmed_trips), none.getText().toString());
        } finally {
            mine.status = "canceled";
            demo.status = "confirmed";
        }
    }

    @Test
    public void aReservationBookedWithAPromoCodeShowsThePromoTagInItsDetail() throws Exception {
        backend.State.Booking mine = reservation(6 * 60);
        mine.promoCode = "SPRING10";
        try {
            int row = host.myTripsRowOf(backend, mine.bookId);
            host.clickRow(host.current.findViewById(R.id.rvMyTrips), row);
            assertEquals(com.ralvalix.driver.ui.trip_detail.TripDetailActivity.class, host.follow(5000).getClass());
            android.widget.TextView promo = host.current.findViewById(R.id.tvPromo);
            assertTrue(host.waitFor(() -> promo.getVisibility() == android.view.View.VISIBLE, 5000));
            // The tag shows the promo label, not the code itself.
            assertEquals(host.app.getString(R.string.promo), promo.getText().toString());
        } finally {
            mine.status = "canceled";
        }
    }

    @Test
    public void cancellingAReservationFromItsDetailClosesTheDetail() throws Exception {
        backend.State.Booking mine = reservation(7 * 60);
        mine.pricingType = 1;
        try {
            int row = host.myTripsRowOf(backend, mine.bookId);
            host.clickRow(host.current.findViewById(R.id.rvMyTrips), row);
            assertEquals(com.ralvalix.driver.ui.trip_detail.TripDetailActivity.class, host.follow(5000).getClass());
            // The cancel button asks first, and the answer is confirmed.
            host.tapAndConfirm(R.id.btn_cancel);
            assertTrue(host.waitFor(() -> "canceled".equals(mine.status), 5000));
            // The detail screen closes once the booking is cancelled.
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
        } finally {
            mine.status = "canceled";
        }
    }
}
