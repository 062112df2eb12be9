package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The phone field formatting and the progress indicator that the start screens use. */
@RunWith(RobolectricTestRunner.class)
public class StartHelpersTest {

    @Test
    public void phoneNumberIsFormattedForTheChosenCountryAndReported() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger changes = new AtomicInteger();
        PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(() -> {
            changes.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        watcher.setCountryCode("+1");
        EditText phone = new EditText(activity);
        phone.addTextChangedListener(watcher);

        phone.setText("2125550100");

        assertEquals("(212) 555-0100", phone.getText().toString());
        assertEquals(1, changes.get());

    }

    @Test
    public void dismissProgressClosesTheProgressShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        DialogFactoryKt.showProgress(activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        DialogFactoryKt.dismissProgress();
        assertFalse(shown.isShowing());
    }
}
