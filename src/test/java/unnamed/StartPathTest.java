/*
 * Walks a run with nothing stored from the launcher to the main screen, asserting which activity
 * each step lands on. The steps are the fleet code, then the sign-in by phone, with the one-time
 * code read back from the backend for the demo phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.ralvalix.driver.ui.fleetinfo.FleetActivity;
import com.ralvalix.driver.ui.launcher.LauncherActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.signin.SignInActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: with nothing stored, launcher, fleet code, sign-in by phone and code, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest extends AgainstBackend {
    @Test
    public void launcherToMain() throws Exception {
        host.launch(LauncherActivity.class);
        assertEquals(FleetActivity.class, host.follow(5000).getClass());
        assertEquals(SignInActivity.class, host.enterFleetCode(Backend.DEMO_FLEET_ID).getClass());
        assertEquals(MainActivity.class, host.signIn(Backend.DEMO_PHONE, () -> backend.lastOtp(Backend.DEMO_PHONE)).getClass());
        // The sign-in sent at least two requests on the login path.
        assertTrue(backend.received("login").size() >= 2);
    }
}
