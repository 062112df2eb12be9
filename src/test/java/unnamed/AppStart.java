package unnamed;

import android.widget.CheckBox;
import android.widget.EditText;
import backend.Backend;
import com.ralvalix.driver.ui.launcher.LauncherActivity;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in backend on the ports of the {@code server.json} entry, then the app from
 * LauncherActivity under Robolectric, printing each screen it reaches with its visible text. With
 * {@code -Dstart.fleet=<code>} it types that fleet code; with {@code -Dstart.phone=<number>} also that phone and the
 * code the stand-in sends. Not part of the test run (the pom leaves it out); run it with {@code -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("backend.socketPort", 18080),
                Integer.getInteger("backend.httpPort", 18081));
        try {
            AppHost host = new AppHost();
            host.launch(LauncherActivity.class);
            System.out.println("[app] " + host.describe());
            host.follow(10000);
            System.out.println("[app] " + host.describe());
            String fleet = System.getProperty("start.fleet");
            if (fleet != null) {
                host.enterFleetCode(fleet);
                System.out.println("[app] " + host.describe());
            }
            String phone = System.getProperty("start.phone");
            if (fleet != null && phone != null) {
                host.signIn(phone, () -> backend.lastOtp(phone));
                System.out.println("[app] " + host.describe());
            }
        } finally {
            backend.stop();
        }
    }
}
