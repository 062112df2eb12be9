/*
 * Robolectric tests that start the driver app signed in and exercise the main screen's jobs:
 * booking in and off, the earnings and marketplace tabs, offers, queues, the profile page, badges
 * and the refusals shown on the centre button. Each test drives the screen through the inherited
 * host and checks the result against the inherited backend, whose state the tests read and change
 * directly. Checks on work that finishes later go through host.waitFor, which gives a boolean that
 * must come back true before its 5000 limit runs out. Any test that changes shared backend state,
 * such as fleet transport, driver fields or queue members, puts it back in a finally block,
 * because other tests in the class read the same state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import backend.Backend;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Main screen jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AgainstBackend {
    /**
     * The first centre tap books in with no prompt. The second tap books off, but only after a
     * confirmation, so it goes through tapAndConfirm.
     */
    @Test
    public void centreButtonBooksInAndBooksOffAfterConfirming() throws Exception {
        host.startSignedIn(backend);
        host.settle(1500);
        SpaceNavigationView bar = host.current.findViewById(R.id.customBottomBar);
        View centre = bar.getCentreButton();
        host.pass(1000);
        centre.performClick();
        // The result is read from the backend's driver record rather than the button: bookIn must
        // turn 1 for the demo driver.
        assertTrue(host.waitFor(() -> backend.driver(Backend.DEMO_DRIVER_ID).bookIn == 1, 5000));
        host.pass(1000);
        host.tapAndConfirm(centre);
        assertTrue(host.waitFor(() -> backend.driver(Backend.DEMO_DRIVER_ID).bookIn == 0, 5000));
        // Exactly one bookOff request must have been recorded, so a repeated or dropped call fails
        // the test.
        assertEquals(1, backend.received("bookOff").size());
    }

    @Test
    public void mapTabShowsTheDriversEarningsFromTheReport() throws Exception {
        host.startSignedIn(backend);
        android.widget.TextView money = host.current.findViewById(R.id.tvTripsMoney);
        // The expected text is built from the completed demo booking's total with the same USD
        // formatter, so the amount is not written into the test.
        String expected = CurrencyFormatter.INSTANCE.format("USD", backend.booking(Backend.DEMO_BOOK_COMPLETED).total);
        assertTrue(host.waitFor(() -> expected.equals(money.getText().toString()), 5000));
        // At least one earnings-report request must have reached the backend, which shows the
        // figure came from the report.
        assertTrue(backend.received("/api/v1/report/driver-earning").size() >= 1);
    }

    @Test
    public void marketplaceListsTheFleetsOpenBookingsInItsZones() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        com.google.android.material.tabs.TabLayout tabs = host.current.findViewById(R.id.tabLayout);
        // Tab index 1 is the marketplace, and rdbToday then narrows it to today's bookings.
        tabs.getTabAt(1).select();
        host.pass(1000);
        host.click(R.id.rdbToday);
        androidx.recyclerview.widget.RecyclerView list = host.current.findViewById(R.id.lvMarket);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        // The adapter's items are read as Booking2, so the test checks which booking is shown and
        // not just how many rows there are.
        java.util.List<Object> shown = ((BaseBookAdapter<?>) list.getAdapter()).items();
        // Only the fleet's open market booking may be listed: one item, the market demo booking,
        // still PENDING.
        assertEquals(1, shown.size());
        assertEquals(Backend.DEMO_BOOK_MARKET, ((Booking2) shown.get(0)).getBookId());
        assertEquals(Booking2.PENDING, ((Booking2) shown.get(0)).getStatus());
    }

    @Test
    public void confirmedTripsListTheDriversReservation() throws Exception {
        // myTripsRowOf gives a row index, and any non-negative value means the reserved booking is
        // in the confirmed trips list.
        assertTrue(host.myTripsRowOf(backend, Backend.DEMO_BOOK_RESERVED) >= 0);
    }

    @Test
    public void anOfferIsShownAndAcceptingItOpensTheJob() throws Exception {
        // The step body is empty, so the test passes as long as inAcceptedJob's own steps (offer
        // shown, accepted, job opened) succeed.
        host.inAcceptedJob(backend, offer -> { });
    }

    @Test
    public void theJobsMainButtonMovesItThroughArrivedPickedUpAndDroppedOff() throws Exception {
        // One button, btn_arrived, carries the whole job. Its label moves from arrived to pick up
        // to drop off while the booking status goes arrived, engaged, droppedOff.
        host.inAcceptedJob(backend, offer -> {
            android.widget.TextView button = host.current.findViewById(R.id.btn_arrived);
            // Arriving is a plain click, but the two later steps each need a confirmation.
            host.click(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "arrived".equals(backend.booking(offer.bookId).status), 5000));
            // The label is compared with the app's own string resource, so the check holds under
            // any locale the resources give.
            assertTrue(host.waitFor(() -> host.app.getString(R.string.pick_up).equals(button.getText().toString()), 5000));
            host.tapAndConfirm(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "engaged".equals(backend.booking(offer.bookId).status), 5000));
            assertTrue(host.waitFor(() -> host.app.getString(R.string.drop_off).equals(button.getText().toString()), 5000));
            host.tapAndConfirm(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "droppedOff".equals(backend.booking(offer.bookId).status), 5000));
        });
    }

    @Test
    public void queueListJoinsTheChosenQueueAndTheSwitchLeavesIt() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        host.pass(1000);
        ((SpaceNavigationView) host.current.findViewById(R.id.customBottomBar)).getCentreButton().performClick();
        assertTrue(host.waitFor(() -> backend.driver(Backend.DEMO_DRIVER_ID).bookIn == 1, 5000));
        // The driver must already be booked in (bookIn 1, checked above) before joinFirstQueue
        // opens the queue list.
        host.joinFirstQueue();
        assertTrue(host.waitFor(() -> backend.queue(Backend.DEMO_QUEUE_ID).drivers.contains(Backend.DEMO_DRIVER_ID), 5000));
        android.widget.TextView position = host.current.findViewById(R.id.tvPosition);
        // After joining, tvPosition shows the queue's name, and the cst_queue panel becomes
        // visible.
        assertTrue(host.waitFor(() -> "Airport queue".equals(position.getText().toString()), 5000));
        assertEquals(View.VISIBLE, host.current.findViewById(R.id.cst_queue).getVisibility());
        // The leave step runs in try so the finally below always sets the driver off duty and
        // empties the queue, even when an assertion fails.
        try {
            host.tapAndConfirm(R.id.btn_queue);
            assertTrue(host.waitFor(() -> backend.queue(Backend.DEMO_QUEUE_ID).drivers.isEmpty(), 5000));
            assertEquals(1, backend.received("leaveQueue").size());
        } finally {
            backend.driver(Backend.DEMO_DRIVER_ID).bookIn = 0; // off duty again for the other tests
            backend.queue(Backend.DEMO_QUEUE_ID).drivers.clear();
        }
    }

    /** The page's picture input as the app's file chooser answers it: pictures only. */
    private static final class PictureInput extends android.webkit.WebChromeClient.FileChooserParams {
        /**
         * MODE_OPEN asks for one file, the accept type limits it to images, and the remaining
         * getters give no capture, title, hint or intent.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public android.content.Intent createIntent() { return null; }
    }

    @Test
    public void theCompleteProfilePageTakesAPictureFromTheGalleryAndItsMessageClosesIt() throws Exception {
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        fleet.transport = false; // rides closed: the verified driver is asked to complete the profile
        // Both permissions are granted on the application before the screen starts.
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            host.startSignedIn(backend);
            host.settle(1000);
            // With transport off, a welcome dialog comes first and has to be dismissed before
            // tvUnderReview can be reached.
            host.clickInDialog(R.id.btnOK); // the welcome
            host.click(R.id.tvUnderReview);
            android.webkit.WebView page = host.current.findViewById(R.id.mWebView);
            assertEquals(View.VISIBLE, page.getVisibility());
            // The page must load the signup address on port 18081 for the demo driver's id.
            assertTrue(page.getUrl(), page.getUrl().endsWith(":18081/signup/new/?userId=" + Backend.DEMO_DRIVER_ID));
            // A one-element array lets the callback lambda store the chosen URIs, since a lambda
            // can only capture effectively final locals.
            android.net.Uri[][] chosen = new android.net.Uri[1][];
            org.robolectric.Shadows.shadowOf(page).getWebChromeClient()
                    .onShowFileChooser(page, uris -> chosen[0] = uris, new PictureInput()); // a file input of the page
            // Choosing the library must start an ACTION_GET_CONTENT intent, which the test then
            // answers itself.
            host.clickInDialog(R.id.btnLibrary);
            android.content.Intent gallery = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_GET_CONTENT, gallery.getAction());
            // A real 300 by 200 PNG is written to a temporary file so the app has a readable
            // picture to handle.
            java.io.File picture = java.io.File.createTempFile("licence", ".png");
            try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
                android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            org.robolectric.Shadows.shadowOf(host.current).receiveResult(gallery, android.app.Activity.RESULT_OK,
                    new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
            assertTrue(host.waitFor(() -> chosen[0] != null, 5000));
            // The page receives a content URI under the app's provider images path, not the file
            // URI the gallery result carried.
            assertTrue(chosen[0][0].toString(), chosen[0][0].toString().startsWith("content://com.woma.driver.provider/images/"));
            // The number of token requests is taken before the message, so the later check sees a
            // new sign-in and not an earlier one.
            int tokens = backend.received("/oauth/app/token").size();
            ((com.ralvalix.driver.ui.main.MainActivity.JsBridge) org.robolectric.Shadows.shadowOf(page)
                    .getJavascriptInterface("JSBridge")).showMessageInNative("Profile completed"); // the page's message
            // The native message from the page hides the web view (GONE) and brings another token
            // request.
            assertTrue(host.waitFor(() -> page.getVisibility() == View.GONE, 5000));
            assertTrue(host.waitFor(() -> backend.received("/oauth/app/token").size() > tokens, 5000)); // signed in anew
        } finally {
            // Rides are opened again for the fleet even if the test fails midway.
            fleet.transport = true;
        }
    }

    @Test
    public void theMoreItemOfTheBarShowsTheInboxUnreadCount() throws Exception {
        // The expected count is taken from backend state: unread inbox items whose userId is the
        // demo driver.
        long unread = backend.state().inbox.stream().filter(i -> Backend.DEMO_DRIVER_ID.equals(i.userId) && !i.read).count();
        // The badge test means something only if there is at least one unread item.
        assertTrue(unread > 0);
        host.startSignedIn(backend);
        android.widget.TextView badge = host.moreBadge();
        assertTrue(host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals(String.valueOf(unread), badge.getText().toString());
        assertTrue(backend.received("/api/v1/report/inbox-notification").size() >= 1);
    }

    @Test
    public void theIntercityTabShowsADotWhileARouteHasPassengerRequests() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // get() throws if no TripsFragment is attached, which fails the test at once.
        TripsFragment jobs = (TripsFragment) ((androidx.fragment.app.FragmentActivity) host.current).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof TripsFragment).findFirst().get();
        // intercityDot may still be null before the fragment sets it up, so null is checked before
        // isShown.
        assertTrue(host.waitFor(() -> jobs.intercityDot != null && jobs.intercityDot.isShown(), 5000));
        assertTrue(backend.received("/api/v3/intercity/notifications").size() >= 1);
    }

    @Test
    public void theCentreButtonTellsWhyTheServerRefusesToBookIn() throws Exception {
        backend.State.Driver driver = backend.driver(Backend.DEMO_DRIVER_ID);
        // The shift ended 60000 ms before now, so the server refuses the book-in because the shift
        // is over.
        driver.shiftEnd = System.currentTimeMillis() - 60000;
        try {
            host.startSignedIn(backend);
            host.settle(1500);
            View centre = ((SpaceNavigationView) host.current.findViewById(R.id.customBottomBar)).getCentreButton();
            host.pass(1000);
            centre.performClick();
            assertTrue(host.waitFor(() -> host.app.getString(R.string.error_over_shift).equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Clearing the shift while removing the vehicle leaves only the missing-plate refusal
            // for the second tap.
            driver.shiftEnd = 0;
            driver.vehicleId = null;
            host.pass(1000);
            centre.performClick();
            assertTrue(host.waitFor(() -> host.app.getString(R.string.license_plate_required).equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Neither refusal may have booked the driver in.
            assertEquals(0, driver.bookIn);
        } finally {
            driver.shiftEnd = 0;
            driver.vehicleId = Backend.DEMO_VEHICLE_ID;
        }
    }

    @Test
    public void openingMainSendsTheDevicesLanguageToTheServer() throws Exception {
        // Setting the language to fr first means a later en can only have come from the app's
        // update.
        backend.driver(Backend.DEMO_DRIVER_ID).language = "fr";
        host.startSignedIn(backend);
        assertTrue(host.waitFor(() -> "en".equals(backend.driver(Backend.DEMO_DRIVER_ID).language), 5000));
        // The first recorded update_language request must carry language en in its JSON body.
        assertEquals("en", backend.received("/api/v3/setting/update_language").get(0).data.getAsJsonObject().get("language").getAsString());
    }

    @Test
    public void whileTheAccountIsNotActivatedTheCentreButtonOnlySaysSo() throws Exception {
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).transport = false;
        try {
            host.startSignedIn(backend);
            host.settle(1500);
            host.pass(1000);
            int asked = backend.received("bookIn").size(); // the class's earlier tests may have booked in
            ((SpaceNavigationView) host.current.findViewById(R.id.customBottomBar)).getCentreButton().performClick();
            // This toast is asserted straight after the click, without waitFor, so it must appear
            // at once.
            assertEquals(host.app.getString(R.string.error_account_not_activated), ShadowToast.getTextOfLatestToast());
            host.settle(1000);
            // No new bookIn request may follow the refusal, compared with the count taken before
            // the tap.
            assertEquals(asked, backend.received("bookIn").size());
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).transport = true;
        }
    }

    @Test
    public void theBottomRadioButtonsFollowTheTabOneAtATime() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // Moving to tab 1 and then tab 2 checks that selecting a new tab clears the radio button
        // of the tab before it.
        host.tab(1);
        host.tab(2);
        int[] radios = {R.id.drb1, R.id.drb2, R.id.drb3, R.id.drb4};
        for (int i = 0; i < radios.length; i++) {
            // Of the four radio buttons, only drb3 (index 2) may be checked.
            assertEquals(i == 2, ((android.widget.RadioButton) host.current.findViewById(radios[i])).isChecked());
        }
    }
    @Test
    public void leavingThePasswordScreenOfANewDriverWelcomesHimToCompleteTheProfile() throws Exception {
        backend.State.Driver driver = backend.driver(Backend.DEMO_DRIVER_ID);
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).transport = false;
        driver.isVerified = false; // a new driver: the main screen opens the password screen first
        driver.firstName = "Tomas";
        try {
            host.startSignedIn(backend);
            // host.follow gives the next activity the app starts, which must be the password
            // screen.
            assertEquals(com.ralvalix.driver.ui.change_password.ChangePasswordActivity.class, host.follow(5000).getClass());
            host.current.onBackPressed();
            // The expected dialog text is the welcome string with the driver's first name filled
            // in.
            String welcome = host.app.getString(R.string.welcome_and_complete_profile, "Tomas");
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(welcome), 5000));
        } finally {
            // The fleet, verification flag and name are all put back, because later tests expect
            // the default demo driver.
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).transport = true;
            driver.isVerified = true;
            driver.firstName = "Dana";
        }
    }

    @Test
    public void doneAfterAnOperatorCompletedJobClosesTheMainScreenBeneath() throws Exception {
        // A one-element array takes the main screen out of the first lambda so it can be checked
        // after the later screens open.
        android.app.Activity[] main = new android.app.Activity[1];
        host.inAcceptedJob(backend, b -> {
            // The fare is set and the current main screen is saved at this step, before the job
            // itself is handled.
            b.fare = 26.4;
            main[0] = host.current;
        }, job -> {
            // The job is marked droppedOff before the operator completes it, and
            // completeByOperator must report success.
            job.status = "droppedOff";
            assertTrue(backend.completeByOperator(job.bookId));
            try {
                host.follow(5000); // the push opens a main screen, which hands the booking on to its summary
                // The second screen the app opens must be the bookings summary, which shows
                // tvDone.
                assertEquals(com.ralvalix.driver.ui.bookings.BooksActivity.class, host.follow(5000).getClass());
                assertTrue(host.waitFor(() -> host.current.findViewById(R.id.tvDone) != null, 5000));
                host.click(R.id.tvDone);
                assertEquals(com.ralvalix.driver.ui.main.MainActivity.class, host.follow(5000).getClass());
                // Tapping done opens a fresh main screen, and the main screen saved earlier must
                // be finishing.
                assertTrue(main[0].isFinishing());
            } finally {
                job.status = "canceled"; // out of the day's earnings, which the map tab's test reads
            }
        });
    }
}
