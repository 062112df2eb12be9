/*
 * Drives the signed-in main screen under Robolectric against the backend from AgainstBackend,
 * whose state the tests read and change directly. The tests cover the map tab's hail, heat map,
 * location marker, vehicle card and queue box, the home tab's banner, warnings and daily stats,
 * and what fleet settings trigger when the main screen opens. Each test reaches its screen through
 * the shared host, acts on views, then polls with host.waitFor until the app or the backend state
 * shows the expected value. Changes to shared backend state, such as fleet flags, duty, queues and
 * vehicle types, are undone in finally blocks so later tests start from the demo defaults. One
 * test swaps RxJava's computation scheduler for a TestScheduler and resets it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main screen and map tab jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class MapTabJobsTest extends AgainstBackend {
    /**
     * Signs in, lets the main screen settle for a second, then selects the bottom bar's item at
     * index 1, the map tab; several map tests start here.
     */
    private void onMapTab() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        host.tab(1);
    }

    @Test
    public void aStreetHailFromTheMapTabTakesTheAddressOfThePlaceAndOpensTheJob() throws Exception {
        onMapTab();
        // Presses the hail button and confirms its prompt; host.follow then must return the
        // bookings screen within five seconds.
        host.tapAndConfirm(R.id.btn_car_hailing);
        assertEquals(BooksActivity.class, host.follow(5000).getClass());
        // The new job's id is read from the opened screen's bookId extra, and the backend's
        // booking with that id is checked.
        backend.State.Booking hail = backend.booking(host.current.getIntent().getStringExtra("bookId"));
        // The hail is canceled in finally even when an assertion fails, so no open job stays on
        // the demo driver for later tests.
        try {
            assertEquals(Backend.DEMO_DRIVER_ID, hail.driverUserId);
            assertEquals("Times Square, New York", hail.pickup.address); // the place at the driver's fix
            // The address goes through the backend's geocoding endpoint; one or more calls are
            // accepted.
            assertTrue(backend.received("/api/mapProvider/geoCoding").size() >= 1);
        } finally {
            hail.status = "canceled";
        }
    }

    @Test
    public void theHeatMapButtonDrawsTheDemandOfTheVisibleRegion() throws Exception {
        onMapTab();
        host.click(R.id.btn_heat_maps);
        // The map view is unwrapped to its Google map: the wrapper's map interface is cast to
        // HeatmapMapFragment to reach its mGoogleMap field.
        com.google.android.gms.maps.GoogleMap map = ((HeatmapMapFragment) ((com.mivitra.mapprovider.map.QUpMap)
                host.current.findViewById(R.id.map)).getMapInterface()).mGoogleMap;
        // The heat map must be exactly one tile overlay; a second overlay would also fail the
        // wait.
        assertTrue(host.waitFor(() -> map.getTileOverlays().size() == 1, 5000));
        // The first request to the heatmap endpoint must carry the visible region's corners as
        // topLeft and bottomRight.
        com.google.gson.JsonObject asked = backend.received("/api/v3/heatmap_advance").get(0).data.getAsJsonObject();
        assertTrue(asked.has("topLeft") && asked.has("bottomRight"));
    }

    @Test
    public void theMapTabMarksTheDriverAtTheFixAndTheLocateButtonBringsTheCameraBack() throws Exception {
        onMapTab();
        com.google.android.gms.maps.GoogleMap map = ((HeatmapMapFragment) ((com.mivitra.mapprovider.map.QUpMap)
                host.current.findViewById(R.id.map)).getMapInterface()).mGoogleMap;
        // Once the location arrives the map holds exactly one marker, and its latitude is then
        // compared within 1e-6.
        assertTrue(host.waitFor(() -> map.getMarkers().size() == 1, 5000));
        assertEquals(40.7580, map.getMarkers().get(0).getPosition().latitude, 1e-6); // the host's GPS fix
        // The new reading has a current time and a 5 m accuracy, and keeps the old longitude so
        // only latitude moves, by 0.01 degrees.
        android.location.Location moved = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        moved.setLatitude(40.7680); // about 1 km north: the camera stays, the locate button shows
        moved.setLongitude(-73.9855);
        moved.setAccuracy(5);
        moved.setTime(System.currentTimeMillis());
        // Robolectric's shadow LocationManager hands the reading to the app's location listeners.
        org.robolectric.Shadows.shadowOf(host.app.getSystemService(android.location.LocationManager.class))
                .simulateLocation(moved);
        android.view.View locate = host.current.findViewById(R.id.btn_location);
        assertTrue(host.waitFor(() -> locate.getVisibility() == android.view.View.VISIBLE, 5000));
        // While the locate button shows, the camera is still on the old latitude 40.7580: the map
        // does not follow the move by itself.
        assertEquals(40.7580, map.getCameraPosition().target.latitude, 1e-6);
        // Tapping locate must move the camera to 40.7680; afterwards the button hides again and
        // the marker sits at the new latitude.
        host.click(R.id.btn_location);
        assertTrue(host.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 40.7680) < 1e-6, 5000));
        assertEquals(android.view.View.GONE, locate.getVisibility());
        assertEquals(40.7680, map.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void destinationSearchListsTheMatchingPlacesAndReturnsThePickedOne() throws Exception {
        // The block runs with an accepted job open, on the screen that has the edit-destination
        // icon.
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.imvEditDestination);
            assertEquals(com.ralvalix.driver.ui.location.LocationActivity.class, host.follow(5000).getClass());
            host.rotate(); // the screen is made again from its saved state
            ((android.widget.EditText) host.current.findViewById(R.id.edtDes)).setText("union square");
            android.widget.ListView places = host.current.findViewById(R.id.lvLocation);
            // The adapter may be null until results arrive, hence the null check; the query must
            // yield exactly one place.
            assertTrue(host.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1, 5000));
            // performItemClick is given a real row view built by the adapter for position 0.
            places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
            // The picked place comes back as a serialized Address2 under key_destination; index 1
            // of its geo array holds the latitude, 40.7359.
            Address2 picked = (Address2) org.robolectric.Shadows.shadowOf(host.current).getResultIntent()
                    .getSerializableExtra("key_destination");
            assertEquals("Union Square, New York", picked.getAddress());
            assertEquals(40.7359, picked.getGeo()[1], 1e-6);
        });
    }

    @Test
    public void withoutTheReportTheDailyStatsReadNotAvailable() throws Exception {
        // With the fleet's reports flag off the money field must read N/A; the flag is restored
        // because the fleet object is shared by every test.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).reports = false;
        try {
            host.startSignedIn(backend);
            android.widget.TextView money = host.current.findViewById(R.id.tvTripsMoney);
            assertTrue(host.waitFor(() -> "N/A".equals(money.getText().toString()), 5000));
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).reports = true;
        }
    }

    @Test
    public void aFleetThatChecksFaceMasksOpensTheCheckWhenTheMainScreenOpens() throws Exception {
        // With faceMaskAuth on, opening the main screen must lead straight to the face mask
        // screen.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).faceMaskAuth = true;
        try {
            host.startSignedIn(backend);
            assertEquals(com.ralvalix.driver.ui.facemask.FaceMaskActivity.class, host.follow(5000).getClass());
            // The facemask settings endpoint must have been called at least once.
            assertTrue(backend.received("/api/v3/setting/facemask").size() >= 1);
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).faceMaskAuth = false;
        }
    }

    @Test
    public void aDriverPutOutOfTheQueueSeesTheQueueBoxClosed() throws Exception {
        // The main screen gets time to settle before the bar's centre button is pressed.
        host.startSignedIn(backend);
        host.settle(1000);
        host.pass(1000);
        ((com.luseen.spacenavigation.SpaceNavigationView) host.current.findViewById(R.id.customBottomBar)).getCentreButton().performClick();
        try {
            // Pressing the centre button must put the driver on duty, bookIn reading 1 on the
            // backend, before the queue is joined.
            assertTrue(host.waitFor(() -> backend.driver(Backend.DEMO_DRIVER_ID).bookIn == 1, 5000));
            host.joinFirstQueue();
            assertTrue(host.waitFor(() -> backend.queue(Backend.DEMO_QUEUE_ID).drivers.contains(Backend.DEMO_DRIVER_ID), 5000));
            android.view.View box = host.current.findViewById(R.id.cst_queue);
            assertTrue(host.waitFor(() -> box.getVisibility() == android.view.View.VISIBLE, 5000));
            // kickOutQueue removes the driver on the backend and returns true when it did; the app
            // must then hide the box by itself.
            assertTrue(backend.kickOutQueue(Backend.DEMO_DRIVER_ID));
            assertTrue(host.waitFor(() -> box.getVisibility() != android.view.View.VISIBLE, 5000));
            assertFalse(host.current.findViewById(R.id.tvPosition).isShown()); // the queue's name goes with its box
        } finally {
            backend.driver(Backend.DEMO_DRIVER_ID).bookIn = 0; // off duty again for the other tests
            // The queue's driver list is emptied so later joins start clean.
            backend.queue(Backend.DEMO_QUEUE_ID).drivers.clear();
        }
    }

    @Test
    public void openingMainAsksForTheCalendar() throws Exception {
        host.startSignedIn(backend);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                org.robolectric.Shadows.shadowOf(host.current).getLastRequestedPermission();
        // Both calendar permissions must be asked in one request under code 102, write before
        // read; List.of turns the array into a list so order and length are compared.
        assertEquals(102, asked.requestCode);
        assertEquals(java.util.List.of(android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR),
                java.util.List.of(asked.requestedPermissions));
    }

    @Test
    public void aFleetsPromoBannerShowsOnTheHomeTabAndATapOpensItsSite() throws Exception {
        // The banner follows the fleet's transactionFee flag; the wait allows ten seconds for its
        // dialog to show.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).transactionFee = true;
        try {
            host.startSignedIn(backend);
            com.ralvalix.driver.ui.main.MainActivity main = (com.ralvalix.driver.ui.main.MainActivity) host.current;
            assertTrue(host.waitFor(() -> main.getBannerDialog() != null && main.getBannerDialog().getDialog() != null
                    && main.getBannerDialog().getDialog().isShowing(), 10000));
            android.view.View image = main.getBannerDialog().getDialog().findViewById(R.id.imv_banner);
            // A tap is built from a down and an up event at (10, 10), 50 ms apart, sent straight
            // to the banner image.
            long at = android.os.SystemClock.uptimeMillis();
            image.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            image.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            // The tap must start a VIEW intent whose data is the fleet's website.
            android.content.Intent site = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, site.getAction());
            assertEquals(backend.state().fleets.get(Backend.DEMO_FLEET_ID).website, site.getDataString());
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).transactionFee = false;
        }
    }

    @Test
    public void aDepositBelowTheFleetsMinimumIsWarnedOfOnTheMapTabAndLeadsToTheWallet() throws Exception {
        // A minimum deposit of 1000 is set; the expected warning is built with the same string
        // resource and formatter as USD 1000.0, so it matches whatever the formatter outputs.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).minimumDeposit = 1000;
        try {
            host.startSignedIn(backend);
            String warning = host.app.getString(R.string.cash_run_out, CurrencyFormatter.INSTANCE.format("USD", 1000.0));
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(warning), 5000));
            // Yes in the warning dialog must open the credit wallet screen.
            host.clickInDialog(R.id.btnYes);
            assertEquals(com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity.class, host.follow(5000).getClass());
        } finally {
            // Put back to 10, the value the other tests expect.
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).minimumDeposit = 10;
        }
    }

    @Test
    public void theVehicleCardOfTheMapTabOpensTheLicensePlates() throws Exception {
        onMapTab();
        host.click(R.id.tvSelectCar);
        assertEquals(com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity.class, host.follow(5000).getClass());
    }

    @Test
    public void aVehicleTypeThatTakesStreetHailsShowsTheHailButtonOnTheMapTab() throws Exception {
        // A vehicle type shows the hail button when the fleet lists it in streetHailTypes; the car
        // gets a new type, the fleet lists it, and both are undone afterwards.
        backend.State.Vehicle car = backend.state().vehicles.get(Backend.DEMO_VEHICLE_ID);
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        car.vehicleType = "Tuk-tuk";
        fleet.streetHailTypes.add("Tuk-tuk");
        try {
            onMapTab();
            assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.btn_car_hailing).getVisibility());
        } finally {
            car.vehicleType = Backend.DEMO_VEHICLE_TYPE;
            fleet.streetHailTypes.remove("Tuk-tuk");
        }
    }
    @Test
    public void aJoinedQueuesBoxFollowsTheDriversPositionAsDriversAheadLeave() throws Exception {
        // The removed queue is kept so finally can put it back under its own id.
        backend.State.Queue airport = backend.state().queues.remove(Backend.DEMO_QUEUE_ID); // the pier's queue listed first
        backend.State.Queue pier = new backend.State.Queue();
        pier.queueId = "queue-pier";
        pier.name = "Pier 40 queue";
        pier.zoneId = "zone-1";
        pier.zoneName = "New York";
        pier.fleetId = Backend.DEMO_FLEET_ID;
        pier.drivers.addAll(java.util.Arrays.asList("drv-q1", "drv-q2", "drv-q3", "drv-q4", "drv-q5", "drv-q6")); // six ahead
        backend.state().queues.put(pier.queueId, pier);
        // The number of getPosition requests so far, so a later poll can be told from earlier
        // ones.
        int asked = backend.received("getPosition").size();
        io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler(); // the queue's poll
        try {
            host.startSignedIn(backend);
            host.settle(1000);
            host.pass(1000);
            ((com.luseen.spacenavigation.SpaceNavigationView) host.current.findViewById(R.id.customBottomBar)).getCentreButton().performClick();
            assertTrue(host.waitFor(() -> backend.driver(Backend.DEMO_DRIVER_ID).bookIn == 1, 5000));
            // The handler goes in before joining, so the queue's polling, if scheduled on
            // computation, runs on the TestScheduler, whose time moves only through advanceTimeBy.
            io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
            host.joinFirstQueue();
            assertTrue(host.waitFor(() -> pier.drivers.contains(Backend.DEMO_DRIVER_ID), 5000));
            android.widget.TextView range = host.current.findViewById(R.id.tv_duration);
            // With six drivers ahead, the position must read as the range 6-10 in the queue detail
            // string.
            assertTrue(host.waitFor(() -> host.app.getString(R.string.queue_position_detail, "6-10").equals(range.getText().toString()), 5000));
            pier.drivers.subList(0, 5).clear(); // five of them leave: second
            // One second on the test clock triggers the next poll; the test waits for a new
            // getPosition request, then for the range 1-5 with one driver left ahead.
            clock.advanceTimeBy(1, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(host.waitFor(() -> backend.received("getPosition").size() > asked, 5000));
            assertTrue(host.waitFor(() -> host.app.getString(R.string.queue_position_detail, "1-5").equals(range.getText().toString()), 5000));
        } finally {
            // reset restores the default schedulers for later tests.
            io.reactivex.plugins.RxJavaPlugins.reset();
            backend.driver(Backend.DEMO_DRIVER_ID).bookIn = 0; // off duty again for the other tests
            backend.state().queues.remove(pier.queueId);
            backend.state().queues.put(airport.queueId, airport);
        }
    }
}
