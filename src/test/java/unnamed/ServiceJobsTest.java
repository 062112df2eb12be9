/*
 * Exercises the app's location service from a signed-in start under Robolectric, against the
 * backend that AgainstBackend provides. Each test signs in and lets the app settle. It then feeds
 * a simulated GPS fix, takes the socket or REST side of the backend down, or swaps in a test
 * clock. Finally it checks what the backend recorded, or which notifications the notification
 * manager holds. movedTo is the shared step: it feeds one fix to the shadow LocationManager and
 * returns whether the backend's demo driver reached that place within 15 seconds. Any outage a
 * test causes is lifted in its finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import backend.Backend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Location service, push and inbox jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends AgainstBackend {
    /** The device's GPS reports the driver at {@code lat}, {@code lng}; whether the server then has the driver there. */
    private boolean movedTo(double lat, double lng) throws Exception {
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(lat);
        moved.setLongitude(lng);
        moved.setAccuracy(5);
        moved.setTime(System.currentTimeMillis());
        Shadows.shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(moved);
        // Coordinates are compared within 1e-6 rather than with ==, so rounding of the doubles on
        // their way through does not fail the match; callers assert on the boolean this returns.
        return host.waitFor(() -> Math.abs(backend.driver(Backend.DEMO_DRIVER_ID).lat - lat) < 1e-6
                && Math.abs(backend.driver(Backend.DEMO_DRIVER_ID).lng - lng) < 1e-6, 15000);
    }

    @Test
    public void aNewFixIsSentToTheServerAsTheDriversPlace() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        assertTrue(movedTo(40.7484, -73.9857));
    }

    @Test
    public void aFixWhileTheSocketIsDownIsSentOverHttp() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        backend.socketDown();
        try {
            // The count is taken before the fix, so a larger count afterwards shows that this fix
            // went over HTTP, not an earlier one.
            int before = backend.received("/api/location/f1").size();
            assertTrue(movedTo(40.7411, -73.9897));
            assertTrue(backend.received("/api/location/f1").size() > before);
        } finally {
            // Lifted in finally, so the socket is up again even when an assertion above fails.
            backend.socketBack();
        }
    }

    @Test
    public void theDistanceSummaryIsKeptWhileTheServerIsUnreachableAndSentWhenTheAppReopens() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // A first fix, recorded by the server before the REST side is taken down.
        assertTrue(movedTo(40.7306, -73.9866));
        String path = "/api/v3/tracking/distance_time";
        backend.restDown();
        try {
            host.launch(com.ralvalix.driver.ui.launcher.LauncherActivity.class); // the service's start sends the summary
            host.follow(5000);
            host.settle(2000);
        } finally {
            backend.restBack();
        }
        // Counted only after REST is back, so only what the second launch sends can raise it.
        int before = backend.received(path).size();
        host.launch(com.ralvalix.driver.ui.launcher.LauncherActivity.class);
        host.follow(5000);
        // The summary kept from the failed first send must reach its path within 5 seconds of the
        // second launch.
        assertTrue(host.waitFor(() -> backend.received(path).size() > before, 5000));
    }

    /** The notification of the app's notification manager whose text is {@code text}, null without one. */
    private Notification notificationSaying(String text) {
        // String.valueOf turns a notification without text into "null", which then simply fails
        // the match; when several notifications share the text, the first one wins.
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().orElse(null);
    }

    @Test
    public void theServiceRunsInTheForegroundWithItsNoticeThatTheAppUsesTheLocation() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // The expected text is the location-use string formatted with the app's name, both read
        // from resources.
        String using = host.app.getString(com.woma.driver.R.string.app_using_location, host.app.getString(com.woma.driver.R.string.app_name));
        Notification shown = notificationSaying(using);
        assertNotNull(shown);
        // The ongoing flag marks a notification the user cannot swipe away, as a foreground
        // service's notification is.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void inGpsOnlyModeWithoutAFixTheDriverIsAdvisedToChangeTheLocationSetting() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler();
        // Every later call for the RxJava computation scheduler gets this TestScheduler, so timers
        // started after this line fire only when the test advances it; reset in finally restores
        // the default handlers.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            assertTrue(movedTo(40.7527, -73.9772)); // the service's minute check counts from this fix
            LocationManager locations = host.app.getSystemService(LocationManager.class);
            // With the network provider off and neither provider holding a last known location,
            // the device is in GPS-only mode with no fix to give.
            shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
            // Advancing the test clock by exactly one minute is what lets the scheduled check run.
            clock.advanceTimeBy(1, java.util.concurrent.TimeUnit.MINUTES);
            // The main looper is then run 31 seconds ahead, so work the check posts with a delay
            // up to that long also runs before the notification is looked up.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
            Notification advice = notificationSaying(host.app.getString(com.woma.driver.R.string.update_setting_location));
            assertNotNull(advice);
            // The advice's content intent must open the location advice screen; the shadow exposes
            // the intent the PendingIntent was built from.
            assertEquals(com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity.class.getName(),
                    shadowOf(advice.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }
}
