/*
 * Drives the signed-in app under Robolectric against the test backend that AgainstBackend
 * provides, through host: trip history and receipts, delivery orders opened from the marketplace
 * and from my trips, deliveries assigned by push, and the steps of a delivery job. Each test
 * changes the shared backend state (bookings, statuses, services, flags), then checks what the
 * screens show and what the backend received or recorded. Several tests undo their changes in
 * finally blocks, by canceling or removing bookings or resetting flags, so that later tests see
 * the demo data again. The helpers sign in and open the screen that the rest of a test works on,
 * so each test calls one of them before it touches any view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import backend.Backend;
import com.ralvalix.driver.ui.delivery.DeliveryActivity;
import com.ralvalix.driver.ui.history.HistoryActivity;
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Delivery orders, their steps, receipts and trip history from the program's start, the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest extends AgainstBackend {
    /**
     * The endpoint the trip history calls; tests count the requests it receives to tell a first
     * load from a refresh.
     */
    private static final String HISTORY = "/api/v1/report/list-tickets-by-driver-and-status";

    /** Signed in, the report tab's trip history open on its rides tab; returns the rides list once it has rows. */
    private ListView openHistory() throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        // Tab index 2 is the report tab, which holds the history button.
        host.tab(2);
        host.pass(1000);
        host.click(R.id.btnReportHistory);
        assertEquals(HistoryActivity.class, host.follow(3000).getClass());
        ListView rides = host.current.findViewById(R.id.lvReceipt);
        // The adapter is set and filled only after the history request answers, so the test polls
        // for up to five seconds rather than reading the list at once.
        assertTrue(host.waitFor(() -> rides.getAdapter() != null && rides.getAdapter().getCount() > 0, 5000));
        return rides;
    }

    @Test
    public void tripHistoryListsTheFinishedRidesAndRefreshes() throws Exception {
        ListView rides = openHistory();
        // The demo data holds exactly one finished ride, so a refresh that appended rows instead
        // of replacing them would show 2 here.
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(Backend.DEMO_BOOK_COMPLETED, ((Booking) rides.getAdapter().getItem(0)).getBookId());
        java.util.List<backend.State.Received> asked = backend.received(HISTORY);
        // The last history request must ask for the transport type, which is what the rides tab
        // lists.
        assertEquals("transport", asked.get(asked.size() - 1).data.getAsJsonObject().get("type").getAsString());
        host.pullToRefresh(R.id.swipe_refresh_list);
        // The pull must send exactly one more history request than the count taken before it.
        assertTrue(host.waitFor(() -> backend.received(HISTORY).size() == asked.size() + 1, 5000));
        host.settle(500);
        assertEquals(1, rides.getAdapter().getCount());
    }

    @Test
    public void receiptDetailMailsTheReceiptToAValidAddressOnly() throws Exception {
        ListView rides = openHistory();
        host.pass(1000);
        // The click passes a freshly built view for row 0, so the item listener runs without the
        // list being laid out.
        rides.performItemClick(rides.getAdapter().getView(0, null, rides), 0, 0);
        assertEquals(ReceiptDetailActivity.class, host.follow(3000).getClass());
        host.settle(500);
        assertTrue(host.describe(), AppHost.visibleText(host.current.getWindow().getDecorView()).contains("$31.75"));
        // The visible tip row shows that the tip line is laid out and counted in the total checked
        // above.
        assertTrue(host.current.findViewById(R.id.tvTipValue).isShown()); // the tip row, which the total includes
        host.click(R.id.actionMail); // the screen's toolbar item
        EditText mail = host.dialogView(R.id.edtMail, 3000);
        Button send = host.dialogView(R.id.btnSend, 3000);
        // With the address field still empty, send stays disabled.
        assertFalse(send.isEnabled());
        mail.setText("driver@");
        // A partial address such as "driver@" keeps send disabled; only the full address on the
        // next step enables it.
        assertFalse(send.isEnabled());
        mail.setText("driver@example.com");
        assertTrue(send.isEnabled());
        host.clickInDialog(R.id.btnSend);
        // The success toast is formatted with the address that was sent to, so the match also
        // checks which address was used.
        assertTrue(host.waitFor(() -> host.app.getString(R.string.send_receipt_ok, "driver@example.com")
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(Backend.DEMO_BOOK_COMPLETED,
                backend.received("sendMailApp").get(0).data.getAsJsonObject().get("bookId").getAsString());
    }

    @Test
    public void aReceiptListsTheTripsAdditionalServices() throws Exception {
        // The completed demo booking is shared by every history test, so the added service is
        // removed in finally.
        backend.State.Booking done = backend.booking(Backend.DEMO_BOOK_COMPLETED);
        done.services.put("Child seat", 5.0);
        try {
            ListView rides = openHistory();
            host.pass(1000);
            rides.performItemClick(rides.getAdapter().getView(0, null, rides), 0, 0);
            assertEquals(ReceiptDetailActivity.class, host.follow(3000).getClass());
            host.settle(500);
            host.click(R.id.imvAdditionalServices);
            ListView services = host.dialogView(R.id.lvAddiFees, 3000);
            // Each service row shows its name and its price with two decimals: the 5.0 stored
            // above is shown as "$5.00".
            assertEquals(java.util.Arrays.asList("Child seat", "$5.00"), AppHost.visibleText(services.getAdapter().getView(0, null, services)));
        } finally {
            done.services.clear();
        }
    }

    /** An open delivery of the demo fleet in three hours, from Bryant Park to two recipients. */
    private static backend.State.Booking openDelivery() {
        // Pickup address and coordinates, 3 * 60 = 180 minutes ahead, then one array per recipient
        // holding name, address, latitude and longitude.
        return backend.createDelivery("Bryant Park, New York", 40.7536, -73.9832, 3 * 60, 12.0,
                new Object[] {"Rita Recipient", "Union Square, New York", 40.7359, -73.9911},
                new Object[] {"Sam Second", "Chelsea Market, New York", 40.7424, -74.0061});
    }

    /** Signed in, the marketplace's row of {@code order} tapped: its delivery order screen open. */
    private void openFromMarketplace(backend.State.Booking order) throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        ((com.google.android.material.tabs.TabLayout) host.current.findViewById(R.id.tabLayout)).getTabAt(1).select();
        host.pass(1000);
        // The marketplace filters by day, so the matching radio button is chosen from the pickup
        // date in the device's zone: a pickup due at 01:30 local time falls on the next date and
        // needs the tomorrow filter.
        boolean today = java.time.Instant.parse(order.pickUpTime).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                .equals(java.time.LocalDate.now()); // after 21:00 three hours ahead is tomorrow
        host.click(today ? R.id.rdbToday : R.id.rdbTomorrow);
        androidx.recyclerview.widget.RecyclerView list = host.current.findViewById(R.id.lvMarket);
        // rowOf gives -1 until the order's row is bound, so the wait ends once the row exists.
        assertTrue(host.waitFor(() -> AppHost.rowOf(list, order.bookId) >= 0, 5000));
        host.clickRow(list, AppHost.rowOf(list, order.bookId));
        assertEquals(DeliveryActivity.class, host.follow(3000).getClass());
    }

    @Test
    public void deliveryOrderFromTheMarketplaceShowsItsPartiesAndPromoAndIsAccepted() throws Exception {
        backend.State.Booking order = openDelivery();
        // With a promo code set, the order screen must show the promo label checked below.
        order.promoCode = "SHIP5OFF";
        openFromMarketplace(order);
        host.settle(500);
        java.util.List<String> shown = AppHost.visibleText(host.current.getWindow().getDecorView());
        assertTrue(host.describe(), shown.containsAll(java.util.Arrays.asList("Pat Passenger", "Rita Recipient", "Sam Second",
                host.app.getString(R.string.promo))));
        try {
            host.click(R.id.btn_accept);
            // Accepting assigns the order to the demo driver and moves it to confirmed on the
            // backend.
            assertTrue(host.waitFor(() -> "confirmed".equals(order.status), 5000));
            assertEquals(Backend.DEMO_DRIVER_ID, order.driverUserId);
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(host.app.getString(R.string.accept_order_ok)), 3000));
        } finally {
            // Canceling here keeps the order out of the marketplace and out of my trips for later
            // tests, even when an assertion failed.
            backend.cancelByPassenger(order.bookId);
        }
    }

    @Test
    public void acceptedDeliveryStartsFromMyTripsIntoTheActiveJob() throws Exception {
        backend.State.Booking order = openDelivery();
        // Setting the driver and confirmed status directly puts the order in my trips as already
        // accepted, without going through the marketplace.
        order.driverUserId = Backend.DEMO_DRIVER_ID;
        order.status = "confirmed";
        try {
            int row = host.myTripsRowOf(backend, order.bookId);
            host.clickRow(host.current.findViewById(R.id.rvMyTrips), row);
            assertEquals(DeliveryActivity.class, host.follow(3000).getClass());
            host.settle(500);
            // For an accepted order the accept button is relabeled to start the job.
            assertEquals(host.app.getString(R.string.start_job), ((Button) host.current.findViewById(R.id.btn_accept)).getText().toString());
            host.tapAndConfirm(R.id.btn_accept);
            assertEquals(com.ralvalix.driver.ui.bookings.BooksActivity.class, host.follow(5000).getClass());
            // Starting the job moves the order from confirmed to booked and opens the bookings
            // screen.
            assertEquals("booked", order.status);
        } finally {
            backend.cancelByPassenger(order.bookId);
        }
    }

    @Test
    public void acceptingADeliveryThatOverlapsOrWasCanceledShowsWhy() throws Exception {
        backend.State.Booking order = openDelivery();
        openFromMarketplace(order);
        // A second order at the same pickup time, assigned to this driver, makes the first one
        // overlap.
        backend.State.Booking other = openDelivery(); // the driver's own reservation at the same time
        other.driverUserId = Backend.DEMO_DRIVER_ID;
        other.status = "confirmed";
        try {
            host.click(R.id.btn_accept);
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(host.app.getString(R.string.error_order_overlap)), 5000));
            other.driverUserId = null; // no longer the driver's: nothing overlaps
            // With the overlap gone and the order canceled by the passenger, the second accept
            // must fail for that reason instead.
            backend.cancelByPassenger(order.bookId);
            host.click(R.id.btn_accept);
            // The message names the order by its id with a leading "#".
            String canceled = host.app.getString(R.string.error_pax_canceled, "#" + order.bookId);
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(canceled), 5000));
            // A failed accept must leave the order unassigned.
            assertEquals(null, order.driverUserId);
        } finally {
            other.driverUserId = null;
            // Marking the other order canceled takes it out of the driver's trips, since it was
            // never canceled through the backend.
            other.status = "canceled";
            backend.cancelByPassenger(order.bookId);
        }
    }

    @Test
    public void aDeliveryAssignedByPushOpensFromItsNotificationAndReloadsTheOrder() throws Exception {
        backend.State.Booking order = openDelivery();
        host.startSignedIn(backend);
        host.settle(500);
        // With this flag the assignment is sent as a push message, which deliverPushes then hands
        // to the app.
        backend.viaFirebase = true;
        try {
            assertTrue(backend.assignBooking(order.bookId, Backend.DEMO_DRIVER_ID));
            host.deliverPushes(backend);
            android.app.NotificationManager manager = host.app.getSystemService(android.app.NotificationManager.class);
            // Finds the notification whose tap opens the delivery screen; get() throws, failing
            // the test, if none was posted.
            android.content.Intent open = shadowOf(manager).getAllNotifications().stream()
                    .map(n -> shadowOf(n.contentIntent).getSavedIntent())
                    .filter(i -> i.getComponent() != null && DeliveryActivity.class.getName().equals(i.getComponent().getClassName()))
                    .findFirst().get();
            // The request count before opening lets the wait below require a fresh fetch of the
            // order.
            int asked = backend.received("/api/v3/booking/get_info").size();
            host.start(open);
            assertTrue(host.waitFor(() -> backend.received("/api/v3/booking/get_info").size() > asked, 5000));
            host.settle(500);
            assertTrue(host.describe(), AppHost.visibleText(host.current.getWindow().getDecorView()).contains("Rita Recipient"));
        } finally {
            backend.viaFirebase = false;
            backend.cancelByPassenger(order.bookId);
        }
    }

    /** The result the screen of {@code request} gives back to the current screen. */
    private void answer(android.content.Intent request, android.content.Intent result) {
        // Delivers RESULT_OK with the given data to the current screen as if the screen started by
        // request had finished, then runs the work that this posts.
        shadowOf(host.current).receiveResult(request, android.app.Activity.RESULT_OK, result);
        host.idle();
    }

    @Test
    public void deliveryStepsTakeTheGoodsWithAPhotoDeliverWithASignatureAndCompleteTheJob() throws Exception {
        // Granted up front so the photo step starts the camera instead of asking for permission.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.inAcceptedJob(backend, b -> b.delivery = true, job -> {
            // The first tap marks arrival at the pickup; the second opens the dialog asking for a
            // photo of the goods.
            host.click(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "arrived".equals(job.status), 5000));
            host.click(R.id.btn_arrived);
            assertTrue(AppHost.dialogText().contains(host.app.getString(R.string.take_photo_goods)));
            host.clickInDialog(R.id.imvTakePhoto);
            android.content.Intent camera = shadowOf(host.app).getNextStartedActivity();
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera returns no data; the app then starts its cropper, read next.
            answer(camera, null); // the camera wrote the photo; it goes to the cropper
            android.content.Intent crop = shadowOf(host.app).getNextStartedActivity();
            // The cropper hands back the path of the cropped image under the "file" extra, and the
            // app uploads it as the first delivery photo.
            answer(crop, new android.content.Intent().putExtra("file", java.io.File.createTempFile("goods", ".png").getPath()));
            assertTrue(host.waitFor(() -> job.deliveryPhotos.size() == 1, 5000));
            host.click(R.id.btn_arrived);
            // After the goods photo, the next tap moves the job to delivering.
            assertTrue(host.waitFor(() -> "delivering".equals(job.status), 5000));
            host.click(R.id.btn_arrived);
            host.clickInDialog(R.id.imvSignature);
            android.content.Intent sign = shadowOf(host.app).getNextStartedActivity();
            // The signature screen is built from the intent the app started, so it receives the
            // same extras.
            android.app.Activity pad = org.robolectric.Robolectric.buildActivity(com.ralvalix.driver.ui.signature.SignatureActivity.class, sign)
                    .setup().get();
            android.view.View signature = pad.findViewById(R.id.signatureView);
            // A down at (10, 10) and an up at (80, 40), 10 ms apart, draw one stroke, giving the
            // pad a signature to save.
            signature.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            signature.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 80, 40, 0));
            pad.findViewById(R.id.btnSignatureDone).performClick();
            // The pad's own result intent is passed back, so the app reads the saved signature as
            // the pad produced it.
            answer(sign, shadowOf(pad).getResultIntent());
            // The signature is uploaded as the second delivery photo.
            assertTrue(host.waitFor(() -> job.deliveryPhotos.size() == 2, 5000));
            host.click(R.id.btn_arrived); // the only recipient's: delivered, and the job completed
            assertTrue(host.waitFor(() -> "completed".equals(job.status), 5000));
            assertTrue(job.time.containsKey("delivered"));
            // One upload for the goods photo and one for the signature.
            assertEquals(2, backend.received("/api/v3/delivery/upload").size());
            assertEquals(com.ralvalix.driver.ui.main.MainActivity.class, host.follow(5000).getClass());
        });
    }

    @Test
    public void aCashOnPickupDeliveryCollectsTheCashAtThePickup() throws Exception {
        host.inAcceptedJob(backend, b -> { b.delivery = true; b.cashOnPickUp = true; }, job -> {
            host.click(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "arrived".equals(job.status), 5000));
            Button collect = host.current.findViewById(R.id.btn_arrived);
            // After arrival, a cash-on-pickup delivery relabels the step button to collect cash
            // before the goods can leave.
            assertTrue(host.waitFor(() -> host.app.getString(R.string.collect_cash).equals(collect.getText().toString()), 5000));
            host.tapAndConfirm(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "delivering".equals(job.status), 5000));
            // Confirming the collection records a collected time and moves the job to delivering.
            assertTrue(job.time.containsKey("collected"));
        });
    }

    /** A delivery of the demo driver, completed now, to the recipients at {@code drops}. */
    private static backend.State.Booking completedDelivery(Object[]... drops) {
        // Zero minutes ahead: the pickup is due now.
        backend.State.Booking order = backend.createDelivery("Bryant Park, New York", 40.7536, -73.9832, 0, 9.0, drops);
        order.driverUserId = Backend.DEMO_DRIVER_ID;
        order.status = "completed";
        // The pattern ends in a literal 'Z', so the formatter is set to UTC to make the text a
        // true UTC time.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        order.time.put("completed", iso.format(new java.util.Date()));
        return order;
    }

    /** Signed in, the trip history on its deliveries tab; returns its list once it has at least {@code rows} rows. */
    private androidx.recyclerview.widget.RecyclerView openDeliveries(int rows) throws Exception {
        openHistory();
        return deliveriesTab(rows);
    }

    /** The open trip history switched to its deliveries tab; returns its list once it has at least {@code rows} rows. */
    private androidx.recyclerview.widget.RecyclerView deliveriesTab(int rows) throws Exception {
        ((com.google.android.material.tabs.TabLayout) host.current.findViewById(R.id.historyTabs)).getTabAt(1).select();
        // Runs the posted work of the tab change so the deliveries list gets its adapter.
        host.idle();
        androidx.recyclerview.widget.RecyclerView deliveries = host.current.findViewById(R.id.lvReceipt);
        // Waits for at least rows items, because deliveries created by earlier tests may also be
        // listed.
        assertTrue(host.waitFor(() -> deliveries.getAdapter() != null && deliveries.getAdapter().getItemCount() >= rows, 5000));
        return deliveries;
    }

    @Test
    public void aDeliveryRowReusedForAOneRecipientOrderDropsTheSecondAddress() throws Exception {
        completedDelivery(new Object[] {"Rita Recipient", "Union Square, New York", 40.7359, -73.9911});
        // Created second, so it is the newest and takes row 0 with both recipients.
        completedDelivery(new Object[] {"Rita Recipient", "Union Square, New York", 40.7359, -73.9911},
                new Object[] {"Sam Second", "Chelsea Market, New York", 40.7424, -74.0061});
        androidx.recyclerview.widget.RecyclerView deliveries = openDeliveries(2); // newest first: these two
        // The tap only makes the row laid out so its view holder exists; the receipt it opens is
        // left unused.
        host.clickRow(deliveries, 0); // laid out (the tap opens the receipt, which stays behind)
        HistoryAdapter.DeliveryViewHolder row = (HistoryAdapter.DeliveryViewHolder) deliveries.findViewHolderForAdapterPosition(0);
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.tvDestination2).getVisibility());
        ((HistoryAdapter) deliveries.getAdapter()).onBindViewHolder(row, 1);
        assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.tvDestination2).getVisibility());
    }

    @Test
    public void aTripWithoutACompletedTimeIsListedAtTheCurrentTime() throws Exception {
        backend.State.Booking ride = backend.createBooking("Bryant Park, New York", 40.7536, -73.9832, "Union Square, New York", 40.7359, -73.9911, 12.0);
        ride.driverUserId = Backend.DEMO_DRIVER_ID;
        ride.status = "completed"; // the server sends no completed time for either
        backend.State.Booking order = completedDelivery(new Object[] {"Rita Recipient", "Union Square, New York", 40.7359, -73.9911});
        // With the times cleared, neither the ride nor the delivery has a completed time.
        order.time.clear();
        try {
            ListView rides = openHistory();
            assertTrue(host.waitFor(() -> rides.getAdapter().getCount() == 2, 5000));
            // Both are placed at the current time, and the ride, created first, is expected at row
            // 0.
            assertEquals(ride.bookId, ((Booking) rides.getAdapter().getItem(0)).getBookId()); // newest first
            android.widget.TextView rideTime = rides.getAdapter().getView(0, null, rides).findViewById(R.id.tvTime);
            // A missing completed time must still give a shown time, not an empty field.
            assertFalse(rideTime.getText().toString().isEmpty());
            androidx.recyclerview.widget.RecyclerView deliveries = deliveriesTab(1);
            android.widget.TextView time = host.rowView(deliveries, 0).findViewById(R.id.tvTime);
            assertFalse(time.getText().toString().isEmpty());
        } finally {
            backend.state().bookings.remove(ride.bookId);
            backend.state().bookings.remove(order.bookId);
        }
    }

    @Test
    public void aDeliveryReceiptIsMailedToTheTypedAddress() throws Exception {
        backend.State.Booking order = completedDelivery(new Object[] {"Rita Recipient", "Union Square, New York", 40.7359, -73.9911});
        androidx.recyclerview.widget.RecyclerView deliveries = openDeliveries(1);
        host.clickRow(deliveries, 0); // newest first: this one
        assertEquals(ReceiptDetailActivity.class, host.follow(3000).getClass());
        host.settle(500);
        host.click(R.id.actionMail); // the screen's toolbar item
        EditText mail = host.dialogView(R.id.edtMail, 3000);
        mail.setText("orders@shop.example");
        host.clickInDialog(R.id.btnSend);
        // The backend records each mail request; one must carry this order's id and the typed
        // address.
        assertTrue(host.waitFor(() -> backend.state().mails.stream().anyMatch(m -> m.has("bookId") && order.bookId.equals(m.get("bookId").getAsString())
                && "orders@shop.example".equals(m.get("email").getAsString())), 5000));
    }
    @Test
    public void packageDetailsOfARecipientListItsItemsFromTheMenuService() throws Exception {
        backend.State.Booking order = backend.createDelivery("Bryant Park, New York", 40.7536, -73.9832, 3 * 60, 9.0,
                new Object[] {"Rita Recipient", "Union Square, New York", 40.7359, -73.9911});
        // The order carries only an item key and its quantity; the name shown later comes from the
        // menu service.
        order.packageItems.put("item-1", 2);
        openFromMarketplace(order);
        android.view.ViewGroup parties = host.current.findViewById(R.id.viewPersonalInfo);
        // Two rows: the sender and the one recipient.
        assertTrue(host.waitFor(() -> parties.getChildCount() == 2, 3000));
        host.pass(1000);
        parties.getChildAt(1).performClick(); // the recipient's row
        assertEquals(com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity.class, host.follow(3000).getClass());
        android.view.ViewGroup rows = host.current.findViewById(R.id.llPackageRows);
        // One row per package item, here the single item with its quantity of 2.
        assertTrue(host.waitFor(() -> rows.getChildCount() == 1, 5000));
        java.util.List<String> shown = AppHost.visibleText(rows);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Coffee", "2")));
    }
}
