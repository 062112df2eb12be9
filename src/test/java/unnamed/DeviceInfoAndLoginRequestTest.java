/*
 * Checks device facts gathered into AppDeviceInfo, the JSON login requests that Balance2 builds
 * for a phone or a username, the parsing of one comma-separated country line, and ReportDatabase,
 * which stores, reshapes and deletes reports. The tests share only the application context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.gms.common.GoogleApiAvailability;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device facts, the login request built from a driver, country lines and the report store. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoAndLoginRequestTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void deviceInfoKeepsLocaleAndModelInTheirOwnFields() {
        // the Play services check reads this manifest entry (a declaration the app's manifest carries)
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The application may carry no metadata bundle yet, so one is made before the version
        // entry is added.
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.google.android.gms.version",
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // A set device id gives a known value that the locale must not equal.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        AppDeviceInfo.INSTANCE.collectDeviceInfo(context);
        assertEquals(Locale.getDefault().toString(), AppDeviceInfo.INSTANCE.getLocale());
        // Checks that the locale field does not hold the device id.
        assertNotEquals(DeviceUtil.INSTANCE.getDeviceId(context), AppDeviceInfo.INSTANCE.getLocale());
        assertEquals(Build.MODEL, AppDeviceInfo.INSTANCE.getModel());
    }

    @Test
    public void phoneLoginRequest() throws Exception {
        // Empty username and password arguments leave both keys out, so only the phone object
        // identifies the driver.
        JSONObject json = Balance2.buildRequest(context, false, "5550100", "US", "", "", "demo", "push", "dev");
        assertEquals("demo", json.getString("fleetId"));
        assertEquals("driver", json.getString("appType"));
        assertEquals("push", json.getString("regId"));
        assertEquals("dev", json.getString("ime"));
        assertEquals("5550100", json.getJSONObject("phone").getString("number"));
        assertEquals("US", json.getJSONObject("phone").getString("country"));
        assertFalse(json.has("username"));
        assertFalse(json.has("password"));
    }

    @Test
    public void userNameLoginRequestFromTheStoredDriver() throws Exception {
        Balance2 driver = new Balance2();
        driver.setFleetId("demo");
        driver.setUserName("ann");
        driver.setPassword("secret");
        driver.setImei("dev");
        driver.setDeviceToken("push");
        // With true, the request uses the stored username and password and leaves out the phone
        // object.
        JSONObject json = driver.getUserLogin(true, context);
        assertEquals("ann", json.getString("username"));
        assertEquals("secret", json.getString("password"));
        assertFalse(json.has("phone"));
        assertEquals("push", json.getString("regId"));
    }

    @Test
    public void countryLine() {
        // The line is name, ISO code, dialing code and priority; 84 also gives "+84", and 5 is
        // stored as mNum.
        Country c = new Country("Viet Nam,VN,84,2", 5);
        assertEquals("Viet Nam", c.mName);
        assertEquals("VN", c.mCountryISO);
        assertEquals(84, c.mCountryCode);
        assertEquals("+84", c.mCountryCodeStr);
        assertEquals(2, c.mPriority);
        assertEquals(5, c.mNum);
        assertEquals(0, c.getResId(context));
    }

    @Test
    public void reportStoreSavesLoadsAndDeletes() {
        ReportDatabase reports = new ReportDatabase(context);
        assertNull(reports.loadReports());
        // The stored log has its bookId lifted from body into info, with body kept alongside.
        reports.saveLog("{\"info\":{\"body\":{\"bookId\":\"B1\"},\"response\":{\"code\":3}}}");
        HashMap<String, JsonElement> loaded = reports.loadReports();
        assertEquals(1, loaded.size());
        JsonElement report = loaded.values().iterator().next();
        // getAsString returns "\"B1\"", quotes included, so the lifted value is stored as the JSON
        // text of the string.
        assertEquals("\"B1\"", report.getAsJsonObject().getAsJsonObject("info").get("bookId").getAsString());
        assertTrue(report.getAsJsonObject().getAsJsonObject("info").has("body"));
        // Deleting exactly the loaded entries leaves none, so loading again gives null.
        reports.deleteReports(loaded);
        assertNull(reports.loadReports());
    }

    @Test
    public void reportModeFourDropsPayloads() {
        // The report mode lives in a shared singleton, so it is set back to 0 in finally for later
        // tests.
        ReportSettings.getInstance().setReportMode(4);
        try {
            ReportDatabase reports = new ReportDatabase(context);
            JsonElement out = reports.sanitizeReport(JsonParser.parseString(
                    "{\"info\":{\"body\":{\"tripId\":\"T\"},\"response\":{}}}").getAsJsonObject());
            // In mode 4 the body is dropped, but its tripId is still lifted into info first.
            assertFalse(out.getAsJsonObject().getAsJsonObject("info").has("body"));
            assertEquals("\"T\"", out.getAsJsonObject().getAsJsonObject("info").get("tripId").getAsString());
        } finally {
            ReportSettings.getInstance().setReportMode(0);
        }
    }
}
