package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import backend.Backend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Location service, push and inbox jobs (issue 10) from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends AgainstBackend {
    @Test
    public void aNewFixIsSentToTheServerAsTheDriversPlace() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(40.7484);
        moved.setLongitude(-73.9857);
        moved.setAccuracy(5);
        moved.setTime(System.currentTimeMillis());
        Shadows.shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(moved);
        assertTrue(host.waitFor(() -> Math.abs(backend.driver(Backend.DEMO_DRIVER_ID).lat - 40.7484) < 1e-6, 15000));
        assertEquals(-73.9857, backend.driver(Backend.DEMO_DRIVER_ID).lng, 1e-6);
    }
}
