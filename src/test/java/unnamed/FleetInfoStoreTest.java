/*
 * Saves a fleet settings object parsed from JSON into the FleetInfo table and reads each part back
 * through the store's getters: name, phone, currencies, warnings, payment limits, no-show
 * countdown, local notifications and payment methods. Every test opens a writable database through
 * AppDatabaseHelper before it runs and passes it to each store call. A second save must update the
 * single row in place rather than add another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import java.util.Arrays;
import java.util.List;
import net.sqlcipher.database.SQLiteDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fleet settings a login or settings reply carries, saved into table FleetInfo and read back. */
@RunWith(RobolectricTestRunner.class)
public class FleetInfoStoreTest {
    private SQLiteDatabase db;
    /**
     * The store is a single shared instance and takes the database as an argument on every call.
     */
    private final FleetInfoStore store = FleetInfoStore.INSTANCE;

    @Before
    public void open() {
        // Runs before each test, so each test works on a database opened through the helper.
        db = new AppDatabaseHelper(ApplicationProvider.getApplicationContext()).openWritableDatabase();
    }

    private FleetInfo settings() {
        return new Gson().fromJson("{\"fleetId\":\"demo\",\"name\":\"Demo Cabs\",\"phone\":\"+15550000\","
                + "\"logo\":\"http://demo/logo.png\",\"website\":\"http://demo.example\","
                + "\"currencies\":[{\"iso\":\"USD\",\"symbol\":\"$\"}],"
                + "\"fleetCurrencies\":[{\"iso\":\"EUR\",\"symbol\":\"E\"}],"
                + "\"warningByCurrencies\":[{\"currencyISO\":\"USD\",\"value\":5.5}],"
                + "\"paymentLimitation\":{\"enable\":true,\"limitationByCurrencies\":[{\"currencyISO\":\"usd\",\"value\":20}]},"
                + "\"noShow\":{\"enable\":true,\"countDown\":300},"
                + "\"localNotifications\":[{\"title\":\"Shift\",\"body\":\"Starts soon\",\"time\":\"08:00\"}],"
                + "\"paymentClearanceHouses\":[{\"type\":\"credit\",\"gateway\":\"Stripe\",\"isActive\":true},"
                + "{\"type\":\"cash\",\"gateway\":\"cash\",\"isActive\":false}]}", FleetInfo.class);
    }

    @Test
    public void logoAndWebsiteComeBackInTheirOwnPlaces() {
        store.saveFleetInfo(db, settings());
        // Website first, then logo, even though the JSON lists the logo first.
        assertArrayEquals(new String[]{"http://demo.example", "http://demo/logo.png"}, store.getWebsiteAndLogo(db));
    }

    @Test
    public void settingsRoundTrip() {
        store.saveFleetInfo(db, settings());
        assertEquals("Demo Cabs", store.getName(db));
        assertEquals("+15550000", store.getPhone(db));
        assertEquals(Arrays.asList(new Currency("EUR", "E")), store.getFleetCurrencies(db));
        List<Balance> warnings = store.getWarningByCurrencies(db);
        assertEquals(Arrays.asList(new Balance("USD", 5.5)), warnings);
        // The limit is stored under lower-case "usd", so the currency lookup ignores case; a
        // currency with no limit gives 0.0, not null.
        assertEquals(20.0, store.getPaymentLimitForCurrency(db, "USD"), 0.0);
        assertEquals(0.0, store.getPaymentLimitForCurrency(db, "VND"), 0.0);
        CountDownState noShow = store.getNoShowSetting(db);
        assertTrue(noShow.getEnable());
        assertEquals(300, noShow.getCountDown());
        assertEquals("08:00", store.getLocalNotifications(db).get(0).getTime());
        // Two clearance houses are saved, but only the one with isActive true is returned.
        assertEquals(1, store.getActivePaymentMethods(db).size());
        assertEquals("Stripe", store.getPaymentMethodByType(db, "credit").getGateway());
        // A type that no method has gives null.
        assertNull(store.getPaymentMethodByType(db, "wallet"));
    }

    @Test
    public void aSecondSaveUpdatesTheOneRow() {
        store.saveFleetInfo(db, settings());
        FleetInfo next = settings();
        next.setName("Renamed");
        next.setPaymentClearanceHouses(null);
        store.saveFleetInfo(db, next);
        assertEquals("Renamed", store.getName(db));
        // With the houses set to null, the active list reads back as null, not empty.
        assertNull(store.getActivePaymentMethods(db));
        // COUNT(*) stays 1 after two saves, so the second save replaced the row in place.
        try (android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM FleetInfo", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // The website is still present after the update.
        assertFalse(store.getWebsiteAndLogo(db)[0] == null);
    }
}
