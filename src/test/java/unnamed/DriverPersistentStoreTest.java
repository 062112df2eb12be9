/*
 * Checks that the driver store keeps and returns what the app writes: a login reply with its
 * request, a legacy location file copied in on construction, and trip, vehicle, receipt and
 * booking rows through save, read, update and delete. Each test builds a fresh store on the
 * Robolectric application context and talks to it only through its public methods. Several getters
 * return a reply field under a name unlike that field, and the assertions pin which field each one
 * reads. That makes them the reference when a getter or the reply layout is changed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store over the app database: what a login stores, the legacy copy, and the trip, vehicle and receipt tables. */
@RunWith(RobolectricTestRunner.class)
public class DriverPersistentStoreTest {
    /**
     * Robolectric's application context; every store, request and legacy database in this class is
     * built on it.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Parsed by Gson into ResponseData, so its keys must match that class's fields; each value is
     * distinct, so each assertion below shows which reply field a getter reads.
     */
    private static final String LOGIN_REPLY = "{\"returnCode\":1,\"currentRev\":\"4.6.4611\","
            + "\"driver\":{\"userId\":\"drv-1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"ann@example.com\","
            + "\"phone\":\"+15550100\",\"avatar\":\"http://a/ann.png\",\"rating\":5,\"token\":\"session-1\"},"
            + "\"driverDetails\":{\"drvId\":\"D-7\"},"
            + "\"urlDispatch\":\"http://127.0.0.1:3100\",\"urlReport\":\"http://127.0.0.1:3101\","
            + "\"urlMenu\":\"http://127.0.0.1:3102\",\"tokenMapProvider\":\"map-1\","
            + "\"currencies\":[{\"iso\":\"USD\",\"symbol\":\"$\"}],"
            + "\"fleetInfo\":{\"fleetId\":\"demo\",\"name\":\"Demo Cabs\",\"logo\":\"http://demo/logo.png\","
            + "\"website\":\"http://demo.example\"}}";

    @Test
    public void whatLoginReturnsIsWhatTheStoreReads() throws Exception {
        DriverPersistentStore store = new DriverPersistentStore(context);
        // With false, the phone number and country are given and the user name and password are
        // null; the test below passes true with the reverse. The last two arguments are the push
        // token and the device id.
        JSONObject request = Balance2.buildRequest(context, false, "5550100", "US", null, null, "demo", "push-1", "dev-1");
        ResponseData reply = new Gson().fromJson(LOGIN_REPLY, ResponseData.class);
        // The request and the reply are saved together, so the stored driver holds values that
        // only the request carries, such as the device id and push token.
        store.saveLoginReply(request, reply);

        Balance2 driver = store.getDriverInfo();
        assertEquals("drv-1", driver.getUserId());
        assertEquals("demo", driver.getFleetId());
        // These two values exist only in the request, so reading them back shows the request was
        // stored along with the reply.
        assertEquals("dev-1", driver.getImei());
        assertEquals("push-1", driver.getDeviceToken());
        assertEquals(new Balance2.PhoneFormat("5550100", "US"), driver.getPhoneFormat());
        assertEquals("session-1", driver.getToken());
        assertEquals("drv-1", store.getDriverId());
        assertEquals("Ann Lee", store.getDriverName());
        assertEquals("ann@example.com", store.getDriverEmail());
        // The reply's rating of 5 reads back as 50, so the store gives the rating times ten.
        assertEquals(50, store.getDriverRating());
        assertTrue(store.isDriverOnline());
        assertEquals("D-7", store.getDriverSettings().getDrvId());
        assertEquals("http://127.0.0.1:3100", store.getServerKey());
        assertEquals("http://127.0.0.1:3101", store.getServerReport());
        // getFleetCode returns the reply's urlMenu value, and getLoginLanguage on the next line
        // returns tokenMapProvider.
        assertEquals("http://127.0.0.1:3102", store.getFleetCode());
        assertEquals("map-1", store.getLoginLanguage());
        assertEquals(Arrays.asList(new Currency("USD", "$")), store.getCurrencyList());
        // Website first, then logo: the reverse of their order in the reply's fleetInfo.
        assertArrayEquals(new String[]{"http://demo.example", "http://demo/logo.png"}, store.getCardTypes());

        // the next auto-login is built from what was stored
        JSONObject again = store.getDriverInfo().getUserLogin(false, context);
        assertEquals("5550100", again.getJSONObject("phone").getString("number"));
        assertEquals("demo", again.getString("fleetId"));
        assertEquals("push-1", again.getString("regId"));
    }

    @Test
    public void userNameLoginKeepsTheCredentialsForTheTokenRequest() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        JSONObject request = Balance2.buildRequest(context, true, null, null, "ann", "secret", "demo", "push", "dev");
        ResponseData reply = new Gson().fromJson("{\"returnCode\":1,\"driver\":{\"userId\":\"u\"}}", ResponseData.class);
        store.saveLoginReply(request, reply);
        // The credentials come from the request built with true, since the reply carries only a
        // userId.
        assertEquals("ann", store.getDriverInfo().getUserName());
        assertEquals("secret", store.getDriverInfo().getPassword());
        // getServerName returns the login user name.
        assertEquals("ann", store.getServerName());
    }

    @Test
    public void remoteSourceTakesItsServersFromTheStore() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        Gson gson = new Gson();
        // The remote source takes its base URLs from the store, so it reads them on each call
        // rather than once at construction, as the before and after checks show. Its socket client
        // gets an Otto bus with ThreadEnforcer.ANY, which lets events be posted from any thread.
        RemoteDataSource remote = new RemoteDataSource(ApiRequests.menuApi(store, gson), ApiRequests.appApi(store, gson),
                gson, new SocketClient(new Bus(ThreadEnforcer.ANY)), store);
        // Before any login the base URL is an empty string, not null.
        assertEquals("", remote.getBaseUrl());
        // An empty request is enough: the server URLs come only from the reply.
        store.saveLoginReply(new JSONObject(), new Gson().fromJson(LOGIN_REPLY, ResponseData.class));
        assertEquals("http://127.0.0.1:3100", remote.getBaseUrl());
        assertEquals("http://127.0.0.1:3101", remote.getReportBaseUrl());
        assertEquals("http://127.0.0.1:3102", remote.getMenuBaseUrl());
        // The socket was never started, so it reports itself as not connected.
        assertFalse(remote.isSocketConnected());
        assertEquals(SocketBase.Status.NOT_CONNECTED, remote.getSocketStatusValue());
    }

    @Test
    public void legacyTrackKeepsLatitudeAndLongitude() throws Exception {
        // The legacy file and its two tables are made by hand before the store exists, so the
        // store's constructor finds them and copies them in.
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("QUp.db"), null);
        legacy.execSQL("CREATE TABLE LocationTrack (trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,"
                + "trackingLocationLon DOUBLE,accuracy DOUBLE,altitude DOUBLE,time LONG)");
        legacy.execSQL("CREATE TABLE LocationTrackOTW (trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE,"
                + " trackingLocationLonOTW DOUBLE)");
        ContentValues row = new ContentValues();
        row.put("trackingBookId", "B1");
        row.put("trackingLocationLon", 10.5);   // the latitude, as insertLocationTrack stores it
        row.put("trackingLocationLat", 106.7);  // the longitude
        legacy.insert("LocationTrack", null, row);
        // Closed before the store is built so the store can open and then delete the file.
        legacy.close();

        DriverPersistentStore store = new DriverPersistentStore(context);
        // Waits up to 100 × 50 ms = 5 s for the legacy file to go, allowing the copy to finish
        // after the constructor returns.
        for (int i = 0; i < 100 && context.getDatabasePath("QUp.db").exists(); i++) Thread.sleep(50);
        assertFalse("legacy file deleted after the copy", context.getDatabasePath("QUp.db").exists());
        TrackSummary track = store.getBookData("B1");
        Location point = track.getLocations().get(0);
        // The latitude comes from the Lon column, so the copy swaps the two columns back into
        // place.
        assertEquals(10.5, point.getLatitude(), 1e-9);
        assertEquals(106.7, point.getLongitude(), 1e-9);
    }

    @Test
    public void bookingTrackIsReadBackInPlace() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        Location a = new Location("gps");
        a.setLatitude(10.0);
        a.setLongitude(106.0);
        Location b = new Location("gps");
        b.setLatitude(10.001);
        b.setLongitude(106.0);
        store.saveBookLocation(a, "B2");
        // The same point is saved twice in a row to check how a repeat is stored.
        store.saveBookLocation(b, "B2");
        store.saveBookLocation(b, "B2");
        TrackSummary track = store.getBookData("B2");
        // Three saves give two points, so the repeat of the last point is not stored again.
        assertEquals(2, track.getLocations().size());
        assertEquals(10.001, track.getLocations().get(1).getLatitude(), 1e-9);
        // 0.001° of latitude is about 111 m, so the distance must fall between 100 and 120 m.
        assertTrue(track.getDistance() > 100 && track.getDistance() < 120);
    }

    @Test
    public void tripsRoundTrip() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        Trip trip = new Trip();
        trip.setTripId("T1");
        trip.setRouteFromZoneName("A");
        trip.setRouteToZoneName("B");
        trip.setSeats(4);
        trip.setStartTime("2026-12-16T08:00");
        store.saveTrip(trip);
        // The whole Trip must compare equal after the round trip, not just its id.
        assertEquals(trip, store.getTrip("T1"));
        // A saved trip with no status set is not the current trip.
        assertNull(store.getCurrentTrip());
        store.updateTripStatus("T1", Trip.TripStatus.STARTED);
        // Setting STARTED makes the trip the current one.
        assertEquals(Trip.TripStatus.STARTED, store.getCurrentTrip().getTripStatus());
        assertEquals(1, store.getUnreadTripCount());
        store.deleteTrip("T1");
        // After the delete the lookup gives null rather than throwing.
        assertNull(store.getTrip("T1"));
    }

    @Test
    public void vehicleAndOperationRoundTrip() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        // A fresh store has no vehicle.
        assertFalse(store.hasVehicleAssigned());
        store.saveVehicle(new Vehicle("V1", "Sedan", "51A-12345", null, "7"));
        assertEquals("51A-12345", store.getVehicle().getPlateNumber());
        assertTrue(store.hasVehicleAssigned());
        ProfileInfo operation = new ProfileInfo();
        operation.setStatus(2);
        operation.setLiked(9);
        operation.setShift(new OperatingRule("S1", "Day", true, "8-17", null, null, null, null, null, null));
        // The operation is saved with no vehicle of its own; the flag passed here is false.
        store.saveVehicleOperation(operation, false);
        assertEquals(2, store.getVehicleOperation().getStatus());
        assertEquals(9, store.getVehicleOperation().getLiked());
        // The operation reads back with the vehicle saved above, so the store fills it in from the
        // vehicle it already holds.
        assertEquals("V1", store.getVehicleOperation().getVehicle().getVehicleId());
        // getVehicleData returns the shift set on the operation.
        assertEquals("Day", store.getVehicleData().getName());
        store.setVehicleInfo(new QueueInfo("Q1", "Airport", 2, null));
        assertEquals("Airport", store.getVehicleInfo().getName());
        store.setVehicleCount(3);
        assertEquals(3, store.getVehicleCount());

        VehicleType sedan = new VehicleType();
        sedan.setTy("Sedan");
        sedan.setCh(true);
        store.saveVehicleTypes(Arrays.asList(sedan));
        assertTrue(store.hasVehicleType("Sedan"));
        assertTrue(store.hasVehicleName("Sedan"));
        // A type entry only answers type and name lookups, not model lookups.
        assertFalse(store.hasVehicleModel("Sedan"));
        assertFalse(store.hasVehicleType("Van"));
    }

    @Test
    public void receiptRoundTrip() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        Booking receipt = new Booking();
        receipt.setBookId("B9");
        receipt.setTotal(12.5);
        receipt.setCurrencyISO("USD");
        store.saveReceipt(receipt);
        // Saving the same booking id a second time must still leave a single readable receipt.
        store.saveReceipt(receipt);
        Booking back = store.getReceipt("B9");
        // Compared with a delta of 0.0, so the total must come back exactly.
        assertEquals(12.5, back.getTotal(), 0.0);
        assertEquals("USD", back.getCurrencyISO());
        store.deleteReceipt("B9");
        assertNull(store.getReceipt("B9"));
    }

    @Test
    public void bookingsRoundTrip() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        Booking2 book = new Booking2();
        book.setBookId("B5");
        book.setTripId("T5");
        book.setStatus(3);
        Address2 pickup = new Address2();
        pickup.setAddress("1 Main St");
        // Geo is ordered longitude then latitude, so index 1 read back below is the latitude.
        pickup.setGeo(new double[]{106.7, 10.5});
        book.setPickup(pickup);
        // addBooking reports success with true.
        assertTrue(store.addBooking(book));
        Booking2 back = store.getBook("B5");
        assertNotNull(back);
        assertEquals("1 Main St", back.getPickup().getAddress());
        assertEquals(10.5, back.getPickup().getGeo()[1], 1e-9);
        // The two numbers become the pickup order and the drop-off order.
        store.setBookRange("B5", 2, 4);
        assertEquals(Integer.valueOf(2), store.getBook("B5").getPickUpOrder());
        assertEquals(Integer.valueOf(4), store.getBook("B5").getDropOffOrder());
        store.deleteBook("B5");
        assertNull(store.getBook("B5"));
    }

    @Test
    public void clearAllDataEmptiesTheTablesButKeepsTheServers() {
        DriverPersistentStore store = new DriverPersistentStore(context);
        store.saveLoginReply(new JSONObject(), new Gson().fromJson(LOGIN_REPLY, ResponseData.class));
        // Clears the tables after a full login.
        store.clearAllData(context);
        assertNull(store.getDriverInfo());
        // The dispatch server read by getServerKey survives the clear, while the driver row does
        // not.
        assertEquals("http://127.0.0.1:3100", store.getServerKey());
        // With no trips the range query gives an empty list, not null.
        assertEquals(new ArrayList<Trip>(), store.getTripsInRange(0, 10));
    }
}
