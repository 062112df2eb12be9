/*
 * Robolectric tests drive the driver app's report screens from sign-in against a scripted backend,
 * then assert on views, toasts, dialogs and the requests and mails the backend recorded. Most
 * tests call openReport first, which rewrites the demo completed trip's time before startSignedIn
 * so the app loads it, then opens the report tab. Booking-report tests add their own trips with
 * ownTrip, open the filter with openBookingFilter and press View through viewBookingReport. The
 * After hook removes those trips from the backend state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity;
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity;
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity;
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity;
import com.woma.driver.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Report tab jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends AgainstBackend {
    /**
     * Set by openReport so tests can derive expected figures from the same booking the backend
     * serves.
     */
    private backend.State.Booking completed;

    /** Signed in, the demo driver's completed trip finished {@code minutesAgo} ago, the report tab open. */
    private void openReport(int minutesAgo) throws Exception {
        completed = backend.booking(Backend.DEMO_BOOK_COMPLETED);
        // The pattern writes a literal Z, so the zone must be set to UTC or a local time would be
        // sent labelled as UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long literal makes the product a long, so 2 * 24 * 60 minutes gives 172,800,000 ms
        // without int overflow.
        completed.time.put("completed", iso.format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L)));
        // The completion time is rewritten before sign-in so the app's first report load already
        // sees it.
        host.startSignedIn(backend);
        host.settle(500);
        host.tab(2);
    }

    /**
     * Looks the id up in whichever activity host.current holds now, and fails with a
     * ClassCastException if that view is not a TextView.
     */
    private String text(int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    @Test
    public void reportHomeShowsTheWeeksTotalsAndADayBarEach() throws Exception {
        openReport(0);
        // The test fails unless waitFor reports the condition met within 5000 ms.
        assertTrue(host.waitFor(() -> text(R.id.tvReportRides).equals(host.app.getString(R.string.report_home_rides, "1")), 5000));
        // Total less a tenth of it rounded to cents: for 31.75, 317.5 rounds to 318, giving 3.18
        // off and 28.57 net, matching the earnings screen below.
        double net = completed.total - Math.round(completed.total * 10) / 100.0;
        assertEquals(String.format(Locale.US, "%.2f USD", net), text(R.id.tvReportTotal));
        // One bar per day of the week, whatever day the trip fell on.
        assertEquals(7, ((android.widget.LinearLayout) host.current.findViewById(R.id.llReportBars)).getChildCount());
    }

    @Test
    public void earningsDetailShowsThePeriodsFigures() throws Exception {
        openReport(0);
        // Clicking is delayed until the button is enabled, so the click is not sent to a disabled
        // button.
        assertTrue(host.waitFor(() -> host.current.findViewById(R.id.btnReportEarnings).isEnabled(), 5000));
        host.click(R.id.btnReportEarnings);
        assertEquals(EarningActivity.class, host.follow(3000).getClass());
        host.settle(500);
        assertEquals("$31.75", text(R.id.tvGross));
        assertEquals("$28.57", text(R.id.tvNetEarning));
        assertEquals("1", text(R.id.tvRides));
        shadowOf(host.current).clickMenuItem(R.id.actionInfo); // what each figure is
        assertTrue(host.waitFor(() -> !AppHost.dialogText().isEmpty(), 3000));
        // The list of dialog texts serves as the failure message, so a failing run shows what the
        // info dialog said.
        assertTrue(AppHost.dialogText().toString(), AppHost.dialogText().stream().noneMatch(t -> t.contains("description")));
    }

    @Test
    public void bookingReportListsTodaysTicketsWithTheirTotals() throws Exception {
        openReport(0);
        host.click(R.id.btnReportBookings);
        assertEquals(ReportBookingDetailActivity.class, host.follow(3000).getClass());
        host.click(R.id.btnView);
        assertEquals(ReportFareDetailActivity.class, host.follow(3000).getClass());
        ListView list = host.current.findViewById(R.id.lvAllReport);
        assertTrue(host.waitFor(() -> list.getAdapter() != null, 5000));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Backend.DEMO_BOOK_COMPLETED, ((Booking) list.getAdapter().getItem(0)).getBookId());
        // The first recorded request, made with the default filter, must carry paymentType 0.
        assertEquals(0, ((com.google.gson.JsonObject) backend.received("/api/v1/report/list-tickets-by-driver").get(0).data)
                .get("paymentType").getAsInt());
    }

    @Test
    public void bookingReportOfADayWithoutTripsSaysSo() throws Exception {
        // Two days back puts the only demo trip outside today's default range.
        openReport(2 * 24 * 60);
        host.click(R.id.btnReportBookings);
        host.follow(3000);
        host.click(R.id.btnView);
        host.follow(3000);
        assertTrue(host.waitFor(() -> host.current.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE, 5000));
        // The list container is hidden while the empty-state text is shown.
        assertEquals(View.GONE, host.current.findViewById(R.id.swipe_refresh_list).getVisibility());
        assertEquals(host.app.getString(R.string.no_trip_was_found), text(R.id.tvNoData));
    }

    @Test
    public void settlementHistoryListsThePaidSettlementsAndTheirSum() throws Exception {
        openReport(0);
        host.click(R.id.btnReportSettlement);
        assertEquals(ReportSettlementActivity.class, host.follow(3000).getClass());
        ListView list = host.current.findViewById(R.id.lvAllReport);
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        assertEquals("$212.40", text(R.id.tvTotalBottom));
        // Only the text's value is checked here, not whether it is visible.
        assertEquals(host.app.getString(R.string.no_settlement_was_found), text(R.id.tvNoResult)); // shown without settlements
    }

    @Test
    public void theAppsEventLogIsUploadedOnTheNextScreensResume() throws Exception {
        // Counting beforehand lets index before pick out the first entry this test caused.
        int before = backend.state().appLogs.size();
        openReport(0); // signed in, the location service logging the GPS fixes it tracks
        assertTrue(host.waitFor(() -> host.current.findViewById(R.id.btnReportEarnings).isEnabled(), 5000));
        host.click(R.id.btnReportEarnings);
        host.follow(3000);
        // A longer wait than elsewhere, since the upload follows the resume of the opened screen.
        assertTrue(host.waitFor(() -> backend.state().appLogs.size() > before, 10000));
        String entry = backend.state().appLogs.get(before).toString();
        assertTrue(entry, entry.contains("\"platform\":\"android\"") && entry.contains("\"event\""));
    }

    /**
     * Ids of trips added by ownTrip, removed from the backend's bookings after each test.
     */
    private final java.util.List<String> ownTrips = new java.util.ArrayList<>();

    /** A trip of the demo driver's own, completed now, paid as the stand-in's {@code paymentType} (1 cash, 2 card); removed after the test. */
    private backend.State.Booking ownTrip(int paymentType, double total) {
        // The route is fixed; the fields below overwrite what createBooking set so the trip
        // belongs to the demo driver and counts as completed now.
        backend.State.Booking b = backend.createBooking("Hudson Yards, New York", 40.7538, -74.0020, "Chelsea Market, New York",
                40.7424, -74.0061, total);
        b.driverUserId = Backend.DEMO_DRIVER_ID;
        b.status = "completed";
        b.total = total;
        b.paymentType = paymentType;
        b.time.put("completed", Backend.inMinutes(0));
        ownTrips.add(b.bookId);
        return b;
    }

    @org.junit.After
    public void removeOwnTrips() {
        // Each recorded id is passed to the bookings collection's remove.
        ownTrips.forEach(backend.state().bookings::remove);
    }

    /** Signed in, the demo trip two days back, the booking report's filter open (today, every payment). */
    private void openBookingFilter() throws Exception {
        // With the demo trip two days back, only the trips added by ownTrip fall in today's range.
        openReport(2 * 24 * 60);
        host.click(R.id.btnReportBookings);
        assertEquals(ReportBookingDetailActivity.class, host.follow(3000).getClass());
    }

    /** The filter's View: the booking report's list, once it has rows. */
    private ListView viewBookingReport() throws Exception {
        host.click(R.id.btnView);
        assertEquals(ReportFareDetailActivity.class, host.follow(3000).getClass());
        ListView list = host.current.findViewById(R.id.lvAllReport);
        assertTrue(host.waitFor(() -> list.getAdapter() != null, 5000));
        return list;
    }

    @Test
    public void bookingReportOnA12HourDeviceAsksForTheDayInWholeMinutes() throws Exception {
        // Switching the system setting to 12-hour before sign-in makes the filter's date fields
        // show AM/PM times.
        android.provider.Settings.System.putString(host.app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
        ownTrip(1, 12.0);
        openBookingFilter();
        // The From field starts at midnight, shown as 12:00 AM.
        assertTrue(text(R.id.tvFromDate), text(R.id.tvFromDate).endsWith(" 12:00 AM"));
        host.click(R.id.tvToDate); // the picker opens at the field's time, and Set keeps it
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        viewBookingReport();
        java.util.List<backend.State.Received> asked = backend.received("/api/v1/report/list-tickets-by-driver");
        // The last recorded request is the one made by this View, so earlier loads do not affect
        // the check.
        String to = ((com.google.gson.JsonObject) asked.get(asked.size() - 1).data).get("toDate").getAsString();
        // The day's end must be sent with whole minutes, seconds zero.
        assertTrue(to, to.endsWith(" 23:59:00"));
    }

    @Test
    public void bookingReportOfCashTripsListsTheCashTrips() throws Exception {
        backend.State.Booking cash = ownTrip(1, 22.0);
        ownTrip(2, 17.0);
        openBookingFilter();
        host.click(R.id.tvPaymentType);
        // The payment list is a RecyclerView in a dialog; the row is picked by index.
        host.clickRow(host.dialogView(R.id.rvCurrency, 3000), 2); // Cash
        ListView list = viewBookingReport();
        // The card trip of 17.0 is left out, so only the cash trip remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(cash.bookId, ((Booking) list.getAdapter().getItem(0)).getBookId());
    }

    @Test
    public void bookingReportShowsEveryTotal() throws Exception {
        ownTrip(1, 22.0);
        ownTrip(2, 17.5);
        openBookingFilter();
        viewBookingReport();
        // Both payment types count: 22.00 plus 17.50 gives $39.50.
        assertTrue(host.waitFor(() -> "$39.50".equals(text(R.id.tvTotalGrossEarning)), 5000));
        // Trips from ownTrip set no booking fee, so the fee total stays zero.
        assertEquals("$0.00", text(R.id.tvTotalBookingFee));
    }

    @Test
    public void bookingReportIsMailedToTheTypedAddress() throws Exception {
        ownTrip(1, 22.0);
        openBookingFilter();
        viewBookingReport();
        // Lets the screen settle before its menu item is clicked.
        host.settle(500);
        shadowOf(host.current).clickMenuItem(R.id.actionMail);
        android.widget.EditText mail = host.dialogView(R.id.edtMail, 3000);
        mail.setText("books@fleet.example");
        host.clickInDialog(R.id.btnSend);
        // The expected toast is built from the same string resource with the typed address filled
        // in.
        String sent = host.app.getString(R.string.send_report_ok, "books@fleet.example");
        assertTrue(host.waitFor(() -> sent.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 5000));
        // The backend must have recorded a mail carrying a fromDate and the typed address as
        // email.
        assertTrue(host.waitFor(() -> backend.state().mails.stream().anyMatch(m -> m.has("fromDate")
                && "books@fleet.example".equals(m.get("email").getAsString())), 5000));
    }
}
