package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import backend.Backend;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The active job and reservation flow (issue 8) from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class ActiveJobTest extends AgainstBackend {
    @Test
    public void anOperatorCompletionAfterDropOffShowsThePaymentSummaryAndDoneGoesBackToMain() throws Exception {
        host.inAcceptedJob(backend, offer -> {
            mainButton(offer, false, "arrived");
            mainButton(offer, true, "engaged");
            mainButton(offer, true, "droppedOff");
            host.settle(500);
            assertTrue(backend.completeByOperator(offer.bookId));
            assertEquals(BooksActivity.class, host.follow(5000).getClass());
            TextView total = host.current.findViewById(R.id.tvTotal);
            assertTrue(host.waitFor(() -> total != null && "#".concat(offer.bookId)
                    .equals(((TextView) host.current.findViewById(R.id.tvBookId)).getText().toString()), 5000));
            assertEquals(CurrencyFormatter.INSTANCE.format(offer.currencyISO, 18.5), total.getText().toString());
            assertTrue(shown(host.app.getString(R.string.book_completed_by_cc)));
            host.click(R.id.tvDone);
            assertEquals(MainActivity.class, host.follow(5000).getClass());
        });
    }

    @Test
    public void cancellingTheJobAfterConfirmingGoesBackToMain() throws Exception {
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.btn_cancel);
            assertTrue(AppHost.dialogText().contains(host.app.getString(R.string.confirm_cancel_booking)));
            host.clickInDialog(R.id.btnYes);
            assertTrue(host.waitFor(() -> "canceled".equals(backend.booking(job.bookId).status), 5000));
            assertEquals("driver", backend.booking(job.bookId).canceller);
            assertEquals(1, backend.received("driver_cancel").size());
            assertEquals(MainActivity.class, host.follow(5000).getClass());
        });
    }

    /** A tap on the job's main button (confirmed when {@code confirm}); the booking reaches {@code status}. */
    private void mainButton(backend.State.Booking job, boolean confirm, String status) throws Exception {
        host.click(R.id.btn_arrived);
        if (confirm) host.clickInDialog(R.id.btnYes);
        assertTrue(host.waitFor(() -> status.equals(backend.booking(job.bookId).status), 5000));
    }

    /** A dialog with {@code text} was shown (a later toast may have closed it). */
    private static boolean shown(String text) {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> AppHost.visibleText(d.getWindow().getDecorView()).contains(text));
    }
}
