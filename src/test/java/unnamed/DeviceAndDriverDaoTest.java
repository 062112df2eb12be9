/*
 * Checks the app database: that its schema has every expected table, that columns missing from an
 * old table are added without losing rows, and that DeviceDao and DriverDao write values and read
 * them back. Each test opens the database through AppDatabaseHelper and passes the same handle to
 * every DAO call, so the DAOs keep no handle of their own. The round trips rely on a fresh
 * application per test, where the device and User tables start with no rows. The last test has a
 * second thread save the driver while the test thread keeps reading, to check that a save leaves
 * no moment in which the stored driver cannot be read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import androidx.test.core.app.ApplicationProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.sqlcipher.database.SQLiteDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device and User tables of the app database, written and read back through their DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndDriverDaoTest {
    private SQLiteDatabase db;
    private AppDatabaseHelper helper;

    @Before
    public void open() {
        Context context = ApplicationProvider.getApplicationContext();
        helper = new AppDatabaseHelper(context);
        // The first DAO checks below expect nothing saved yet, so each test relies on the database
        // opened here starting empty.
        db = helper.openWritableDatabase();
    }

    private Set<String> columns(String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        }
        return names;
    }

    @Test
    public void schemaHasEveryTableAndTheReceiptColumnHasAName() {
        for (String table : Arrays.asList("User", "LocationTrack", "LocationTrackOTW", "trackLocation", "device",
                "Banner", "Book", "Message", "FleetInfo", "PaymentMethod", "Currencies", "CurrenciesFleet",
                "CurrenciesCompleted", "Operation", "Vehicle", "VehiclePlate", "FleetSetting", "UserSetting",
                "Receipt", "Trip")) {
            // The table name is passed as the message, so a failure names the missing table.
            assertFalse(table, columns(table).isEmpty());
        }
        assertTrue(columns("Receipt").contains("receiptData"));
        // A column literally named TEXT would mean the type word was taken as the column name; its
        // absence shows that the receipt data column carries its own name.
        assertFalse(columns("Receipt").contains("TEXT"));
        assertTrue(columns("User").containsAll(Arrays.asList("userId", "fleetId", "token", "phoneNumber")));
    }

    @Test
    public void ensureTableAddsMissingColumnsAndKeepsRows() {
        db.execSQL("CREATE TABLE Old (a TEXT)");
        db.execSQL("INSERT INTO Old (a) VALUES (?)", new Object[]{"kept"});
        // The spec mixes ", " and "," between columns, so ensureTable must split on the comma
        // whatever follows it; a and its row stay, and b and c are added.
        SqlTableUtils.ensureTable(db, "Old", "a TEXT, b INTEGER,c DOUBLE");
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), columns("Old"));
        try (Cursor c = db.rawQuery("SELECT a FROM Old", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("kept", c.getString(0));
        }
    }

    @Test
    public void serverConfigRoundTrip() {
        DeviceDao dao = DeviceDao.INSTANCE;
        // With no device row, getServerUrls gives null and the server counts as not configured.
        assertNull(dao.getServerUrls(db));
        assertFalse(dao.isServerConfigured(db));
        dao.saveServerConfig(db, "http://127.0.0.1:3000", "local", "demo", 1, true,
                "http://127.0.0.1:3001", "http://127.0.0.1:3002", "cid", "csecret",
                "http://signup", "http://menu", "http://done", "http://new");
        // getServerUrls orders its values apart from the save order: the first URL, the fleet id,
        // the next URL, the client secret, the one after it, then the second argument.
        assertArrayEquals(new String[]{"http://127.0.0.1:3000", "demo", "http://127.0.0.1:3001", "csecret",
                "http://127.0.0.1:3002", "local"}, dao.getServerUrls(db));
        assertEquals("http://127.0.0.1:3000", dao.getServerName(db));
        assertEquals("http://127.0.0.1:3002", dao.getServerReport(db));
        assertEquals("http://menu", dao.getMenuApiUrl(db));
        assertEquals("http://new", dao.getSignUpNewUrl(db));
        assertEquals("http://done", dao.getSignUpCompletedUrl(db));
        assertArrayEquals(new String[]{"cid", "csecret"}, dao.getClientCredentials(db));
        assertEquals(1, dao.getSwStatus(db));
        assertTrue(dao.isSettingEnabled(db));
        assertTrue(dao.isServerConfigured(db));
        assertEquals("demo", dao.getFleetId(db));
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM device", null)) {
            c.moveToFirst();
            // Saving the config fills a single device row, which the later device values share.
            assertEquals("one device row", 1, c.getInt(0));
        }
    }

    @Test
    public void fleetRegistrationRoundTrip() {
        DeviceDao dao = DeviceDao.INSTANCE;
        TermAndPolicy terms = new TermAndPolicy("custom", "http://terms", "http://policy");
        dao.saveFleetRegistration(db, "demo", true, true, 1, true, "http://127.0.0.1:3000", "US", "+1", true,
                terms, "fleet-token", "module");
        assertTrue(dao.isFleetRegistered(db));
        assertTrue(dao.isPasswordRequired(db));
        assertTrue(dao.isSmsVerify(db));
        assertEquals(1, dao.getLoginType(db));
        assertTrue(dao.isShowSignUpLink(db));
        assertArrayEquals(new String[]{"US", "+1"}, dao.getFleetCountry(db));
        assertEquals(terms, dao.getTermAndPolicy(db));
        assertEquals("fleet-token", dao.getFleetToken(db));
        assertEquals("module", dao.getSignUpModule(db));

        // Saving again overwrites every flag; a null terms object reads back as null, not as the
        // earlier terms.
        dao.saveFleetRegistration(db, "demo", false, false, 0, false, "http://x", "VN", "+84", false,
                null, null, null);
        assertFalse(dao.isFleetRegistered(db));
        assertFalse(dao.isPasswordRequired(db));
        assertEquals(0, dao.getLoginType(db));
        assertNull(dao.getTermAndPolicy(db));
    }

    @Test
    public void tokenResponseGivesTheAccessTokenUntilItExpiresOrIsCleared() {
        DeviceDao dao = DeviceDao.INSTANCE;
        // With no token saved, the token counts as expired.
        assertTrue(dao.isAccessTokenExpired(db));
        dao.saveTokenResponse(db, "{\"access_token\":\"abc\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        assertEquals("abc", dao.getAccessToken(db));
        // expires_in 3600 sets the expiry an hour ahead, so the token is fresh.
        assertFalse(dao.isAccessTokenExpired(db));
        dao.saveTokenResponse(db, "{\"access_token\":\"old\",\"expires_in\":-1}");
        // The token is stored even when expires_in is negative; the expiry is then forced into the
        // past directly on the expiredAccessToken column.
        assertEquals("old", dao.getAccessToken(db));
        db.execSQL("UPDATE device SET expiredAccessToken = ?", new Object[]{System.currentTimeMillis() - 1000});
        assertTrue(dao.isAccessTokenExpired(db));
        // Clearing the login state drops the token itself, not only its expiry.
        dao.clearLoginState(db);
        assertNull(dao.getAccessToken(db));
    }

    @Test
    public void smallDeviceValuesRoundTrip() {
        DeviceDao dao = DeviceDao.INSTANCE;
        dao.setPhoneAndCountry(db, "5550100", "US");
        assertArrayEquals(new String[]{"5550100", "US"}, dao.getPhoneNumberAndCountry(db));
        dao.setUserName(db, "driver1");
        assertEquals("driver1", dao.getUserName(db));
        dao.setTokenMapProvider(db, "map-token");
        assertEquals("map-token", dao.getTokenMapProvider(db));
        dao.setDispatchUrl(db, "http://127.0.0.1:3000");
        assertEquals("http://127.0.0.1:3000", dao.getDispatchUrl(db));
        dao.saveCardId(db, "card-1");
        assertEquals("card-1", dao.getCardId(db));
        dao.clearCardId(db);
        assertNull(dao.getCardId(db));
        dao.setGuideNum(db, 7);
        assertEquals(7, dao.getGuideNum(db));
        dao.setQueueIndex(db, 3);
        assertEquals(3, dao.getQueueIndex(db));
        dao.setNotifyMarket(db, true);
        dao.setAutoRegister(db, true);
        dao.setProviderSetting(db, true);
        assertTrue(dao.isNotifyMarket(db) && dao.isAutoRegister(db) && dao.isProviderSetting(db));
        dao.setSosNumber(db, "911");
        assertEquals("911", dao.getSosNumber(db));
        dao.markReminded(db);
        assertTrue(dao.isReminded(db));
    }

    @Test
    public void driverRoundTrip() {
        DriverDao dao = DriverDao.INSTANCE;
        // No driver row yet: no info and not registered.
        assertNull(dao.getDriverInfo(db));
        assertFalse(dao.isDriverRegistered(db));
        Balance2 info = new Balance2();
        info.setUserId("u1");
        info.setFleetId("demo");
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setEmail("ann@example.com");
        info.setPhone("+15550100");
        info.setPhoneFormat(new Balance2.PhoneFormat("5550100", "US"));
        info.setImei("dev-1");
        info.setDeviceToken("push-1");
        info.setToken("tok");
        info.setRating(4);
        dao.saveDriverInfo(db, info);

        assertEquals(info, dao.getDriverInfo(db));
        assertTrue(dao.isDriverRegistered(db));
        // Saving a driver that has a token marks the driver online.
        assertTrue(dao.isDriverOnline(db));
        assertEquals("u1", dao.getDriverId(db));
        assertEquals("u1", dao.getDriverIdentifier(db));
        assertEquals("Ann Lee", dao.getDriverName(db));
        assertEquals("+15550100", dao.getDriverPhone(db));
        assertEquals(40, dao.getDriverRating(db)); // the rating times ten (stars over 10 times)
        assertEquals("demo", dao.getDriverFields(db).get("fleetId"));

        // A null argument leaves its field as it was, so the phone survives; the full name "Ann
        // Marie" is split at the space into first name "Ann" and last name "Marie".
        dao.updateProfile(db, null, "Ann Marie", null, "new@example.com", "http://a/1.png", null);
        Balance2 updated = dao.getDriverInfo(db);
        assertEquals("Ann", updated.getFirstName());
        assertEquals("Marie", updated.getLastName());
        assertEquals("new@example.com", updated.getEmail());
        assertEquals("http://a/1.png", dao.getDriverAvatar(db));
        assertEquals("+15550100", updated.getPhone());

        // resetDriver keeps the row but clears the token and goes offline; clearDriverInfo then
        // removes the row, so the read gives null.
        dao.resetDriver(db);
        assertFalse(dao.isDriverOnline(db));
        assertNull(dao.getDriverInfo(db).getToken());
        dao.clearDriverInfo(db);
        assertNull(dao.getDriverInfo(db));
    }

    @Test
    public void currenciesRoundTrip() {
        DriverDao dao = DriverDao.INSTANCE;
        // No currencies saved yet gives null rather than an empty list.
        assertNull(dao.getCurrencyList(db));
        List<Currency> list = new ArrayList<>();
        list.add(new Currency("USD", "$"));
        list.add(new Currency("VND", "d"));
        dao.saveCurrencies(db, list);
        assertEquals(list, dao.getCurrencyList(db));
        // The current currency is stored apart from the list and read back as an equal object.
        dao.saveCurrency(db, new Currency("USD", "$"));
        assertEquals(new Currency("USD", "$"), dao.getCurrency(db));
        DriverDetails details = new DriverDetails();
        details.setDrvId("D-1");
        details.setBankName("Bank");
        dao.saveDriverSettings(db, details);
        assertEquals(details, dao.getDriverSettings(db));
    }

    @Test
    public void theDriverSavedAgainStaysReadableMeanwhile() throws Exception {
        DriverDao dao = DriverDao.INSTANCE;
        Balance2 info = new Balance2();
        info.setUserId("u1");
        info.setCurrencyISO("USD");
        dao.saveDriverInfo(db, info);
        Thread login = new Thread(() -> { // a sign-in's reply saved while a screen reads the currency
            // 300 saves of the same driver while the test thread keeps reading its currency.
            for (int i = 0; i < 300; i++) dao.saveDriverInfo(db, info);
        });
        login.start();
        int missing = 0;
        while (login.isAlive()) if (dao.getCurrency(db) == null) missing++;
        login.join();
        assertEquals(0, missing);
    }
}
