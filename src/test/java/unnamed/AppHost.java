package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import backend.Backend;
import com.ralvalix.driver.ui.launcher.LauncherActivity;
import com.ralvalix.driver.data.source.QUpService;
import com.woma.driver.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for the app under Robolectric: grants location, binds screens to a real {@link QUpService}
 * (Robolectric doesn't create services on bind), runs the main looper while the app waits on the stand-in
 * backend, and opens the screen each step starts, as the system would.
 */
public final class AppHost {
    public final Application app = ApplicationProvider.getApplicationContext();
    public Activity current;
    private ActivityController<? extends Activity> controller;
    /** The app's location service, bound by every screen and started when a screen asks the system to. */
    private QUpService service;
    private org.robolectric.android.controller.ServiceController<QUpService> serviceController;
    private int serviceStarts;
    /** The app's VoIP service, created at its first start as the system does. */
    private org.robolectric.android.controller.ServiceController<com.ralvalix.driver.data.source.QUpVoipImpl> voip;

    public AppHost() {
        freshProcess();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A device has an id (Robolectric leaves ANDROID_ID unset); the server trusts a device it signed in before.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                "robolectric-device");
        // The device plays any sound (Robolectric's media player needs each clip's length).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The device's GPS: a fix at Times Square (the demo city), with GPS and network on.
        android.location.LocationManager locations = app.getSystemService(android.location.LocationManager.class);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7580);
        here.setLongitude(-73.9855);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        serviceController = Robolectric.buildService(QUpService.class).create();
        service = serviceController.get();
        Intent bind = new Intent(app, QUpService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QUpService.class),
                service.onBind(bind));
    }

    /**
     * Each test's app is a new process: the app's process-wide report objects (the event-log uploader and its
     * database, both bound to the first app that made them) and the file provider's folders (the first app's files
     * folder) start empty again, as on a device's first start.
     */
    private static void freshProcess() {
        try {
            for (String name : new String[] {"storage", "apiClient", "logJob"}) {
                java.lang.reflect.Field f = ReportManager.class.getDeclaredField(name);
                f.setAccessible(true);
                if (f.get(null) instanceof kotlinx.coroutines.Job) ((kotlinx.coroutines.Job) f.get(null)).cancel(null);
                f.set(null, null);
            }
            java.lang.reflect.Field initTime = ReportManager.class.getDeclaredField("initTime");
            initTime.setAccessible(true);
            initTime.setLong(null, 0L);
            java.lang.reflect.Field database = ReportDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
            java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((java.util.Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the test's app: its service stops, which closes the socket, as signing out does. */
    public void close() throws Exception {
        // the screen in front ends with the test's app: a request of its still running would close the next test's
        // dialog on its end (DialogFactory keeps one dialog for the process)
        if (controller != null && !current.isDestroyed()) {
            if (!away) controller.pause().stop();
            controller.destroy();
        }
        startServices(); // the VoIP service asked for, and the app's waits for its manager (100 ms polls) let end with this app
        serviceController.destroy(); // the app's service ends with the test's app: its timers stop and its end closes the socket
        // each wait of this app for a VoIP manager ends within one poll of a manager being there, and one that finds
        // voip off destroys it: managers stand here until one stays, so no wait is left to find the next test's
        for (int i = 0; i < 10 && (voip != null || current != null); i++) {
            if (voip == null) voip = Robolectric.buildService(com.ralvalix.driver.data.source.QUpVoipImpl.class).create();
            Thread.sleep(250);
            boolean stayed = LinphoneManager.Companion.getInstance() != null;
            voip.destroy();
            voip = null;
            if (stayed) break;
        }
    }

    /** Starts the app as the launcher icon does. */
    public Activity launch(Class<? extends Activity> start) {
        Intent intent = new Intent(app, start).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return open(Robolectric.buildActivity(start, intent));
    }

    /** Opens the screen of {@code intent} on top, as a tap in the app that starts it does. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(cls, intent));
    }

    /** Opens a screen; the one before goes to the background, and is destroyed when it finished itself. */
    private Activity open(ActivityController<? extends Activity> next) {
        if (controller != null) {
            if (!away) controller.pause().stop();
            away = false;
            if (current.isFinishing()) controller.destroy();
        }
        controller = next;
        current = next.setup().get();
        idle();
        return current;
    }

    /** A rotation: the screen in front is made again from the state it saved. */
    public Activity rotate() {
        current = controller.recreate().get();
        idle();
        return current;
    }

    /** The Home button: the screen in front stops and the app is in the background until a screen opens. */
    public void home() {
        controller.pause().stop();
        away = true;
        idle();
    }

    private boolean away;

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
    }

    /** The system's part of startService: the app's service gets each start command the app sent. */
    private void startServices() {
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && QUpService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, ++serviceStarts);
            } else if (started.getComponent() != null && voip == null
                    && com.ralvalix.driver.data.source.QUpVoipImpl.class.getName().equals(started.getComponent().getClassName())) {
                voip = Robolectric.buildService(com.ralvalix.driver.data.source.QUpVoipImpl.class, started).create();
            }
        }
    }

    /** The device's messaging service: each push the stand-in sent through Firebase, as the host hands it over. */
    public void deliverPushes(Backend server) {
        for (String[] push : server.takeFirebasePushes()) {
            messaging().onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("driver@fcm.example")
                    .addData("action", push[0]).addData("data", push[1]).build());
        }
        idle();
    }

    /** The app's Firebase messaging service, as the system creates it for a message or a new token. */
    public com.ralvalix.driver.data.source.NotificationService messaging() {
        return Robolectric.buildService(com.ralvalix.driver.data.source.NotificationService.class).create().get();
    }

    /** Lets {@code ms} pass on the app's clock too (timers, the one-second click guard), running what falls due. */
    public void pass(long ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        startServices();
    }

    /** A tap on a view of the current screen, a second after the last one. */
    public void click(int id) throws Exception {
        click(current.findViewById(id));
    }

    /** {@link #click(int)} for a view that has no id of its own. */
    public void click(View view) throws Exception {
        pass(1000);
        view.performClick();
        idle();
    }

    /** A tap on the current screen's toolbar item {@code id} that the bar keeps in its overflow: the bar's overflow button, then the item's row. */
    public void clickOverflowItem(int id) throws Exception {
        clickOverflowItem(current, id);
    }

    public void clickOverflowItem(Activity screen, int id) throws Exception {
        pass(1000);
        ViewGroup bar = viewOf(screen.findViewById(R.id.header), androidx.appcompat.widget.ActionMenuView.class);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (((androidx.appcompat.widget.ActionMenuView.LayoutParams) item.getLayoutParams()).isOverflowButton) item.performClick();
        }
        idle();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            android.widget.ListView rows = viewOf(window, android.widget.ListView.class);
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                if (rows.getItemAtPosition(i) instanceof android.view.MenuItem && ((android.view.MenuItem) rows.getItemAtPosition(i)).getItemId() == id) {
                    rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, rows.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("the toolbar's overflow has no item " + screen.getResources().getResourceEntryName(id));
    }

    /** The first view of {@code type} in {@code root} (depth first), null without one. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V viewOf(View root, Class<V> type) {
        if (type.isInstance(root)) return (V) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = viewOf(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Runs the main looper until the current screen starts another one (which then opens) or
     * {@code timeoutMs} pass; returns the screen in front.
     */
    public Activity follow(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // An implicit intent opens the app's own screen whose filter takes it (links, custom schemes).
                android.content.pm.ResolveInfo match = app.getPackageManager().resolveActivity(next, 0);
                if (match != null && app.getPackageName().equals(match.activityInfo.packageName)) {
                    next.setClassName(app, match.activityInfo.name);
                }
            }
            if (next != null && next.getComponent() != null) return start(next);
            pass(50);
        }
        return current;
    }

    /**
     * A tap on {@code id}, whose question is answered Yes; returns the question. A request's end closes the dialog on
     * screen, a question too: the user taps once the screen's loading is over, and again when the question went first.
     */
    public Dialog tapAndConfirm(int id) throws Exception {
        return tapAndConfirm(current.findViewById(id));
    }

    /** {@link #tapAndConfirm(int)} for a view that has no id of its own (the bottom bar's centre button). */
    public Dialog tapAndConfirm(View view) throws Exception {
        return tapAndAnswer(view, R.id.btnYes);
    }

    /** {@link #tapAndConfirm(View)} with the question answered by its button {@code answer} (No as well as Yes). */
    public Dialog tapAndAnswer(View view, int answer) throws Exception {
        int tries = 0;
        do {
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && spins(d.getWindow().getDecorView())), 10000);
            click(view);
            pass(1000);
        } while (++tries < 3 && showingWith(answer) == null);
        Dialog asked = showingWith(answer);
        Dialog question = asked != null ? asked : ShadowDialog.getLatestDialog();
        if (asked != null) asked.findViewById(answer).performClick();
        idle();
        return question;
    }

    /** The newest showing dialog that has the view {@code id}, or null. */
    private static Dialog showingWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** A tap on a view of the newest showing dialog that has it (the app's confirm and message dialogs are custom views). */
    public void clickInDialog(int id) throws Exception {
        pass(1000);
        Dialog d = showingWith(id);
        if (d != null) d.findViewById(id).performClick();
        idle();
    }

    /** The fleet-code screen: types the code, taps Continue and opens the screen that follows. */
    public Activity enterFleetCode(String code) throws Exception {
        ((EditText) current.findViewById(R.id.edtFleetCode)).setText(code);
        click(R.id.btnFleetContinue);
        return follow(10000);
    }

    /**
     * Sign-in by phone, first step: types the number, ticks the terms and confirms it; returns once the code step
     * or a dialog shows.
     */
    public void submitPhone(String phone) throws Exception {
        ((EditText) current.findViewById(R.id.editPhone)).setText(phone);
        ((CheckBox) current.findViewById(R.id.cbTerm)).setChecked(true);
        Dialog confirm = tapAndConfirm(R.id.btnContinue);
        // the app waits this long for the login's reply: now and then the socket library holds the event back until
        // its next ping, 25 s on
        long end = System.currentTimeMillis() + SocketClient.ACK_TIMEOUT_MS;
        while (current.findViewById(R.id.verifyView).getVisibility() != View.VISIBLE
                && !messageShown(confirm) && System.currentTimeMillis() < end) {
            pass(50);
        }
    }

    /** Sign-in by phone and the code that {@code otp} gives once the code step shows; returns the screen that follows. */
    public Activity signIn(String phone, java.util.function.Supplier<String> otp) throws Exception {
        submitPhone(phone);
        ((EditText) current.findViewById(R.id.edtCode)).setText(otp.get());
        return follow(SocketClient.ACK_TIMEOUT_MS); // as long as the app waits for the login's reply
    }

    /** From a fresh install to the screen after the fleet code: launcher, then {@code fleetCode} typed. */
    public Activity openSignIn(String fleetCode) throws Exception {
        launch(LauncherActivity.class);
        follow(10000);
        return enterFleetCode(fleetCode);
    }

    /** From a fresh install to the main screen: launcher, the demo fleet's code, the demo driver's phone and code. */
    public Activity startSignedIn(Backend server) throws Exception {
        openSignIn(Backend.DEMO_FLEET_ID);
        Activity next = signIn(Backend.DEMO_PHONE, () -> server.lastOtp(Backend.DEMO_PHONE));
        if (next instanceof com.ralvalix.driver.ui.signin.SignInActivity) {
            throw new AssertionError("sign-in didn't go on: " + describe() + " " + dialogText());
        }
        return next;
    }

    /** A pull on a swipe-to-refresh list of the current screen (the layout's refresh listener runs). */
    public void pullToRefresh(int id) throws Exception {
        java.lang.reflect.Field listener =
                androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                listener.get(current.findViewById(id))).onRefresh();
        idle();
    }

    /** Runs the app until {@code done} holds or {@code ms} pass; whether it holds. */
    public boolean waitFor(java.util.function.BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) pass(50);
        return done.getAsBoolean();
    }

    /** Whether {@code v} shows a progress spinner. */
    private static boolean spins(View v) {
        if (v instanceof android.widget.ProgressBar) return v.getVisibility() == View.VISIBLE;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (spins(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** The newest dialog is a message (not {@code before}, not a progress indicator), also if a loading's end closed it since. */
    private static boolean messageShown(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != before && d != null && d.findViewById(R.id.tv_content_mess) != null;
    }

    /** Whether a dialog of this test showed {@code text}, also one that a loading's end closed since (DialogFactory.dismissProgress). */
    public static boolean everShown(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> visibleText(d.getWindow().getDecorView()).contains(text));
    }

    /** The visible text of the dialogs showing, empty without one. */
    public static List<String> dialogText() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) out.addAll(visibleText(d.getWindow().getDecorView()));
        }
        return out;
    }

    /** Runs the main looper for a while, for replies that change the current screen. */
    public void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) pass(50);
    }

    /** The texts of the shown text views of the screen, in layout order. */
    public static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public String describe() {
        return current.getClass().getSimpleName() + " " + visibleText(current.getWindow().getDecorView());
    }

    /** Taps item {@code index} of the main screen's bottom bar (0 Jobs, 1 Map, 2 Report, 3 More). */
    public void tab(int index) throws Exception {
        pass(1000);
        ViewGroup bar = builtBar();
        ViewGroup left = (ViewGroup) bar.getChildAt(1);
        ViewGroup side = index < left.getChildCount() ? left : (ViewGroup) bar.getChildAt(2);
        side.getChildAt(index < left.getChildCount() ? index : index - left.getChildCount()).performClick();
        settle(500);
    }

    /** The badge of the bar's More item (item 3, right of the centre button) on the main screen, once the bar is built. */
    public android.widget.TextView moreBadge() throws Exception {
        return (android.widget.TextView) ((ViewGroup) ((ViewGroup) builtBar().getChildAt(2)).getChildAt(1)).getChildAt(1);
    }

    /** The main screen's bottom bar once built: right after a quick sign-in it is not yet (its centre button and two sides come together). */
    private ViewGroup builtBar() throws Exception {
        ViewGroup bar = current.findViewById(R.id.customBottomBar);
        if (!waitFor(() -> bar.getChildCount() == 3, 5000)) throw new AssertionError("the bottom bar has no items");
        return bar;
    }

    /** Waits up to {@code ms} for a showing dialog with a view of {@code id}, and returns that view (null if none came). */
    @SuppressWarnings("unchecked")
    public <V extends View> V dialogView(int id, long ms) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d.findViewById(id);
            }
            return found[0] != null;
        }, ms);
        return (V) found[0];
    }

    /**
     * Signed in: a new booking (Bryant Park to Union Square, fare 18.50) offered to the demo driver, its offer screen
     * shown and accepted; returns with the job's screen open. The caller frees the driver (the booking's status).
     */
    public backend.State.Booking openAcceptedJob(Backend server) throws Exception {
        return openAcceptedJob(server, b -> { });
    }

    /** {@link #openAcceptedJob(Backend)} with the booking made as {@code setUp} says before it is offered. */
    public backend.State.Booking openAcceptedJob(Backend server, java.util.function.Consumer<backend.State.Booking> setUp)
            throws Exception {
        startSignedIn(server);
        settle(500);
        backend.State.Booking offer = server.createBooking("Bryant Park, New York", 40.7536, -73.9832,
                "Union Square, New York", 40.7359, -73.9911, 18.5);
        setUp.accept(offer);
        org.junit.Assert.assertTrue(server.offerBooking(offer.bookId, Backend.DEMO_DRIVER_ID));
        org.junit.Assert.assertEquals(com.ralvalix.driver.ui.dipatching.DispatchActivity.class, follow(5000).getClass());
        org.junit.Assert.assertTrue(((TextView) current.findViewById(R.id.tvOfferPickup)).getText().toString()
                .contains("Bryant Park, New York"));
        click(R.id.btnOfferAccept);
        org.junit.Assert.assertTrue(waitFor(() -> "booked".equals(server.booking(offer.bookId).status), 5000));
        org.junit.Assert.assertEquals(com.ralvalix.driver.ui.bookings.BooksActivity.class, follow(5000).getClass());
        return offer;
    }

    /** A step of a job test, on the job's booking in the stand-in. */
    public interface JobStep {
        void run(backend.State.Booking job) throws Exception;
    }

    /** {@link #openAcceptedJob}, then {@code step}; the demo driver is free again afterwards (a completed job stays so). */
    public void inAcceptedJob(Backend server, JobStep step) throws Exception {
        inAcceptedJob(server, b -> { }, step);
    }

    /** {@link #inAcceptedJob(Backend, JobStep)} with the booking made as {@code setUp} says. */
    public void inAcceptedJob(Backend server, java.util.function.Consumer<backend.State.Booking> setUp, JobStep step)
            throws Exception {
        backend.State.Booking job = openAcceptedJob(server, setUp);
        try {
            step.run(job);
        } finally {
            if (!"completed".equals(job.status)) job.status = "canceled";
        }
    }

    /** A tap on row {@code position} of a list of the current screen (laid out at a phone's size first). */
    public void clickRow(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        rowView(list, position).performClick();
        idle();
    }

    /** A finger on row {@code position} of a list, lifted after {@code holdMs} (a tap, or a long press past 500 ms). */
    public void touchRow(androidx.recyclerview.widget.RecyclerView list, int position, long holdMs) throws Exception {
        View row = rowView(list, position);
        float x = row.getLeft() + 2, y = row.getTop() + 2; // near the row's corner: a later layout at the screen's size keeps it there
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs)); // 0: no layout between
        long up = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Row {@code position} of a list of the current screen, laid out at a phone's size, a second after the last tap. */
    View rowView(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        pass(1000);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** On duty on the map tab: opens the queue list and picks its first queue. */
    public void joinFirstQueue() throws Exception {
        click(R.id.btn_queue);
        androidx.recyclerview.widget.RecyclerView queues = dialogView(R.id.rv_queue, 5000);
        queues.measure(0, 0);
        queues.layout(0, 0, 500, 500);
        queues.getChildAt(0).performClick();
    }

    /** Signed in, My trips refreshed (pull to refresh, socket getMyTrips): the row of booking (or trip) {@code bookId}, -1 without one. */
    public int myTripsRowOf(Backend server, String bookId) throws Exception {
        startSignedIn(server);
        settle(500);
        pullToRefresh(R.id.swipeRefreshLayout);
        androidx.recyclerview.widget.RecyclerView list = current.findViewById(R.id.rvMyTrips);
        waitFor(() -> rowOf(list, bookId) >= 0, 5000);
        return rowOf(list, bookId);
    }

    /** The row of booking (or intercity trip) {@code bookId} in a list of bookings, -1 without one. */
    static int rowOf(androidx.recyclerview.widget.RecyclerView list, String bookId) {
        if (list.getAdapter() == null) return -1;
        List<Object> rows = ((BaseBookAdapter<?>) list.getAdapter()).items();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof unnamed.Booking2 && bookId.equals(((unnamed.Booking2) rows.get(i)).getBookId())) return i;
            if (rows.get(i) instanceof unnamed.Trip && bookId.equals(((unnamed.Trip) rows.get(i)).getTripId())) return i;
        }
        return -1;
    }
}
