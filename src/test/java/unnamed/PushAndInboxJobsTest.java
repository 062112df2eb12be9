/*
 * Robolectric tests of how the driver app handles the inbox, chat, pushes, notifications, alarms,
 * queues and free calls, run against the backend inherited from AgainstBackend. The tests change
 * the backend's state or ask it to act, drive the app through host, then poll with host.waitFor
 * until a screen, notification, scheduled alarm, stored record or received request shows the
 * result. Pushes go through Firebase only while backend.viaFirebase is true, and they reach the
 * app when host.deliverPushes is called. backend.state() is reached from static helpers and shared
 * across tests, so tests that add inbox items, bookings, flags or queue entries undo them in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.woma.driver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push, notification, chat and inbox jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class PushAndInboxJobsTest extends AgainstBackend {
    /** Firebase's apps keep the first test's app (a process-wide map): each push test's app gets its own, as a new process does. */
    @org.junit.Before
    public void freshFirebase() {
        com.google.firebase.FirebaseApp.clearInstancesForTest();
    }

    /** A new inbox message for the demo driver (the newest, so the list's first row), then the inbox open with its rows. */
    private RecyclerView inboxWith(backend.State.InboxItem[] sent, String title) throws Exception {
        // The message goes into the caller's one-element array before the inbox opens, so the
        // caller's finally can remove it even if openInbox fails afterward.
        sent[0] = backend.sendInbox(Backend.DEMO_DRIVER_ID, title, "<p>" + title + " details</p>");
        // Two rows: the new message and the welcome message already in the inbox.
        return openInbox(2);
    }

    /** The main screen, behind the inbox that {@link #openInbox} opened. */
    private android.app.Activity main;

    /** Signed in, the More tab's inbox open once it lists {@code rows} messages. */
    private RecyclerView openInbox(int rows) throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // Tab index 3 is the More tab, where the inbox entry sits.
        host.tab(3);
        // The main screen is kept before leaving it, so later tests can read its unread dot while
        // the inbox is on top.
        main = host.current;
        host.click(R.id.tvNotification);
        // After follow, host.current is the screen the click started, here the inbox list.
        host.follow(5000);
        RecyclerView list = host.current.findViewById(R.id.rvNotification);
        // The list loads asynchronously; the count must match exactly, so a row left over by
        // another test makes this wait fail.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == rows, 5000));
        return list;
    }

    /** The unread messages (the welcome message), marked read as if read before; the caller marks them unread again. */
    private static java.util.List<backend.State.InboxItem> readBefore() {
        java.util.List<backend.State.InboxItem> unread = new java.util.ArrayList<>();
        // Collecting happens before marking; marking first would leave no unread items to collect
        // and nothing for the caller to restore.
        backend.state().inbox.stream().filter(i -> !i.read).forEach(unread::add);
        unread.forEach(i -> i.read = true);
        return unread;
    }

    private static boolean kept(backend.State.InboxItem item) {
        // A message deleted from the app is removed from the backend's inbox list, so its absence
        // is how the tests detect the delete.
        return backend.state().inbox.contains(item);
    }

    @Test
    public void inboxListsTheMessagesAndDeletesTheOnesSelected() throws Exception {
        // One-element holder: inboxWith fills it, the lambda below reads it (a lambda can only use
        // an effectively final local), and finally can still reach it.
        backend.State.InboxItem[] sent = new backend.State.InboxItem[1];
        try {
            RecyclerView list = inboxWith(sent, "Fuel card");
            // Row 0 is the new message, the newest; held 1000 ms it is selected for the delete
            // action, while the same call with 0 opens it instead.
            host.touchRow(list, 0, 1000);
            shadowOf(host.current).clickMenuItem(R.id.actionDelete);
            assertTrue(host.waitFor(() -> !kept(sent[0]), 5000));
            // Only the welcome message is left, so two rows become one.
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            // List.remove returns false without error when the item is already deleted or sent[0]
            // is still null.
            backend.state().inbox.remove(sent[0]);
        }
    }

    @Test
    public void anInboxMessageOpensReadWithItsContentAndIsDeletedFromThere() throws Exception {
        backend.State.InboxItem[] sent = new backend.State.InboxItem[1];
        try {
            host.touchRow(inboxWith(sent, "Holiday rates"), 0, 0);
            // Tapping the row opens the message's detail screen, which is what follow returns.
            assertEquals("NotificationDetailActivity", host.follow(5000).getClass().getSimpleName());
            // Opening the message marks it read on the backend.
            assertTrue(host.waitFor(() -> sent[0].read, 5000));
            android.webkit.WebView content = host.current.findViewById(R.id.wvContent);
            // The body is put into the WebView with loadData, so a non-null last load shows the
            // HTML content arrived.
            assertTrue(host.waitFor(() -> shadowOf(content).getLastLoadData() != null, 5000));
            assertTrue(AppHost.visibleText(host.current.getWindow().getDecorView()).contains("Holiday rates"));
            shadowOf(host.current).clickMenuItem(R.id.actionDelete);
            // Deleting from the detail screen asks for confirmation; btnYes confirms, after which
            // the item leaves the backend and the screen finishes.
            host.clickInDialog(R.id.btnYes);
            assertTrue(host.waitFor(() -> !kept(sent[0]) && host.current.isFinishing(), 5000));
        } finally {
            backend.state().inbox.remove(sent[0]);
        }
    }

    @Test
    public void chatShowsTheHistorySendsTheDriversLineAndAppendsThePassengersReply() throws Exception {
        // The step runs with the demo driver already in an accepted job, whose booking is passed
        // in as job.
        host.inAcceptedJob(backend, job -> {
            backend.State.ChatMessage earlier = new backend.State.ChatMessage(); // written before the screen opened
            earlier.id = "msg-earlier";
            earlier.bookId = job.bookId;
            // The passenger's user id as sender makes this a line from the passenger, not from the
            // driver.
            earlier.sender = job.psgUserId;
            earlier.message = "Blue door, please";
            earlier.time = String.valueOf(System.currentTimeMillis());
            // Added to the backend before the chat opens, so it must come from the history load,
            // not from a live event.
            backend.state().messages.add(earlier);
            host.click(R.id.btn_message);
            host.follow(5000);
            android.widget.ListView lines = host.current.findViewById(R.id.lvMessages);
            // One line: only the history message.
            assertTrue(host.waitFor(() -> lines.getAdapter().getCount() == 1, 5000));
            ((android.widget.EditText) host.current.findViewById(R.id.edtMessages)).setText("On my way");
            host.click(R.id.imvSend);
            // isSender is true on the driver's lines in the backend's state, so this finds the
            // line just sent.
            assertTrue(host.waitFor(() -> backend.state().messages.stream()
                    .anyMatch(m -> "On my way".equals(m.message) && m.isSender), 5000));
            assertTrue(backend.passengerChat(job.bookId, "Thanks!"));
            // Three lines: the history message, the driver's line and the passenger's reply, in
            // that order, so the reply is at index 2.
            assertTrue(host.waitFor(() -> lines.getAdapter().getCount() == 3, 5000));
            assertEquals("Thanks!", ((Message) lines.getAdapter().getItem(2)).getMessage());
        });
    }

    @Test
    public void aLineUndeliveredFor30SecondsIsMarkedSoAndResentOnATap() throws Exception {
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.btn_message);
            host.follow(5000);
            android.widget.ListView lines = host.current.findViewById(R.id.lvMessages);
            // With the socket down the line cannot be delivered, which is what lets it reach the
            // undelivered state.
            backend.socketDown();
            try {
                ((android.widget.EditText) host.current.findViewById(R.id.edtMessages)).setText("Running late");
                host.click(R.id.imvSend);
                // Status 0 is the undelivered mark; the 40000 ms wait covers the 30 seconds after
                // which the line is marked.
                assertTrue(host.waitFor(() -> ((Message) lines.getAdapter().getItem(0)).getStatus() == 0, 40000));
            } finally {
                // Restored in finally so a failed assertion does not leave the socket down for
                // later tests.
                backend.socketBack();
            }
            lines.getAdapter().getView(0, null, lines).findViewById(R.id.imvStatus).performClick();
            assertTrue(host.waitFor(() -> backend.state().messages.stream()
                    .anyMatch(m -> "Running late".equals(m.message) && m.isSender), 20000));
            // Status 1 once the resent line is delivered.
            assertTrue(host.waitFor(() -> ((Message) lines.getAdapter().getItem(0)).getStatus() == 1, 5000));
        });
    }

    @Test
    public void aVoiceMessagesPlayerIsReleasedWhenTheChatIsClosed() throws Exception {
        // Declared outside the step so the listener can collect every MediaPlayer shadow created
        // while the chat is open.
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
        host.inAcceptedJob(backend, job -> {
            org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            host.click(R.id.btn_message);
            host.follow(5000);
            android.widget.ListView lines = host.current.findViewById(R.id.lvMessages);
            // The passenger's line is a link to a .3gp file on the backend, which the chat shows
            // as a voice message.
            assertTrue(backend.passengerChat(job.bookId, backend.httpUrl() + "/files/voice.3gp"));
            assertTrue(host.waitFor(() -> lines.getAdapter().getCount() == 1, 5000));
            // Building the row is what creates its player, hence exactly one player is expected
            // next.
            lines.getAdapter().getView(0, null, lines); // the row of the voice message
            assertEquals(1, players.size());
            host.rotate(); // the chat's screen is closed, and made again
            // END is the state a released MediaPlayer is in, so the old screen's player was
            // released when it was closed.
            assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, players.get(0).getState());
        });
    }

    @Test
    public void aPhotoTakenInTheChatIsCroppedUploadedAndItsLinkSent() throws Exception {
        // Granted ahead so no permission prompt stands between the tap and the camera intent.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.btn_message);
            host.follow(5000);
            host.click(R.id.imv_capture);
            host.clickInDialog(R.id.btnTakePhoto);
            // getNextStartedActivity takes the intent off the queue, so the next call returns the
            // crop intent.
            android.content.Intent camera = shadowOf(host.app).getNextStartedActivity();
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Null data: the result carries no image, so the app reads the photo from the file it
            // chose itself.
            shadowOf(host.current).receiveResult(camera, android.app.Activity.RESULT_OK, null); // the camera wrote the photo
            android.content.Intent crop = shadowOf(host.app).getNextStartedActivity();
            // The regex removes everything up to the last dot, so only the class's simple name is
            // compared.
            assertEquals("CropActivity", crop.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            java.io.File photo = java.io.File.createTempFile("chat", ".png");
            shadowOf(host.current).receiveResult(crop, android.app.Activity.RESULT_OK, new android.content.Intent()
                    .putExtra("data", android.net.Uri.fromFile(photo)).putExtra("file", photo.getPath()));
            // The sent line is a link under the backend's /files/chat, which is where uploaded
            // chat files are served.
            assertTrue(host.waitFor(() -> backend.state().messages.stream().anyMatch(m -> m.isSender
                    && job.bookId.equals(m.bookId) && m.message.startsWith(backend.httpUrl() + "/files/chat")), 10000));
            // Exactly one upload request, so the photo was not uploaded twice.
            assertEquals(1, backend.received("/api/v3/chat/upload").size());
        });
    }

    /** A tap on a view of the app's windows that has {@code id} (popups over the screen included). */
    private void clickInWindows(int id) throws Exception {
        // Lets 1000 ms pass so the popup from the previous tap is on screen before the lookup.
        host.pass(1000);
        inWindows(id).performClick();
        // Runs the work the click queued before the next step looks at the app.
        host.idle();
    }

    /** The view {@code id} in any window on screen (popups included). */
    @SuppressWarnings("unchecked")
    private android.view.View inWindows(int id) throws Exception {
        // WindowManagerGlobal's private mViews holds the root view of every window, popups
        // included, which host.current's window does not contain.
        java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        for (android.view.View root : (java.util.List<android.view.View>) views.get(android.view.WindowManagerGlobal.getInstance())) {
            // The first root holding the id wins, so the order of that list decides when several
            // windows have it.
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        // The resource entry name makes a failure readable instead of showing a bare int.
        throw new AssertionError("not on screen: " + host.app.getResources().getResourceEntryName(id));
    }

    @Test
    public void aQuickTemplateChosenInTheChatIsSent() throws Exception {
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.btn_message);
            host.follow(5000);
            host.click(R.id.imvTemplate);
            // the templates wait for the keyboard the tap asked for, and take its place
            assertTrue(shadowOf(host.app.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
            // The keyboard height is a static field, so it is reset in finally to keep it from
            // leaking into later tests.
            ShadowSoftKeyboard.height = 200;
            try {
                host.current.getWindow().getDecorView().requestLayout();
                host.idle();
                android.widget.ListView templates = (android.widget.ListView) inWindows(R.id.lvMessagesTemplate);
                // The templates' window took the keyboard's 200 px height.
                assertEquals(200, templates.getRootView().getLayoutParams().height);
                // Item 1 is the template whose text is the string messages_im_here, checked below.
                shadowOf(templates).performItemClick(1);
            } finally {
                ShadowSoftKeyboard.height = 0;
            }
            String imHere = host.app.getString(R.string.messages_im_here);
            assertTrue(host.waitFor(() -> backend.state().messages.stream().anyMatch(m -> imHere.equals(m.message) && m.isSender), 5000));
        });
    }

    @Test
    public void aVoiceNoteRecordedInTheChatIsUploadedAndItsLinkSent() throws Exception {
        // Granted ahead so the record button records instead of asking for permission.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        host.inAcceptedJob(backend, job -> {
            host.click(R.id.btn_message);
            host.follow(5000);
            host.click(R.id.imv_voice);
            // The first tap on btnRecord starts recording.
            clickInWindows(R.id.btnRecord);
            clickInWindows(R.id.btnRecord); // stop
            clickInWindows(R.id.btnRecordSend);
            // As for photos, the recording is uploaded and sent as a link under /files/chat.
            assertTrue(host.waitFor(() -> backend.state().messages.stream().anyMatch(m -> m.isSender
                    && job.bookId.equals(m.bookId) && m.message.startsWith(backend.httpUrl() + "/files/chat")), 10000));
        });
    }

    /** Signed in, then the stand-in's pushes sent through Firebase while {@code step} runs. */
    private void signedInWithFirebasePushes(AppHost.JobStep step) throws Exception {
        host.startSignedIn(backend);
        // The sign-in settles before pushes are switched over, so it runs on the default route.
        host.settle(500);
        // Reset in finally so a failing step does not leave later tests sending through Firebase.
        backend.viaFirebase = true;
        try {
            // No booking to pass, so the lambdas name their parameter none.
            step.run(null);
        } finally {
            backend.viaFirebase = false;
        }
    }

    /** The notification showing with {@code text} in its title or text. */
    private java.util.Optional<android.app.Notification> notification(String text) {
        android.app.NotificationManager manager = host.app.getSystemService(android.app.NotificationManager.class);
        // String.valueOf turns a missing title or text into a string instead of throwing; the
        // first match wins.
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains(text)
                        || String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).contains(text))
                .findFirst();
    }

    private android.app.Notification posted(String text) {
        // Unlike notification, the absence of a match is a test failure naming the text looked
        // for.
        return notification(text).orElseThrow(() -> new AssertionError("no notification " + text));
    }

    /** A tap on a notification: the screen it opens. */
    private android.app.Activity open(android.app.Notification n) throws Exception {
        host.pass(500);
        // The pending intent is not fired; its saved intent is started directly, which is what a
        // tap would open.
        return host.start(shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void anOfferPushedThroughFirebaseOpensTheOfferScreen() throws Exception {
        signedInWithFirebasePushes(none -> {
            backend.State.Booking offer = backend.createBooking("Grand Central, New York", 40.7527, -73.9772, "Chelsea, New York", 40.7465, -74.0014, 15);
            try {
                // The booking is offered to the demo driver, and the push arrives only with
                // deliverPushes.
                assertTrue(backend.offerBooking(offer.bookId, Backend.DEMO_DRIVER_ID));
                host.deliverPushes(backend);
                assertEquals(com.ralvalix.driver.ui.dipatching.DispatchActivity.class, host.follow(5000).getClass());
            } finally {
                // Canceled in finally so the offer does not stay open for later tests.
                offer.status = "canceled";
            }
        });
    }

    @Test
    public void anInboxPushIsNotifiedAndItsNotificationOpensTheMessage() throws Exception {
        // With every message read before sign-in, the badge starts hidden.
        java.util.List<backend.State.InboxItem> unread = readBefore(); // no badge at the start
        signedInWithFirebasePushes(none -> {
            // The start-up request for the inbox count must come first, or its reply could show
            // the badge for other reasons.
            assertTrue(host.waitFor(() -> !backend.received("/api/v1/report/inbox-notification").isEmpty(), 5000));
            host.settle(1000); // the count at the start (none) came before the message
            android.widget.TextView badge = host.moreBadge();
            // Hidden before the push, so its being shown after is due to the push alone.
            assertTrue(badge.getVisibility() != android.view.View.VISIBLE);
            backend.State.InboxItem sent = backend.sendInbox(Backend.DEMO_DRIVER_ID, "New zone rates", "<p>From Monday</p>");
            try {
                host.deliverPushes(backend);
                // the bar's badge, as the More dot, at the push (before the app asks the server for the count again)
                assertEquals(android.view.View.VISIBLE, badge.getVisibility());
                assertEquals("NotificationDetailActivity", open(posted("New zone rates")).getClass().getSimpleName());
                // Opening from the notification marks the message read too.
                assertTrue(host.waitFor(() -> sent.read, 5000));
            } finally {
                backend.state().inbox.remove(sent);
                // Restores the unread state readBefore changed, so later tests see the inbox as it
                // was.
                unread.forEach(i -> i.read = false);
            }
        });
    }

    @Test
    public void aCampaignPushIsNotifiedAndItsNotificationOpensItsDeepLink() throws Exception {
        signedInWithFirebasePushes(none -> {
            // The campaign's deep link opens the wallets list when its notification is tapped.
            assertTrue(backend.sendCampaign(Backend.DEMO_DRIVER_ID, "Top up week", "Bonus credit on every top-up", "womad://wallet"));
            host.deliverPushes(backend);
            assertEquals("ListWalletsActivity", open(posted("Bonus credit on every top-up")).getClass().getSimpleName());
            assertTrue(host.waitFor(() -> !backend.received("/api/notification_tracking").isEmpty(), 5000)); // the open is tracked
        });
    }

    @Test
    public void aPushWhileSignedOutIsDropped() throws Exception {
        // Started from the launcher without signing in, so no driver is in the app.
        host.launch(com.ralvalix.driver.ui.launcher.LauncherActivity.class);
        host.follow(5000);
        backend.viaFirebase = true;
        try {
            assertTrue(backend.sendCampaign(Backend.DEMO_DRIVER_ID, "Top up week", "Bonus credit", "womad://wallet"));
            host.deliverPushes(backend);
        } finally {
            backend.viaFirebase = false;
        }
        // The push was delivered, yet no notification is shown.
        assertFalse(notification("Bonus credit").isPresent());
    }

    @Test
    public void aNewFirebaseTokenIsKeptWithTheDriver() throws Exception {
        host.startSignedIn(backend);
        // Called straight on the messaging service, as Firebase does when it issues a new token.
        host.messaging().onNewToken("fcm-token-2");
        // The token is stored on the driver's info in DriverPersistentStore.
        assertEquals("fcm-token-2", new DriverPersistentStore(host.app).getDriverInfo().getDeviceToken());
    }

    /** Signed in, a reservation for two hours ahead assigned to the demo driver by the operator; {@code step} runs on it. */
    private void withAssignedReservation(AppHost.JobStep step) throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        backend.State.Booking b = backend.createBooking("JFK Terminal 4, New York", 40.6441, -73.7822, "Midtown, New York", 40.7549, -73.9840, 70);
        // The 'Z' is a literal, so the UTC zone set next is needed; without it local time would be
        // written as UTC and shifted by the zone offset.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // 2 * 3600_000 ms is 7,200,000 ms, two hours after now.
        b.pickUpTime = iso.format(new java.util.Date(System.currentTimeMillis() + 2 * 3600_000L));
        b.reservation = true;
        try {
            assertTrue(backend.assignBooking(b.bookId, Backend.DEMO_DRIVER_ID));
            // Either form of the booking number in the notification is accepted.
            assertTrue(host.waitFor(() -> notification("#" + b.bookId).isPresent() || notification(b.bookId).isPresent(), 5000));
            step.run(b);
        } finally {
            // Canceled in finally so the reservation does not remain assigned in later tests.
            b.status = "canceled";
        }
    }

    @Test
    public void anAssignedReservationIsNotifiedAndItsNotificationOpensTheTrip() throws Exception {
        // The assignment notification shows the pickup address, and tapping it opens the trip
        // detail screen.
        withAssignedReservation(b -> assertEquals(com.ralvalix.driver.ui.trip_detail.TripDetailActivity.class,
                open(posted("JFK Terminal 4")).getClass()));
    }

    @Test
    public void theReservationsReminderGoesOffBeforePickupAndOpensMain() throws Exception {
        withAssignedReservation(b -> {
            // Read from the system service so the alarms the app set are visible through the
            // shadow.
            android.app.AlarmManager alarms = host.app.getSystemService(android.app.AlarmManager.class);
            // the reminder alarm is the one for this booking (one reminder at a time; other parts of the app set alarms too)
            java.util.function.Supplier<java.util.Optional<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm>> reminder =
                    () -> shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
                            && "reminder".equals(shadowOf(a.operation).getSavedIntent().getAction())
                            && b.bookId.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("bookId"))).findFirst();
            assertTrue(host.waitFor(() -> reminder.get().isPresent(), 5000));
            // The reminder triggers before the pickup time set two hours ahead.
            assertTrue(reminder.get().get().getTriggerAtMs() < System.currentTimeMillis() + 2 * 3600_000L);
            // it goes off long after the trips list (reloaded on the assignment) has stored the booking it reads
            assertTrue(host.waitFor(() -> new DriverPersistentStore(host.app).getBook(b.bookId) != null, 5000));
            // Fired by hand instead of waiting the hours until its trigger time.
            reminder.get().get().operation.send();
            host.idle(); // the broadcast reaches the receiver, which shows the reminder at once
            android.app.NotificationManager manager = host.app.getSystemService(android.app.NotificationManager.class);
            // The reminder is posted with an empty tag and its own id, so it is looked up by
            // those.
            assertTrue(host.waitFor(() -> shadowOf(manager).getNotification("", 8769) != null, 5000)); // the reminder's own id
            assertEquals(com.ralvalix.driver.ui.main.MainActivity.class, open(shadowOf(manager).getNotification("", 8769)).getClass());
        });
    }

    @Test
    public void theFleetsDailyAlertIsSetOnSignInAndShownAtItsTime() throws Exception {
        // The current minute as HH:mm, so the alert's time is now.
        String now = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(new java.util.Date());
        // Each fleet alert is a {title, text, time} triple, which the app reads on sign-in.
        java.util.List<String[]> alerts = backend.state().fleets.get(Backend.DEMO_FLEET_ID).localNotifications;
        alerts.add(new String[] {"Shift starts", "Check the car before the first job", now});
        try {
            host.startSignedIn(backend);
            android.app.AlarmManager alarms = host.app.getSystemService(android.app.AlarmManager.class);
            java.util.function.Supplier<java.util.Optional<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm>> daily =
                    () -> shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
                            && "Shift starts".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("ALARM_NOTIFY_TITLE"))).findFirst();
            assertTrue(host.waitFor(() -> daily.get().isPresent(), 5000));
            // The alarm repeats every day.
            assertEquals(android.app.AlarmManager.INTERVAL_DAY, daily.get().get().getIntervalMs());
            android.app.NotificationManager manager = host.app.getSystemService(android.app.NotificationManager.class);
            daily.get().get().operation.send(); // the store's location flag is off: no alert
            host.settle(500);
            // No notification under id 6720 yet, because the location flag was off when the alarm
            // fired.
            assertEquals(null, shadowOf(manager).getNotification("", 6720));
            // The flag is turned on and the same alarm fired again, which must now show the alert.
            new DriverPersistentStore(host.app).setLocationEnabled(true);
            daily.get().get().operation.send();
            assertTrue(host.waitFor(() -> shadowOf(manager).getNotification("", 6720) != null, 5000));
            assertEquals("Check the car before the first job", posted("Shift starts").extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
            assertEquals(com.ralvalix.driver.ui.main.MainActivity.class, open(shadowOf(manager).getNotification("", 6720)).getClass());
        } finally {
            // Cleared in finally so the alert does not come back for the next signed-in tests.
            alerts.clear();
        }
    }

    @Test
    public void loggingOutStopsTheInboxTopic() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // Tab index 3 is More, which holds the profile entry with the log-out action.
        host.tab(3);
        host.click(R.id.ctlProfile);
        host.follow(5000);
        shadowOf(host.current).clickMenuItem(R.id.actionLogOut);
        host.idle();
        // Log-out asks for confirmation; btnYes confirms it.
        host.clickInDialog(R.id.btnYes);
        assertEquals("SignInActivity", host.follow(5000).getClass().getSimpleName());
        // Firebase keeps the topic operations it owes the server in its own store
        String owed = host.app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        // The queue itself is the assertion message, so a failure shows what was owed.
        assertTrue(owed, owed.contains("U!") && owed.contains("_inbox_d"));
    }

    @Test
    public void anOfferWhileTheAppIsAwayRingsAndItsNotificationsAcceptTakesTheJob() throws Exception {
        signedInWithFirebasePushes(none -> {
            backend.State.Booking offer = backend.createBooking("Grand Central, New York", 40.7527, -73.9772, "Chelsea, New York", 40.7465, -74.0014, 15);
            try {
                // The app goes to the background, so the offer must reach the driver by
                // notification.
                host.home();
                assertTrue(backend.offerBooking(offer.bookId, Backend.DEMO_DRIVER_ID));
                host.deliverPushes(backend);
                // The offer rings: the vibrator is running.
                assertTrue(shadowOf(host.app.getSystemService(android.os.Vibrator.class)).isVibrating());
                android.app.Notification n = posted("Grand Central, New York");
                // The first action is Accept.
                assertEquals(host.app.getString(R.string.accept), n.actions[0].title.toString());
                // Starting the action's saved intent is the tap on Accept.
                host.start(shadowOf(n.actions[0].actionIntent).getSavedIntent());
                // The backend marks the booking booked once the app accepts it.
                assertTrue(host.waitFor(() -> "booked".equals(offer.status), 5000));
            } finally {
                offer.status = "canceled";
            }
        });
    }

    @Test
    public void anOfferAnotherDriverAcceptsLeavesTheAppWithANotice() throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        backend.State.Booking offer = backend.createBooking("Grand Central, New York", 40.7527, -73.9772, "Chelsea, New York", 40.7465, -74.0014, 15);
        DriverPersistentStore store = new DriverPersistentStore(host.app);
        try {
            assertTrue(backend.offerBooking(offer.bookId, Backend.DEMO_DRIVER_ID));
            // The offer is stored locally on arrival, which is what must be removed when another
            // driver takes it.
            assertTrue(host.waitFor(() -> store.getBook(offer.bookId) != null, 5000));
            // Another driver accepts on the backend, so the demo driver's offer is withdrawn.
            assertTrue(backend.acceptedByAnother(offer.bookId, Backend.PASSWORD_DRIVER_ID));
            assertTrue(host.waitFor(() -> store.getBook(offer.bookId) == null, 5000));
            // an offer is kept at status 1, which the notice gives with the booking's number and pickup
            assertTrue(notification(host.app.getString(R.string.book_canceled_by_cc_assign_other_driver, offer.bookId, offer.pickup.address)).isPresent());
        } finally {
            offer.status = "canceled";
        }
    }

    @Test
    public void aKickOutFromTheQueueWhileAwayIsNotifiedAndOpensMain() throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        // The driver is put in the queue on the backend first, so there is something to be kicked
        // out of.
        backend.state().queues.get(Backend.DEMO_QUEUE_ID).drivers.add(Backend.DEMO_DRIVER_ID);
        // In the background, so the kick-out comes as a notification.
        host.home();
        assertTrue(backend.kickOutQueue(Backend.DEMO_DRIVER_ID));
        String told = host.app.getString(R.string.kick_out_queue);
        assertTrue(host.waitFor(() -> notification(told).isPresent(), 5000));
        assertEquals(com.ralvalix.driver.ui.main.MainActivity.class, open(posted(told)).getClass());
    }

    @Test
    public void aQueueAskedToJoinWhileAwayIsJoinedFromTheNotificationsYes() throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        backend.driver(Backend.DEMO_DRIVER_ID).bookIn = 1; // on duty (the server's side of the centre button)
        try {
            host.home();
            assertTrue(backend.askToJoinQueue(Backend.DEMO_DRIVER_ID, Backend.DEMO_QUEUE_ID));
            String asked = host.app.getString(R.string.confirm_join_queue, backend.state().queues.get(Backend.DEMO_QUEUE_ID).name);
            assertTrue(host.waitFor(() -> notification(asked).isPresent(), 5000));
            android.app.Notification n = posted(asked);
            // The second action is Yes.
            assertEquals(host.app.getString(R.string.yes), n.actions[1].title.toString());
            // Starting Yes's saved intent joins the queue.
            host.start(shadowOf(n.actions[1].actionIntent).getSavedIntent());
            assertTrue(host.waitFor(() -> backend.queue(Backend.DEMO_QUEUE_ID).drivers.contains(Backend.DEMO_DRIVER_ID), 5000));
        } finally {
            // Off duty again and the queue emptied, so later tests start without either.
            backend.driver(Backend.DEMO_DRIVER_ID).bookIn = 0;
            backend.queue(Backend.DEMO_QUEUE_ID).drivers.clear();
        }
    }

    @Test
    public void aQueueTheOperatorPutsTheDriverInWhileAwayIsKeptAndNotified() throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        host.home();
        try {
            // The operator puts the driver in the queue with no confirmation from the driver.
            assertTrue(backend.forceIntoQueue(Backend.DEMO_DRIVER_ID, Backend.DEMO_QUEUE_ID));
            String told = host.app.getString(R.string.force_join_queue, backend.state().queues.get(Backend.DEMO_QUEUE_ID).name);
            assertTrue(host.waitFor(() -> notification(told).isPresent(), 5000));
            // The queue id is stored locally.
            assertEquals(Backend.DEMO_QUEUE_ID, new DriverPersistentStore(host.app).getVehicleOperation().getQueueId());
            assertEquals(com.ralvalix.driver.ui.main.MainActivity.class, open(posted(told)).getClass());
        } finally {
            // Removed in finally so later tests do not start in the queue.
            backend.state().queues.get(Backend.DEMO_QUEUE_ID).drivers.remove(Backend.DEMO_DRIVER_ID);
        }
    }

    @Test
    public void aPassengersFreeCallRingsWithTheirNameOnTheCallScreen() throws Exception {
        host.inAcceptedJob(backend, job -> {
            // Only the call goes through Firebase; the rest of the job's traffic keeps its usual
            // route.
            backend.viaFirebase = true;
            try {
                assertTrue(backend.passengerCalls(job.bookId));
                host.deliverPushes(backend);
            } finally {
                backend.viaFirebase = false;
            }
            assertEquals(com.ralvalix.driver.ui.voip.CallActivity.class, host.follow(5000).getClass());
            // The call screen and notification name the caller as the passenger's first and last
            // name.
            String caller = job.psgFirstName + " " + job.psgLastName;
            assertEquals(caller, ((android.widget.TextView) host.current.findViewById(R.id.tvCallName)).getText().toString());
            assertTrue(notification(host.app.getString(R.string.voip_is_calling, caller)).isPresent());
        });
    }

    @Test
    public void aFreeCallPushReachingTheDeviceAfter30SecondsIsDropped() throws Exception {
        host.inAcceptedJob(backend, job -> {
            backend.viaFirebase = true;
            try {
                // The call is made and its push queued, but not delivered yet.
                assertTrue(backend.passengerCalls(job.bookId));
            } finally {
                backend.viaFirebase = false;
            }
            host.pass(31_000); // the push reaches the device half a minute after the call
            host.deliverPushes(backend);
            host.settle(1000);
            // A call push older than 30 seconds is neither notified nor rung.
            assertFalse(notification(host.app.getString(R.string.voip_is_calling, job.psgFirstName + " " + job.psgLastName)).isPresent());
            assertFalse(host.current instanceof com.ralvalix.driver.ui.voip.CallActivity);
        });
    }

    @Test
    public void aFleetWithFreeCallsRegistersTheDriversSipAccountOnSignIn() throws Exception {
        // With free calls on for the fleet, sign-in must register the driver's SIP account.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).voip = true;
        try {
            host.startSignedIn(backend);
            // The Linphone core and its default proxy config come up asynchronously, so both are
            // waited for.
            assertTrue(host.waitFor(() -> LinphoneManager.Companion.currentCore() != null
                    && LinphoneManager.Companion.currentCore().getDefaultProxyConfig() != null, 10000));
            // The SIP username is the driver's id.
            assertEquals(Backend.DEMO_DRIVER_ID, LinphoneManager.Companion.currentCore().getDefaultProxyConfig().findAuthInfo().getUsername());
        } finally {
            // Reset in finally so later sign-ins skip the SIP registration.
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).voip = false;
        }
    }

    @Test
    public void aFreeCallToThePassengerOpensTheCallScreenCalling() throws Exception {
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).voip = true;
        try {
            // This form of inAcceptedJob edits the booking before the job starts; booked from app,
            // it offers free calls.
            host.inAcceptedJob(backend, b -> b.bookFrom = "app", job -> { // booked in the passenger's app: free calls offered
                host.click(R.id.btn_call);
                host.clickInDialog(R.id.btnFreeCall);
                assertEquals(com.ralvalix.driver.ui.voip.CallActivity.class, host.follow(5000).getClass());
                // The call screen opens in the outgoing-initiating state.
                assertEquals(org.linphone.core.Call.State.OutgoingInit, host.current.getIntent().getSerializableExtra("callState"));
                assertEquals(job.psgFirstName, ((android.widget.TextView) host.current.findViewById(R.id.tvCallName)).getText().toString());
            });
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).voip = false;
        }
    }

    /** Signed in, the requested demo trip assigned to the driver by the operator and kept, then {@code step}. */
    private void withAssignedTrip(AppHost.JobStep step) throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        // The requested demo trip, which the finally puts back to requested with no driver.
        backend.State.Trip trip = backend.state().trips.get(Backend.DEMO_TRIP_REQUESTED);
        try {
            assertTrue(backend.assignTrip(trip.tripId, Backend.DEMO_DRIVER_ID));
            // Both the notification and the locally stored trip are awaited before step runs.
            assertTrue(host.waitFor(() -> notification("Trip #" + trip.tripId + " from").isPresent()
                    && new DriverPersistentStore(host.app).getTrip(trip.tripId) != null, 5000));
            step.run(null);
        } finally {
            trip.status = "requested";
            // With no driver and status requested, the trip can be assigned again by later tests.
            trip.driverUserId = null;
        }
    }

    @Test
    public void aTripTheOperatorAssignsIsKeptAndNotifiedAndItsCancelRemovesIt() throws Exception {
        withAssignedTrip(none -> {
            // The assignment notification opens the schedule detail screen.
            assertEquals("ScheduleDetailActivity", open(posted("has been assigned to you")).getClass().getSimpleName());
            // The operator cancels the trip, which removes it from the app.
            assertTrue(backend.cancelTrip(Backend.DEMO_TRIP_REQUESTED, false));
            assertTrue(host.waitFor(() -> notification("was canceled by the operator").isPresent(), 5000));
            assertEquals(null, new DriverPersistentStore(host.app).getTrip(Backend.DEMO_TRIP_REQUESTED));
        });
    }

    @Test
    public void aTripGivenToAnotherDriverLeavesTheAppWithANotice() throws Exception {
        withAssignedTrip(none -> {
            // Reassigned to another driver, so it leaves the demo driver's app.
            assertTrue(backend.reassignTrip(Backend.DEMO_TRIP_REQUESTED, Backend.PASSWORD_DRIVER_ID));
            assertTrue(host.waitFor(() -> notification("has been assigned to another driver").isPresent(), 5000));
            assertEquals(null, new DriverPersistentStore(host.app).getTrip(Backend.DEMO_TRIP_REQUESTED));
        });
    }

    @Test
    public void aJobTheOperatorKeepsIsNotifiedWithACallToThePassenger() throws Exception {
        host.inAcceptedJob(backend, job -> {
            assertTrue(backend.keepBooking(job.bookId));
            // The text carries the booking number.
            String told = host.app.getString(R.string.book_cannot_cancel, job.bookId);
            assertTrue(host.waitFor(() -> notification(told).isPresent(), 5000));
            // The notification's first action is a call.
            android.app.Notification.Action call = posted(told).actions[0];
            assertEquals(host.app.getString(R.string.call), call.title.toString());
            // The call's data ends with the passenger's phone, so it dials them.
            assertTrue(shadowOf(call.actionIntent).getSavedIntent().getDataString().endsWith(job.psgPhone));
        });
    }

    @Test
    public void anOperatorsEditAndAFlightEventOfTheJobAreKeptAndNotified() throws Exception {
        // The airline and flight number are set before the job starts, so the flight notice can
        // include them.
        host.inAcceptedJob(backend, b -> { b.airline = "Delta"; b.flightNumber = "DL 404"; }, job -> {
            assertTrue(backend.editNote(job.bookId, "Gate B, terminal 4"));
            assertTrue(host.waitFor(() -> notification(host.app.getString(R.string.book_edit_by_cc, job.bookId)).isPresent(), 5000));
            // The operator's edited note is stored locally.
            assertEquals("Gate B, terminal 4", new DriverPersistentStore(host.app).getBook(job.bookId).getNote());
            assertTrue(backend.flightEvent(job.bookId, "arrival", "Landed 10 minutes early"));
            // The notice is built from the airline, flight, booking number, pickup address and
            // event text, in that order.
            String told = host.app.getString(R.string.flight_arrive, "Delta", "DL 404", job.bookId, job.pickup.address,
                    "Landed 10 minutes early");
            assertTrue(host.waitFor(() -> notification(told).isPresent(), 5000));
        });
    }

    @Test
    public void anActivatedAccountAndACompletedProfileAreNotified() throws Exception {
        host.startSignedIn(backend);
        host.settle(500);
        // Activation is notified with the fleet's name and marks the driver verified in the store.
        assertTrue(backend.activateDriver(Backend.DEMO_DRIVER_ID));
        String told = host.app.getString(R.string.account_actived, backend.state().fleets.get(Backend.DEMO_FLEET_ID).name);
        assertTrue(host.waitFor(() -> notification(told).isPresent(), 5000));
        assertTrue(new DriverPersistentStore(host.app).isDriverVerified());
        // Completing the profile sends a second, separate notification.
        assertTrue(backend.completeProfile(Backend.DEMO_DRIVER_ID));
        assertTrue(host.waitFor(() -> notification(host.app.getString(R.string.profile_completed)).isPresent(), 5000));
    }

    /** The operator takes the demo driver's accepted job away as {@code takeAway} says; the job leaves the app with {@code told}. */
    private void jobTakenAway(java.util.function.Predicate<backend.State.Booking> takeAway,
            java.util.function.Function<backend.State.Booking, String> told) throws Exception {
        host.inAcceptedJob(backend, job -> {
            // takeAway returns whether the backend accepted the request.
            assertTrue(takeAway.test(job));
            assertTrue(host.waitFor(() -> notification(told.apply(job)).isPresent(), 5000));
            // The job is removed from local storage once taken away.
            assertEquals(null, new DriverPersistentStore(host.app).getBook(job.bookId));
        });
    }

    @Test
    public void aJobGivenToAnotherDriverLeavesTheAppWithANotice() throws Exception {
        // The notice names the booking number and pickup address.
        jobTakenAway(job -> backend.reassignBooking(job.bookId, Backend.PASSWORD_DRIVER_ID),
                job -> host.app.getString(R.string.order_assigned_another_driver, job.bookId, job.pickup.address));
    }

    @Test
    public void aJobClosedWithAnIncidentLeavesTheAppWithANotice() throws Exception {
        // An incident closes the job with a notice that takes no arguments.
        jobTakenAway(job -> backend.reportIncident(job.bookId), job -> host.app.getString(R.string.book_canceled_by_incident));
    }

    @Test
    public void aSettledTopUpIsNotifiedAndItsNotificationOpensTheCreditWallet() throws Exception {
        // The transaction count before the top-up, so finally can undo just what this test added.
        int before = backend.state().transactions.size();
        try {
            host.startSignedIn(backend);
            host.settle(500);
            // The backend settles a 20 USD top-up for the driver.
            assertTrue(backend.settleTopup(Backend.DEMO_DRIVER_ID, 20, "USD", true));
            String told = host.app.getString(R.string.topup_success_later);
            assertTrue(host.waitFor(() -> notification(told).isPresent(), 5000));
            // The notification opens the credit wallet.
            assertEquals("CreditWalletActivity", open(posted(told)).getClass().getSimpleName());
        } finally {
            backend.state().undoTransactionsAfter(before);
        }
    }

    /**
     * The message screen's message as the system hands it on: a copy made at the tap, unread. Robolectric passes the
     * list's own object, which the list marks read right after the tap, so the screen wouldn't read it.
     */
    private void asTapped() throws Exception {
        // Peeked, not taken, so the follow that comes next still starts this intent, now with the
        // copy.
        android.content.Intent opened = shadowOf(host.app).peekNextStartedActivity();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(opened.getSerializableExtra("notification"));
        // A serialization round trip yields a copy that does not share the list's object.
        InboxModel copy = (InboxModel) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Marked unread so the detail screen reads it as the system would hand it on.
        copy.setRead(false);
        // Replaces the extra under the same key in the intent that will be started.
        opened.putExtra("notification", copy);
    }

    @Test
    public void readingTheLastUnreadMessageTakesTheMoreTabsDotAway() throws Exception {
        java.util.List<backend.State.InboxItem> unread = readBefore();
        backend.State.InboxItem[] sent = new backend.State.InboxItem[1];
        try {
            RecyclerView list = inboxWith(sent, "Night shift bonus");
            // The More tab's dot on the main screen behind the inbox.
            android.view.View dot = main.findViewById(R.id.viewUnread);
            // Visible, since the new message is the only unread one.
            assertTrue(host.waitFor(() -> dot.getVisibility() == android.view.View.VISIBLE, 5000));
            host.touchRow(list, 0, 0);
            // Must come between the tap and the follow, or the started screen gets the list's own
            // object.
            asTapped();
            host.follow(5000);
            assertTrue(host.waitFor(() -> sent[0].read, 5000));
            // Reading the last unread message hides the dot.
            assertTrue(host.waitFor(() -> dot.getVisibility() != android.view.View.VISIBLE, 5000));
        } finally {
            unread.forEach(i -> i.read = false);
            backend.state().inbox.remove(sent[0]);
        }
    }

    @Test
    public void deletingAReadMessageKeepsTheMoreTabsDotWhileAnotherIsUnread() throws Exception {
        backend.State.InboxItem unread = backend.sendInbox(Backend.DEMO_DRIVER_ID, "Tyre check", "<p>Before Friday</p>");
        backend.State.InboxItem read = backend.sendInbox(Backend.DEMO_DRIVER_ID, "Parking rules", "<p>Bay 4 only</p>");
        // The read message is sent second, so it is the newest.
        read.read = true;
        try {
            // Three rows: both new messages and the welcome message.
            RecyclerView list = openInbox(3); // with the welcome message
            android.view.View dot = main.findViewById(R.id.viewUnread);
            host.touchRow(list, 0, 1000); // the read one, the newest
            shadowOf(host.current).clickMenuItem(R.id.actionDelete);
            assertTrue(host.waitFor(() -> !kept(read), 5000));
            // The unread message remains, so the dot stays visible after the delete.
            assertEquals(android.view.View.VISIBLE, dot.getVisibility());
        } finally {
            backend.state().inbox.remove(unread);
            backend.state().inbox.remove(read);
        }
    }

    @Test
    public void aMessageArrivingWhileTheInboxIsOpenKeepsTheNextPageInStep() throws Exception {
        java.util.List<backend.State.InboxItem> sent = new java.util.ArrayList<>();
        String path = "/api/v1/report/get-inbox-app";
        try {
            // Twenty messages, one more than fits with the welcome message on the first page.
            for (int i = 0; i < 20; i++) sent.add(backend.sendInbox(Backend.DEMO_DRIVER_ID, "Notice " + i, "<p>Notice " + i + "</p>"));
            // The first page holds 20 rows, so the welcome message, 21st, is not loaded.
            RecyclerView list = openInbox(20); // the first page; the welcome message is the 21st
            sent.add(backend.sendInbox(Backend.DEMO_DRIVER_ID, "Late notice", "<p>Zone 3 closed</p>"));
            // The message arriving while open adds a row: 20 become 21.
            assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 21, 5000));
            // Requests so far, so the next page request is the first one after this count.
            int asked = backend.received(path).size();
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(700, android.view.View.MeasureSpec.EXACTLY));
            // A real 1080 x 700 size, without which the list cannot scroll.
            list.layout(0, 0, 1080, 700);
            // Each drag goes from y 650 to y 50 in 50 px steps, 50 ms apart: 600 px per drag, four
            // drags, enough to reach the end and load more.
            for (int drag = 0; drag < 4; drag++) { // a finger drags the list up to its end
                long down = android.os.SystemClock.uptimeMillis();
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 500, 650, 0));
                for (int y = 600; y >= 50; y -= 50) {
                    list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 650 - y, android.view.MotionEvent.ACTION_MOVE, 500, y, 0));
                }
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 650, android.view.MotionEvent.ACTION_UP, 500, 50, 0));
                host.idle();
            }
            assertTrue(host.waitFor(() -> backend.received(path).size() > asked, 5000));
            // From 21, the rows already shown, live one included; from 20 would repeat the last
            // message already shown instead of fetching the welcome message.
            assertEquals(21, backend.received(path).get(asked).data.getAsJsonObject().get("from").getAsInt());
            // The welcome message joins as the 22nd row.
            assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 22, 5000));
        } finally {
            // Removes all 21 messages this test sent.
            backend.state().inbox.removeAll(sent);
        }
    }
}
