/*
 * Drives the job screens through offers, accepted jobs, pickup, drop-off, completion, cancels,
 * no-shows, SOS, navigation, flight info, notes and the face-mask check, against the backend
 * inherited from AgainstBackend. Most tests run inside host.inAcceptedJob, which can first apply a
 * lambda to the new booking and then hands the test the accepted booking with its job screen open.
 * The mainButton and dropOff helpers move a job forward and wait until the backend's booking
 * reaches each status. `sent` counts what the app sent about one booking. Shared fleet settings
 * are restored in finally, and offer tests mark their booking canceled at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import backend.Backend;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The active job and reservation flow from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class ActiveJobTest extends AgainstBackend {
    @Test
    public void anOperatorCompletionAfterDropOffShowsThePaymentSummaryAndDoneGoesBackToMain() throws Exception {
        // The job is driven to droppedOff, and then the operator completes it from the backend
        // side. The app must open the payment summary without a tap from the driver.
        host.inAcceptedJob(backend, offer -> {
            mainButton(offer, false, "arrived");
            mainButton(offer, true, "engaged");
            mainButton(offer, true, "droppedOff");
            host.settle(500);
            assertTrue(backend.completeByOperator(offer.bookId));
            assertEquals(BooksActivity.class, host.follow(5000).getClass());
            TextView total = host.current.findViewById(R.id.tvTotal);
            // Waits until the summary shows "#" plus this booking's id, so the total read next
            // belongs to this job and not a leftover one. The total must be 18.5, formatted in the
            // booking's currency.
            assertTrue(host.waitFor(() -> total != null && "#".concat(offer.bookId)
                    .equals(((TextView) host.current.findViewById(R.id.tvBookId)).getText().toString()), 5000));
            assertEquals(CurrencyFormatter.INSTANCE.format(offer.currencyISO, 18.5), total.getText().toString());
            assertTrue(shown(host.app.getString(R.string.book_completed_by_cc)));
            host.click(R.id.tvDone);
            assertEquals(MainActivity.class, host.follow(5000).getClass());
        });
    }

    @Test
    public void completingAfterDropOffShowsTheJobsSummaryWithItsTipAndDoneGoesBackToMain() throws Exception {
        // The lambda sets the tip before the job is accepted, so the tip is part of the booking
        // from the start.
        host.inAcceptedJob(backend, b -> b.tip = 3.75, job -> {
            dropOff(job);
            mainButton(job, false, "completed");
            // 22.25 minus the 3.75 tip leaves 18.5, the same total the operator-completed job
            // shows.
            assertEquals(22.25, job.total, 1e-6); // the fare and the tip
            assertEquals(BooksActivity.class, host.follow(5000).getClass());
            TextView total = host.current.findViewById(R.id.tvTotal);
            assertEquals(CurrencyFormatter.INSTANCE.format(job.currencyISO, 22.25), total.getText().toString());
            host.click(R.id.imgSOS); // the summary's SOS calls the police of the place too
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(host.app.getString(R.string.police)), 5000));
            host.clickInDialog(R.id.btnCallPolice);
            assertEquals("tel:911", org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity().getDataString());
            host.click(R.id.tvDone);
            assertEquals(MainActivity.class, host.follow(5000).getClass());
            // A second follow waits 3 s more to prove main stays open and the completed job does
            // not reopen.
            assertEquals(MainActivity.class, host.follow(3000).getClass()); // it stays: the completed job doesn't reopen
            assertFalse(host.current.isFinishing());
        });
    }

    @Test
    public void theFareAdjustedAfterDropOffIsWhatTheJobCompletesAt() throws Exception {
        host.inAcceptedJob(backend, job -> {
            dropOff(job);
            // Opens the fare editor, then the basic-fee dialog, and types 25. The subtotal must
            // then read 25 in the booking's currency.
            host.click(R.id.tvFare);
            host.click(R.id.tvBasicFee);
            ((android.widget.EditText) host.dialogView(R.id.edtOtherFee, 3000)).setText("25");
            host.clickInDialog(R.id.btnEdit);
            assertEquals(CurrencyFormatter.INSTANCE.format(job.currencyISO, 25.0),
                    ((TextView) host.current.findViewById(R.id.tvSubTotal)).getText().toString());
            host.click(R.id.btn_save);
            mainButton(job, false, "completed");
            // The backend's total must be 25.0, so the edited fare, not the original one, is what
            // the completion sends.
            assertEquals(25.0, backend.booking(job.bookId).total, 1e-6);
        });
    }

    @Test
    public void aJobWithAnExtraStopDropsThereFirstThenAtTheDestination() throws Exception {
        host.inAcceptedJob(backend, b -> b.extraDestination.add(new backend.State.Place("Madison Square Park, New York", 40.7420, -73.9874)), job -> {
            mainButton(job, false, "arrived");
            mainButton(job, true, "engaged");
            TextView drop = host.current.findViewById(R.id.tvDropNumber), button = host.current.findViewById(R.id.btn_arrived);
            // With one extra stop, the drop counter starts at "1".
            assertTrue(host.waitFor(() -> "1".equals(drop.getText().toString()), 5000));
            // The first confirmed tap drops at the extra stop: that stop is marked dropped and the
            // counter moves to "2". The status stays engaged, and the button turns into drop off
            // for the destination.
            host.tapAndConfirm(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> job.extraDestination.get(0).dropped && "2".equals(drop.getText().toString()), 5000));
            assertEquals("engaged", job.status);
            assertEquals(host.app.getString(R.string.drop_off), button.getText().toString());
            // The second confirmed tap drops at the destination, moves the booking to droppedOff,
            // and turns the button into complete.
            host.tapAndConfirm(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "droppedOff".equals(job.status), 5000));
            assertTrue(host.waitFor(() -> host.app.getString(R.string.complete).equals(button.getText().toString()), 5000));
        });
    }

    @Test
    public void theJobsSheetShowsTheExtraStopPassengersLuggageNoteAndPromo() throws Exception {
        // Extra stop, three passengers, two bags, a note and a promo code are set before
        // acceptance. The job sheet must show each one.
        host.inAcceptedJob(backend, b -> {
            b.extraDestination.add(new backend.State.Place("Madison Square Park, New York", 40.7420, -73.9874));
            b.paxNumber = 3;
            b.luggageNumber = 2;
            b.note = "Meet at gate 4";
            b.promoCode = "SPRING10";
        }, job -> {
            assertEquals("Madison Square Park, New York", ((TextView) host.current.findViewById(R.id.tvExDestinationInfo)).getText().toString());
            assertEquals("3", ((TextView) host.current.findViewById(R.id.tvPerson)).getText().toString());
            assertEquals("2", ((TextView) host.current.findViewById(R.id.tvLuggage)).getText().toString());
            assertEquals("Meet at gate 4", ((TextView) host.current.findViewById(R.id.tvNote)).getText().toString());
            assertTrue(host.current.findViewById(R.id.tvPromo).isShown());
        });
    }

    @Test
    public void cancellingTheJobAfterConfirmingGoesBackToMain() throws Exception {
        host.inAcceptedJob(backend, job -> {
            // The confirmation dialog must ask to cancel the booking. After confirming, the
            // backend booking is canceled by "driver" through exactly one driver_cancel.
            android.app.Dialog question = host.tapAndConfirm(R.id.btn_cancel);
            assertTrue(AppHost.visibleText(question.getWindow().getDecorView()).contains(host.app.getString(R.string.confirm_cancel_booking)));
            assertTrue(host.waitFor(() -> "canceled".equals(backend.booking(job.bookId).status), 5000));
            assertEquals("driver", backend.booking(job.bookId).canceller);
            assertEquals(1, sent("driver_cancel", job));
            assertEquals(MainActivity.class, host.follow(5000).getClass());
        });
    }

    @Test
    public void anAffiliateJobIsCancelledWithCancelRatherThanDriverCancel() throws Exception {
        // With pricingType 1 the cancel goes out as one "cancel" and no driver_cancel. The booking
        // still ends canceled, and the app returns to main.
        host.inAcceptedJob(backend, b -> b.pricingType = 1, job -> {
            host.tapAndConfirm(R.id.btn_cancel);
            assertTrue(host.waitFor(() -> "canceled".equals(backend.booking(job.bookId).status), 5000));
            assertEquals(1, sent("cancel", job));
            assertEquals(0, sent("driver_cancel", job));
            assertEquals(MainActivity.class, host.follow(5000).getClass());
        });
    }

    @Test
    public void afterArrivingTheNoShowWaitsForTheFleetsCountdown() throws Exception {
        host.inAcceptedJob(backend, job -> {
            mainButton(job, false, "arrived");
            TextView left = host.current.findViewById(R.id.tv_time);
            // The fleet's default noShowSeconds is 300, the 5:00 countdown that the no-show test
            // below restores. Within 5 s the timer reads 04: followed by the seconds, and the
            // no-show button stays gone until the countdown ends. host.describe() is the failure
            // message.
            assertTrue(host.describe(), host.waitFor(() -> left.isShown() && left.getText().toString().startsWith("04:"), 5000));
            assertEquals(android.view.View.GONE, host.current.findViewById(R.id.imv_no_show).getVisibility());
        });
    }

    @Test
    public void aNoShowReportedAfterArrivingEndsTheJob() throws Exception {
        // Zero seconds lets the no-show button appear right after arrival. The wait's result is
        // not asserted, because the confirmed tap and the backend status check follow anyway.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).noShowSeconds = 0; // no wait before a no-show
        try {
            host.inAcceptedJob(backend, job -> {
                mainButton(job, false, "arrived");
                host.waitFor(() -> host.current.findViewById(R.id.imv_no_show).getVisibility() == android.view.View.VISIBLE, 3000);
                android.app.Dialog question = host.tapAndConfirm(R.id.imv_no_show);
                assertTrue(AppHost.visibleText(question.getWindow().getDecorView()).contains(host.app.getString(R.string.confirm_no_show)));
                assertTrue(host.waitFor(() -> "noShow".equals(backend.booking(job.bookId).status), 5000));
                assertEquals(MainActivity.class, host.follow(5000).getClass());
            });
        } finally {
            // Restores the 300 seconds other tests expect.
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).noShowSeconds = 300;
        }
    }

    @Test
    public void sosShowsThePoliceNumberOfThePlaceAndCallingItAlertsContactsAndTheCommandCentre() throws Exception {
        host.inAcceptedJob(backend, job -> {
            mainButton(job, false, "arrived");
            host.click(R.id.imv_sos);
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(host.app.getString(R.string.police)), 5000));
            // The police number is looked up for the driver's position. Its geo array puts
            // longitude first, so element 0 is -73.9855.
            com.google.gson.JsonArray geo = last(backend.received("getSOSPhoneNumber")).data.getAsJsonObject().getAsJsonArray("geo");
            assertEquals(-73.9855, geo.get(0).getAsDouble(), 1e-6); // longitude first
            host.clickInDialog(R.id.btnCallPolice);
            // Calling the police must send exactly one sos event and one emergency SMS request for
            // this booking, and then dial 911.
            assertTrue(host.waitFor(() -> sent("sos", job) == 1, 5000));
            assertTrue(host.waitFor(() -> sent("/api/v3/emergency/send_sms", job) == 1, 5000));
            android.content.Intent dial = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
            assertEquals("tel:911", dial.getDataString());
        });
    }

    @Test
    public void aDeclinedOfferGoesBackToDispatch() throws Exception {
        // Thirty seconds leaves ample time to decline. Declining returns the booking to pending,
        // closes the offer screen, and sends exactly one deny.
        backend.State.Booking offer = offered(30000);
        host.click(R.id.btnOfferDeny);
        assertTrue(host.waitFor(() -> "pending".equals(offer.status) && host.current.isFinishing(), 5000));
        assertEquals(1, sent("deny", offer));
        // Marked canceled so the booking does not stay pending in the shared backend.
        offer.status = "canceled";
    }

    @Test
    public void anOfferLeftUnansweredExpiresOnTheScreen() throws Exception {
        // Only 3 s to answer, waited on for 6 s. The screen must close with the expired toast, and
        // neither accept nor deny is sent.
        backend.State.Booking offer = offered(3000);
        assertTrue(host.waitFor(() -> host.current.isFinishing(), 6000));
        assertEquals(host.app.getString(R.string.dispatch_expired), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("accept", offer) + sent("deny", offer));
        offer.status = "canceled";
    }

    @Test
    public void anAcceptedReservationOfferIsConfirmedWithAcceptPreAndTheScreenCloses() throws Exception {
        // A reservation offer is accepted with acceptPre instead of accept. The booking becomes
        // confirmed, and the screen closes with the accepted-reservation toast.
        backend.State.Booking offer = offered(30000, b -> b.reservation = true);
        host.click(R.id.btnOfferAccept);
        assertTrue(host.waitFor(() -> "confirmed".equals(offer.status) && host.current.isFinishing(), 5000));
        assertEquals(1, sent("acceptPre", offer));
        assertEquals(0, sent("accept", offer));
        assertEquals(host.app.getString(R.string.dispatch_accepted_reservation), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        offer.status = "canceled";
    }

    private backend.State.Booking offered(long answerMs) throws Exception {
        return offered(answerMs, b -> { });
    }

    /** Signed in, a new booking (made as {@code setUp} says) offered with {@code answerMs} to answer; its offer screen open. */
    private backend.State.Booking offered(long answerMs, java.util.function.Consumer<backend.State.Booking> setUp) throws Exception {
        host.startSignedIn(backend);
        // Lets the signed-in main screen settle before the booking is created.
        host.settle(500);
        backend.State.Booking offer = backend.createBooking("Grand Central, New York", 40.7527, -73.9772, "Chelsea, New York", 40.7465, -74.0014, 15);
        // setUp runs before offerBooking, so its changes are part of the offer the app receives.
        setUp.accept(offer);
        assertTrue(backend.offerBooking(offer.bookId, Backend.DEMO_DRIVER_ID, answerMs));
        assertEquals(com.ralvalix.driver.ui.dipatching.DispatchActivity.class, host.follow(5000).getClass());
        return offer;
    }

    @Test
    public void aReservationOpenedFromMyTripsStartsAndOpensItsJob() throws Exception {
        // myTripsRowOf finds the reserved booking's row in My Trips. Opening it shows the trip
        // detail, and a confirmed start moves it to booked and opens its job.
        int row = host.myTripsRowOf(backend, Backend.DEMO_BOOK_RESERVED);
        host.clickRow(host.current.findViewById(R.id.rvMyTrips), row);
        try {
            assertEquals(com.ralvalix.driver.ui.trip_detail.TripDetailActivity.class, host.follow(5000).getClass());
            host.tapAndConfirm(R.id.btn_arrived);
            assertTrue(host.waitFor(() -> "booked".equals(backend.booking(Backend.DEMO_BOOK_RESERVED).status), 5000));
            assertEquals(BooksActivity.class, host.follow(5000).getClass());
        } finally {
            // Puts the reservation back to confirmed for later tests.
            backend.booking(Backend.DEMO_BOOK_RESERVED).status = "confirmed";
        }
    }

    @Test
    public void callDialsThePassengerAndChatOpensTheBookingsMessages() throws Exception {
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.btn_call);
            // The call button dials without calling: ACTION_DIAL with "tel:" and the passenger's
            // phone. The message button opens MessagesActivity with this booking's id as its
            // bookId extra.
            android.content.Intent dial = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + job.psgPhone, dial.getDataString());
            host.click(R.id.btn_message);
            assertEquals(com.ralvalix.driver.ui.messages.MessagesActivity.class, host.follow(5000).getClass());
            assertEquals(job.bookId, host.current.getIntent().getStringExtra("bookId"));
        });
    }

    @Test
    public void theDestinationEditedOnTheWayIsSentAndShown() throws Exception {
        host.inAcceptedJob(backend, job -> {
            mainButton(job, false, "arrived");
            mainButton(job, true, "engaged");
            // Editing the destination is offered only once the job is engaged.
            assertTrue(host.waitFor(() -> host.current.findViewById(R.id.imvEditDestination).getVisibility() == android.view.View.VISIBLE, 5000));
            host.click(R.id.imvEditDestination);
            // The edit starts the place search for a result. The test answers it directly with an
            // Address2 under key_destination, as the search would.
            android.content.Intent pick = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
            assertEquals(com.ralvalix.driver.ui.location.LocationActivity.class.getName(), pick.getComponent().getClassName());
            Address2 place = new Address2(); // what the place search hands back
            place.setAddress("Madison Square Garden, New York");
            // geo is ordered longitude then latitude, so 40.7505 must reach the backend as the
            // destination's latitude.
            place.setGeo(new double[] {-73.9934, 40.7505});
            org.robolectric.Shadows.shadowOf(host.current).receiveResult(pick, android.app.Activity.RESULT_OK,
                    new android.content.Intent().putExtra("key_destination", place));
            assertTrue(host.waitFor(() -> "Madison Square Garden, New York".equals(backend.booking(job.bookId).destination.address), 5000));
            assertEquals(40.7505, backend.booking(job.bookId).destination.lat, 1e-6);
            TextView shown = host.current.findViewById(R.id.tvDestination);
            assertTrue(host.waitFor(() -> shown.getText().toString().contains("Madison Square Garden"), 5000));
        });
    }

    @Test
    public void aSuperHelpersInstructionsOpenInTheNoteScreenWhereAPictureOpensFullToDragAndPinch() throws Exception {
        host.inAcceptedJob(backend, b -> {
            // An instruction text and one picture path are set before acceptance. The job screen's
            // note shows the text, and tapping it opens NoteActivity with one picture.
            b.instructions = "Two coffees and a bagel";
            b.instructionImages.add("/files/list.jpg");
        }, job -> {
            TextView note = host.current.findViewById(R.id.tvNote);
            assertEquals("Two coffees and a bagel", note.getText().toString());
            host.click(R.id.tvNote);
            assertEquals(com.ralvalix.driver.ui.note.NoteActivity.class, host.follow(5000).getClass());
            assertTrue(AppHost.visibleText(host.current.getWindow().getDecorView()).contains("Two coffees and a bagel"));
            android.view.ViewGroup pictures = host.current.findViewById(R.id.llImages);
            assertEquals(1, pictures.getChildCount());
            // Moves the clock one second on before the picture is tapped to open full size.
            host.pass(1000);
            pictures.getChildAt(0).performClick();
            android.widget.ImageView full = host.current.findViewById(R.id.imvImageDetail);
            assertTrue(full.isShown());
            // Drag: one finger goes down at (100, 300) and lifts at (160, 380), so the image moves
            // by 60 in x and 80 in y.
            fingers(android.view.MotionEvent.ACTION_DOWN, 100, 300);
            fingers(android.view.MotionEvent.ACTION_MOVE, 160, 380);
            fingers(android.view.MotionEvent.ACTION_UP, 160, 380);
            assertEquals(60f, full.getTranslationX(), 0.01f);
            assertEquals(80f, full.getTranslationY(), 0.01f);
            // Pinch: the second finger goes down at x 300, a span of 200. The moves widen it to
            // 400 and then 600. The expected scale 1.5 is 600 / 400, so the scale counts from the
            // first move's span.
            fingers(android.view.MotionEvent.ACTION_DOWN, 100, 500);
            // ACTION_POINTER_DOWN, with pointer index 1 shifted into the action's index bits,
            // marks the second finger going down.
            fingers(android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500, 300, 500);
            fingers(android.view.MotionEvent.ACTION_MOVE, 0, 500, 400, 500);
            fingers(android.view.MotionEvent.ACTION_MOVE, -100, 500, 500, 500); // the fingers' span from 400 to 600
            assertEquals(1.5f, full.getScaleX(), 0.01f);
        });
    }

    /** A touch of the current screen by one finger or two, at {@code xy} (x, y of each). */
    private void fingers(int action, float... xy) {
        // Reads xy as (x, y) pairs, one per finger, with ids 0 to n-1. Integer division drops a
        // trailing odd value.
        int n = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[n];
        android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new android.view.MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, device, edge flags, source and flags
        // are 0, and the x and y precision is 1. The event goes to the current activity's window.
        host.current.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void thePassengersFlightIsShownAndItsStatusLookedUp() throws Exception {
        host.inAcceptedJob(backend, b -> {
            b.airline = "United";
            b.flightNumber = "UA100";
            // departureTime is in seconds, one hour from now.
            b.departureTime = System.currentTimeMillis() / 1000 + 3600;
        }, job -> {
            TextView flight = host.current.findViewById(R.id.tv_flight_info);
            assertTrue(flight.getText().toString().contains("United - UA100"));
            host.click(R.id.tv_flight_info);
            // Tapping the flight line looks up the status by ident UA100, and the status
            // "Scheduled" must be shown in a dialog.
            assertTrue(host.waitFor(() -> shown(host.app.getString(R.string.flight_info_status, "Scheduled")), 5000));
            assertEquals("UA100", last(backend.received("getFlightInfo")).data.getAsJsonObject().get("ident").getAsString());
        });
    }

    @Test
    public void aPassengersCancelIsToldAndEndsTheJob() throws Exception {
        host.inAcceptedJob(backend, job -> {
            assertTrue(backend.cancelByPassenger(job.bookId));
            // The message names the booking id and the pickup address. With no booking left, the
            // app returns to main and shows it.
            String told = host.app.getString(R.string.book_canceled_by_customer, job.bookId, job.pickup.address);
            assertEquals(MainActivity.class, host.follow(5000).getClass()); // no booking left
            assertTrue(shown(told));
        });
    }

    @Test
    public void navigationOffersTheInstalledMapAppAndOpensItAtThePickup() throws Exception {
        // Registers a map app whose activity handles google.navigation view intents, so the
        // navigation choice resolves to it. The other choice stays hidden because nothing handles
        // it.
        android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        org.robolectric.shadows.ShadowPackageManager apps = org.robolectric.Shadows.shadowOf(host.app.getPackageManager());
        apps.addActivityIfNotPresent(maps);
        android.content.IntentFilter navigation = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        navigation.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        apps.addIntentFilterForActivity(maps, navigation);
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.imv_navigation);
            assertEquals(android.view.View.GONE, host.dialogView(R.id.btnWaze, 3000).getVisibility()); // not installed
            host.clickInDialog(R.id.btnGoogle);
            android.content.Intent open = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
            assertEquals("com.google.android.apps.maps", open.getPackage());
            // The navigation intent targets that package and opens at the pickup, starting with
            // latitude 40.7536.
            assertTrue(open.getDataString(), open.getDataString().startsWith("google.navigation:q=40.7536"));
        });
    }

    @Test
    public void aFaceMaskPhotoTakenWithTheFrontCameraIsCheckedAndAPassGoesOn() throws Exception {
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).faceMaskAuth = true;
        // A front camera at index 0, the camera feature and the camera permission let the
        // face-mask screen take its photo.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA);
        try {
            host.startSignedIn(backend);
            assertEquals(com.ralvalix.driver.ui.facemask.FaceMaskActivity.class, host.follow(5000).getClass());
            host.click(R.id.tv_start);
            // Starting sends exactly one check_facemask request. A pass closes the screen with the
            // passed toast.
            assertTrue(host.waitFor(() -> backend.received("/api/v3/setting/check_facemask").size() == 1, 5000));
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
            assertEquals(host.app.getString(R.string.face_mask_verify_passed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).faceMaskAuth = false;
            // Restores the flag and clears the camera list so later tests see no camera.
            org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        }
    }

    /** The job driven to its drop-off; the main button then offers to complete it. */
    private void dropOff(backend.State.Booking job) throws Exception {
        // Arrival needs a plain tap, while pickup and drop-off each need a confirmation. The wait
        // ends once the button reads complete.
        mainButton(job, false, "arrived");
        mainButton(job, true, "engaged");
        mainButton(job, true, "droppedOff");
        TextView button = host.current.findViewById(R.id.btn_arrived);
        assertTrue(host.waitFor(() -> host.app.getString(R.string.complete).equals(button.getText().toString()), 5000));
    }

    /** A tap on the job's main button (confirmed when {@code confirm}); the booking reaches {@code status}. */
    private void mainButton(backend.State.Booking job, boolean confirm, String status) throws Exception {
        if (confirm) host.tapAndConfirm(R.id.btn_arrived);
        else host.click(R.id.btn_arrived);
        // Waits on the backend's record, not the screen, so the step counts only after the server
        // has the new status.
        assertTrue(host.waitFor(() -> status.equals(backend.booking(job.bookId).status), 5000));
    }

    /** How many {@code event}s (socket events or REST paths) the app sent about {@code job}. */
    private static int sent(String event, backend.State.Booking job) {
        // Counts entries whose JSON object has a bookId equal to the job's. Entries without data,
        // or without a bookId, compare against null and never count. The same count serves socket
        // events and REST paths.
        return (int) backend.received(event).stream().filter(r -> r.data != null && r.data.isJsonObject()
                && job.bookId.equals(r.data.getAsJsonObject().has("bookId") ? r.data.getAsJsonObject().get("bookId").getAsString() : null)).count();
    }

    private static <T> T last(java.util.List<T> list) {
        // Throws on an empty list, which fails the test when nothing was received.
        return list.get(list.size() - 1);
    }

    /** A dialog showing {@code text} was shown (a later toast may have closed it). */
    private static boolean shown(String text) {
        // Looks through every dialog shown during the test, not only the one open now.
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> AppHost.visibleText(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    @Test
    public void aJobBookedWithAPromoCodeShowsThePromoTag() throws Exception {
        // A promo code set before acceptance must show the promo tag's text.
        host.inAcceptedJob(backend, b -> b.promoCode = "RIDE5OFF", job -> assertEquals(host.app.getString(R.string.promo),
                ((TextView) host.current.findViewById(R.id.tvPromo)).getText().toString()));
    }
}
