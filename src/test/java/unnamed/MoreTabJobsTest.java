/*
 * Walks the More tab's rows and the screens they open, on the signed-in app, checking what the
 * screens show and what reaches the backend. The rows cover profile, inbox, settings and shift,
 * vehicles, documents, emergency contacts, referral code, QR image, referral earnings and the
 * avatar. Private helpers put the app on a given screen: onMoreTab for the tab itself, open for a
 * row's screen and its visible text, vehicleList, addEmergencyContact, saveReferralCode and
 * referralEarningsReport for deeper screens; text reads a TextView of the current screen. Most
 * tests that change the shared backend state, such as ratings, vehicles, contacts, referral data
 * and avatars, undo it in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import backend.Backend;
import backend.State;
import com.woma.driver.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** More tab jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobsTest extends AgainstBackend {
    /** Signed in, the More tab (the bar's last item) chosen. */
    private void onMoreTab() throws Exception {
        // Sign-in, a one-second settle and the tab switch happen in this order because the tab
        // needs the main screen's bottom bar.
        host.startSignedIn(backend);
        host.settle(1000);
        host.tab(3);
    }

    /** On the More tab, a tap on {@code row}; returns the text of the screen it opened, once settled. */
    private List<String> open(int row) throws Exception {
        onMoreTab();
        host.click(row);
        // follow waits up to five seconds for the opened screen and settle gives it 1.5 s to load
        // before every visible text is gathered from its decor view.
        host.follow(5000);
        host.settle(1500);
        return AppHost.visibleText(host.current.getWindow().getDecorView());
    }

    private String text(int id) {
        // Casts the found view to TextView, so the id must belong to a text view on the current
        // screen.
        return ((android.widget.TextView) host.current.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapTabMoreTabAndProfileShowTheDriverAndTheirRating() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // A rating of 4.3 must appear the same way on the map tab's daily stats, the More tab
        // header and the profile screen.
        dana.rating = 4.3;
        try {
            host.startSignedIn(backend);
            android.widget.TextView dailyRating = host.current.findViewById(R.id.tvRating); // the map tab's daily stats
            assertTrue(host.waitFor(() -> "4.3".equals(dailyRating.getText().toString()), 5000));
            host.settle(1000);
            host.tab(3);
            assertEquals("Dana Demo", text(R.id.tvDriverName));
            assertEquals("4.3", text(R.id.tvStars));
            // The banking row must be visible on the More tab for the demo driver.
            assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.tvBanking).getVisibility());
            host.click(R.id.ctlProfile);
            host.follow(5000);
            host.settle(1000);
            List<String> shown = AppHost.visibleText(host.current.getWindow().getDecorView());
            // The visible text list is the assertion message, so a failure shows what the profile
            // did show; email, phone and rating must all be on it.
            assertTrue(shown.toString(), shown.contains("dana.demo@fleet.example") && shown.contains("+1 5550100") && shown.contains("4.3"));
        } finally {
            dana.rating = 5.0;
        }
    }

    @Test
    public void aDriverWithNoRatingsYetSeesTheTopScoreOnMoreAndTheProfile() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // A rating of 0 must read 5.0, both on the More tab and on the profile.
        dana.rating = 0;
        try {
            onMoreTab();
            assertEquals("5.0", text(R.id.tvStars));
            host.click(R.id.ctlProfile);
            host.follow(5000);
            host.settle(1000);
            assertTrue(AppHost.visibleText(host.current.getWindow().getDecorView()).contains("5.0"));
        } finally {
            dana.rating = 5.0;
        }
    }

    @Test
    public void inboxRowOpensTheDriversInbox() throws Exception {
        open(R.id.tvNotification);
        assertEquals("NotificationActivity", host.current.getClass().getSimpleName());
        // Any request whose name contains inbox counts; no exact endpoint is pinned.
        assertTrue(backend.received().stream().anyMatch(r -> r.name.contains("inbox")));
    }

    @Test
    public void loggingOutSignsOutOnTheServerAndOpensSignIn() throws Exception {
        open(R.id.ctlProfile);
        // Log out sits in the profile screen's options menu; idle lets its confirm dialog show
        // before Yes is clicked.
        shadowOf(host.current).clickMenuItem(R.id.actionLogOut);
        host.idle();
        host.clickInDialog(R.id.btnYes);
        // Yes must send logout to the backend and end on the sign-in screen.
        assertTrue(host.waitFor(() -> !backend.received("logout").isEmpty(), 5000));
        assertEquals("SignInActivity", host.follow(5000).getClass().getSimpleName());
    }

    @Test
    public void settingsStartAShift() throws Exception {
        open(R.id.imgSetting);
        // Shift settings are reached from the settings screen; starting a shift must put the
        // driver on duty on the backend and relabel the button with end_shift.
        host.click(R.id.tvSettingShift);
        host.follow(5000);
        host.settle(500);
        host.click(R.id.btnShift);
        assertTrue(host.waitFor(() -> backend.driver(Backend.DEMO_DRIVER_ID).bookIn == 1, 5000));
        assertTrue(host.waitFor(() -> host.app.getString(R.string.end_shift).equals(text(R.id.btnShift)), 5000));
    }

    @Test
    public void locationAdviceSaysTheDevicesLocationSettingIsFine() throws Exception {
        List<String> shown = open(R.id.imvLocationAdvice);
        // The location advice screen must show the location_setting_ok text.
        assertTrue(shown.toString(), shown.contains(host.app.getString(R.string.location_setting_ok)));
    }

    /** From the More tab: settings, then the vehicle screen once its {@code count} cars are listed; returns the list. */
    private androidx.recyclerview.widget.RecyclerView vehicleList(int count) throws Exception {
        // Settings first, then the vehicle row, each waited for with follow.
        host.click(R.id.imgSetting);
        host.follow(5000);
        host.click(R.id.tvSettingVehicle);
        host.follow(5000);
        androidx.recyclerview.widget.RecyclerView plates = host.current.findViewById(R.id.rvPlates);
        // Waits until the adapter lists exactly count vehicles: 2 for the demo driver, 3 once a
        // third is added.
        assertTrue(host.waitFor(() -> plates.getAdapter().getItemCount() == count, 5000));
        return plates;
    }

    @Test
    public void choosingAnotherVehicleSetsItOnTheServer() throws Exception {
        onMoreTab();
        androidx.recyclerview.widget.RecyclerView plates = vehicleList(2);
        ((EditText) host.current.findViewById(R.id.edtSearchPlate)).setText(Backend.DEMO_PLATE_2);
        host.idle();
        assertEquals(1, plates.getAdapter().getItemCount());
        ((LicensePlateAdapter) plates.getAdapter()).selectPlate("veh-demo-2");
        shadowOf(host.current).clickMenuItem(R.id.actionSave);
        try {
            assertTrue(host.waitFor(() -> "veh-demo-2".equals(backend.driver(Backend.DEMO_DRIVER_ID).vehicleId), 5000));
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
        } finally {
            // The driver's vehicle is set back to the demo vehicle whatever the outcome.
            backend.driver(Backend.DEMO_DRIVER_ID).vehicleId = Backend.DEMO_VEHICLE_ID;
        }
    }

    @Test
    public void aboutShowsTheFleetsContacts() throws Exception {
        List<String> shown = open(R.id.tvAbout);
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains("support@demo.example")));
        // Exactly one call to the about content endpoint is made for the screen.
        assertEquals(1, backend.received("/api/v3/about/get_content").size());
    }

    @Test
    public void documentsListTheDriversDocumentsAndOpenTheViewer() throws Exception {
        open(R.id.tvDocument);
        ListView list = host.current.findViewById(R.id.lvDocuments);
        // The list must show exactly one document, whose adapter item is a Document named Driver
        // licence.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("Driver licence", ((Document) list.getAdapter().getItem(0)).getDocumentName());
        // performItemClick with a null view still calls the list's click listener, which must open
        // the document viewer.
        list.performItemClick(null, 0, 0);
        assertEquals("DocumentDetailActivity", host.follow(5000).getClass().getSimpleName());
    }

    /** Emergency contacts listed, then a new one typed in the add screen and saved. */
    private void addEmergencyContact(String name, String phone) throws Exception {
        open(R.id.tvEmergency);
        ListView list = host.current.findViewById(R.id.lvContacts);
        // The contacts list starts with exactly one entry.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        host.click(R.id.tvAddContact);
        host.follow(5000);
        host.settle(500);
        ((EditText) host.current.findViewById(R.id.edtContactName)).setText(name);
        ((EditText) host.current.findViewById(R.id.edtPhoneNumber)).setText(phone);
        // idle lets the text watchers run before the toolbar's save is clicked.
        host.idle();
        host.click(R.id.actionSave); // the screen's toolbar item
    }

    @Test
    public void emergencyContactsAreListedAndANewOneIsSaved() throws Exception {
        // The contact count before saving, so exactly one more can be expected.
        int before = backend.state().contacts.size();
        try {
            addEmergencyContact("Sam Spare", "2125550123");
            assertTrue(host.waitFor(() -> backend.state().contacts.size() == before + 1, 5000));
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
        } finally {
            // Removed by name so a failed or repeated run leaves no extra contact.
            backend.state().contacts.removeIf(c -> "Sam Spare".equals(c.name));
        }
    }

    @Test
    public void anEmergencyContactsPhoneListedAlreadyIsRefused() throws Exception {
        // The phone typed matches the contact already listed, so the app must show
        // error_contact_exist and the backend must keep its single contact.
        addEmergencyContact("Twin", "2125550199");
        assertTrue(host.waitFor(() -> AppHost.dialogText().contains(host.app.getString(R.string.error_contact_exist)), 5000));
        assertEquals(1, backend.state().contacts.size());
    }

    @Test
    public void anEmergencyContactIsDeletedFromItsScreen() throws Exception {
        // The only contact is kept so finally can put it back once the delete went through.
        backend.State.Contact kept = backend.state().contacts.get(0);
        try {
            open(R.id.tvEmergency);
            ListView list = host.current.findViewById(R.id.lvContacts);
            assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
            list.performItemClick(null, 0, 0);
            host.follow(5000);
            host.settle(500);
            host.click(R.id.tvDeleteContact);
            host.clickInDialog(R.id.btnYes);
            assertTrue(host.waitFor(() -> backend.state().contacts.isEmpty(), 5000));
        } finally {
            // Re-added only when the list is empty, so a failed delete does not leave a duplicate.
            if (backend.state().contacts.isEmpty()) backend.state().contacts.add(kept);
        }
    }

    /** The referral screen from the More tab (its row shows with the driver's valid EVP card), the code typed in edit mode and saved. */
    private void saveReferralCode(String code) throws Exception {
        onMoreTab();
        assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.tvReferral).getVisibility());
        host.click(R.id.tvReferral);
        host.follow(5000);
        host.settle(1000);
        // Before editing, the field holds the driver's current code DANA100 from the backend.
        assertEquals("DANA100", text(R.id.edtReferralCode));
        host.click(R.id.tvEdit);
        ((EditText) host.current.findViewById(R.id.edtReferralCode)).setText(code);
        host.click(R.id.tvSave);
    }

    @Test
    public void theReferralCodeIsShownEditedOnceAndShared() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        try {
            saveReferralCode("DANA2024");
            // The screen must draw a QR image for the code.
            assertTrue(((android.widget.ImageView) host.current.findViewById(R.id.imvQRCode)).getDrawable() != null);
            // The backend must store the new code with referralEdited set, and the edit button
            // must then hide.
            assertTrue(host.waitFor(() -> "DANA2024".equals(dana.referralCode) && dana.referralEdited, 5000));
            assertTrue(host.waitFor(() -> host.current.findViewById(R.id.tvEdit).getVisibility() != android.view.View.VISIBLE, 5000));
            host.click(R.id.tvShare);
            // Polls started activities every 50 ms for up to five seconds until one is a chooser;
            // other started intents are passed over.
            android.content.Intent chooser = null;
            for (long end = System.currentTimeMillis() + 5000; (chooser == null || !android.content.Intent.ACTION_CHOOSER.equals(chooser.getAction()))
                    && System.currentTimeMillis() < end; host.pass(50)) {
                chooser = shadowOf(host.app).getNextStartedActivity();
            }
            android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            // The wrapped share intent's text must contain code=DANA2024; the text is also the
            // assertion message.
            assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT), share.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("code=DANA2024"));
        } finally {
            // Code and edited flag go back to the demo values.
            dana.referralCode = "DANA100";
            dana.referralEdited = false;
        }
    }

    @Test
    public void aReferralCodeTakenOrAlreadyChangedIsRefused() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        try {
            // pat200 must be refused as taken. Then referralEdited is set on the backend directly
            // and Save is pressed again: the app shows referral_updated, hides edit, and the code
            // stays DANA100.
            saveReferralCode("pat200");
            assertTrue(host.waitFor(() -> host.app.getString(R.string.this_referral_code_taken).equals(ShadowToast.getTextOfLatestToast()), 5000));
            dana.referralEdited = true;
            host.click(R.id.tvSave);
            assertTrue(host.waitFor(() -> host.app.getString(R.string.referral_updated).equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(android.view.View.GONE, host.current.findViewById(R.id.tvEdit).getVisibility());
            assertEquals("DANA100", dana.referralCode);
        } finally {
            dana.referralEdited = false;
        }
    }

    @Test
    public void theReferralHistoryListsThePassengersReferred() throws Exception {
        open(R.id.tvReferral);
        // History is reached from the referral screen's toolbar and must list exactly one referred
        // passenger, Carla Complete.
        host.click(R.id.actionHistory); // the screen's toolbar item
        host.follow(5000);
        ListView list = host.current.findViewById(R.id.lvReferralHistory);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("Carla Complete", ((ReferralItem) list.getAdapter().getItem(0)).getRefereeName());
    }

    @Test
    public void referralEarningsOpenTheirReportWithTheTotals() throws Exception {
        // The completed booking gets the current time as its completed stamp, in UTC with
        // milliseconds and a trailing Z.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        backend.booking(Backend.DEMO_BOOK_COMPLETED).time.put("completed", iso.format(new java.util.Date()));
        // The report is opened once the referral earnings read exactly $1.59; it must then list
        // one row, a total number of 1 and a total containing 1.59.
        ListView list = referralEarningsReport("$1.59"::equals);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", text(R.id.tvTotalNumber));
        assertTrue(text(R.id.tvTotalReferralEarning), text(R.id.tvTotalReferralEarning).contains("1.59"));
    }

    /** Signed in, the report tab's earnings, once their referral earnings read as {@code earned}: their report viewed, once it lists rows. */
    private ListView referralEarningsReport(java.util.function.Predicate<String> earned) throws Exception {
        // Index 2 is the report tab; the earnings button is clicked only once enabled.
        host.startSignedIn(backend);
        host.settle(500);
        host.tab(2);
        assertTrue(host.waitFor(() -> host.current.findViewById(R.id.btnReportEarnings).isEnabled(), 5000));
        host.click(R.id.btnReportEarnings);
        host.follow(3000);
        // earned decides when the referral figure is ready, so callers can wait for an exact
        // amount or any non-empty text.
        assertTrue(host.waitFor(() -> earned.test(text(R.id.tvReferral)), 5000));
        host.click(R.id.tvReferral);
        host.follow(3000);
        // The referral screen's view button opens the full report list.
        host.click(R.id.btnView);
        host.follow(3000);
        ListView list = host.current.findViewById(R.id.lvAllReport);
        // The adapter may be null until the report loads, hence the null check before counting
        // rows.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        return list;
    }

    @Test
    public void theReferralEarningsReportIsMailedToTheTypedAddress() throws Exception {
        // A completed ride with a total of 24, whose passenger is recorded as referred by the demo
        // driver, gives referral earnings to report; any non-empty figure is accepted.
        State.Booking ride = backend.createBooking("Grand Central, New York", 40.7527, -73.9772, "Union Square, New York", 40.7359, -73.9911, 24);
        ride.total = 24;
        ride.status = "completed";
        ride.time.put("completed", Backend.inMinutes(0));
        backend.state().referees.put(ride.psgUserId, Backend.DEMO_DRIVER_ID); // a passenger Dana referred
        try {
            referralEarningsReport(earned -> !earned.isEmpty());
            // The mail dialog's address field is waited for up to three seconds before the address
            // is typed.
            host.click(R.id.actionMail); // the screen's toolbar item
            ((EditText) host.dialogView(R.id.edtMail, 3000)).setText("payouts@dana.example");
            host.clickInDialog(R.id.btnSend);
            // The backend's mail log must hold a referralEarning mail to the typed address;
            // entries without a type are skipped.
            assertTrue(host.waitFor(() -> backend.state().mails.stream().anyMatch(m -> m.has("type")
                    && "referralEarning".equals(m.get("type").getAsString()) && "payouts@dana.example".equals(m.get("email").getAsString())), 5000));
        } finally {
            // The ride is canceled rather than removed, and its referee link is dropped.
            ride.status = "canceled";
            backend.state().referees.remove(ride.psgUserId);
        }
    }

    @Test
    public void theProfileShowsTheDriversAvatar() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // A blank 70x70 RGB image is written as PNG bytes and served as the avatar at the given
        // path.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(70, 70, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        dana.avatarImage = png.toByteArray();
        dana.avatar = "/files/avatar-dana.png";
        try {
            onMoreTab();
            host.click(R.id.ctlProfile);
            host.follow(5000);
            android.widget.ImageView avatar = host.current.findViewById(R.id.imgAvatar);
            // the image, cut to the view's size; the placeholder keeps its own
            assertTrue(host.waitFor(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == avatar.getWidth(), 5000));
        } finally {
            dana.avatar = "";
            dana.avatarImage = null;
        }
    }

    @Test
    public void aNewAvatarFromTheCameraIsCroppedSentAndShownInMore() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // Camera and storage permissions are granted up front so the photo path opens without a
        // prompt.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            onMoreTab();
            // The main screen is kept so its More tab avatar can be checked after the profile
            // changes it.
            android.app.Activity main = host.current;
            host.click(R.id.ctlProfile);
            host.follow(5000);
            host.settle(1000);
            assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.tvEdit).getVisibility()); // a verified profile
            host.click(R.id.imgAvatar);
            // Take photo must start an ACTION_IMAGE_CAPTURE intent carrying an EXTRA_OUTPUT uri.
            host.clickInDialog(R.id.btnTakePhoto);
            android.content.Intent camera = shadowOf(host.app).getNextStartedActivity();
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888);
            // A 200x150 PNG is written to that uri, then RESULT_OK with no data is delivered, so
            // the app must read the file it named.
            try (java.io.OutputStream out = host.app.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); // the camera writes its photo
            }
            shadowOf(host.current).receiveResult(camera, android.app.Activity.RESULT_OK, null);
            host.idle();
            // The crop intent the app starts is built into a real crop screen here; Done must
            // finish it with a result.
            android.content.Intent crop = shadowOf(host.app).getNextStartedActivity();
            android.app.Activity cropper = org.robolectric.Robolectric.buildActivity(
                    com.ralvalix.driver.ui.main.more.profile.CropActivity.class, crop).setup().get();
            shadowOf(cropper).clickMenuItem(R.id.actionDone);
            assertTrue(host.waitFor(cropper::isFinishing, 5000));
            android.content.Intent cropped = shadowOf(cropper).getResultIntent();
            // The result's file extra names the cropped image file, read back with ImageIO.
            java.awt.image.BufferedImage jpeg = javax.imageio.ImageIO.read(new java.io.File(cropped.getStringExtra("file")));
            assertEquals("70x70", jpeg.getWidth() + "x" + jpeg.getHeight()); // cropped to 70x70
            android.widget.ImageView avatar = main.findViewById(R.id.imgAvatar);
            // The drawable before the upload is kept so a new one can be told apart.
            android.graphics.drawable.Drawable before = avatar.getDrawable();
            shadowOf(host.current).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);
            assertTrue(host.waitFor(() -> dana.avatarImage != null, 5000));
            // Bytes 1 to 3 of any PNG file spell PNG, so the backend must have stored PNG bytes.
            assertEquals("PNG", new String(dana.avatarImage, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
            assertTrue(host.waitFor(() -> avatar.getDrawable() != before
                    && avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000)); // shown in More
        } finally {
            dana.avatar = "";
            dana.avatarImage = null;
        }
    }

    @Test
    public void aPasswordDriversProfileOffersChangingThePassword() throws Exception {
        State.Driver pat = backend.driver(Backend.PASSWORD_DRIVER_ID);
        // Pat signs in with an own password; it is restored right after sign-in, before the
        // profile checks.
        pat.password = "own-pass-77";
        try {
            // Sign-in opens for the password fleet; the password is typed before the phone is
            // submitted.
            host.openSignIn(Backend.PASSWORD_FLEET_ID);
            ((EditText) host.current.findViewById(R.id.editPassword)).setText(pat.password);
            host.submitPhone(Backend.PASSWORD_DRIVER_PHONE);
            host.follow(5000);
        } finally {
            pat.password = Backend.DEMO_PASSWORD;
        }
        host.settle(1000);
        host.tab(3);
        host.click(R.id.ctlProfile);
        host.follow(5000);
        host.settle(1000);
        // The change password row must carry its title and open the change password screen.
        assertEquals(host.app.getString(R.string.change_password_title), text(R.id.tvChangePassword));
        host.click(R.id.tvChangePassword);
        assertEquals("ChangePasswordActivity", host.follow(5000).getClass().getSimpleName());
    }

    @Test
    public void theMapTabsVehicleCardFollowsTheVehicleChosenInSettings() throws Exception {
        // A third vehicle of the demo fleet is added to the driver's list, so vehicleList waits
        // for 3.
        State.Vehicle van = new State.Vehicle();
        van.vehicleId = "veh-own-van";
        van.plateNumber = "OWN-789";
        van.vehicleType = "Van";
        van.fleetId = Backend.DEMO_FLEET_ID;
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        backend.state().vehicles.put(van.vehicleId, van);
        dana.vehicleIds.add(van.vehicleId);
        try {
            onMoreTab();
            android.widget.TextView card = host.current.findViewById(R.id.tvLicenseNumber); // the map tab's, kept by the pager
            // Before the change the card shows the demo plate.
            assertEquals(Backend.DEMO_PLATE, card.getText().toString());
            androidx.recyclerview.widget.RecyclerView plates = vehicleList(3);
            ((LicensePlateAdapter) plates.getAdapter()).selectPlate(van.vehicleId);
            shadowOf(host.current).clickMenuItem(R.id.actionSave);
            // After Save the map tab's card must show the new plate without the tab being
            // reopened.
            assertTrue(host.waitFor(() -> "OWN-789".equals(card.getText().toString()), 5000));
        } finally {
            dana.vehicleId = Backend.DEMO_VEHICLE_ID;
            dana.vehicleIds.remove(van.vehicleId);
            backend.state().vehicles.remove(van.vehicleId);
        }
    }

    @Test
    public void aDocumentOfTheDriversOwnLoadsInTheViewer() throws Exception {
        State.Document insurance = new State.Document();
        insurance.documentId = "doc-own-insurance";
        insurance.userId = Backend.DEMO_DRIVER_ID;
        insurance.documentName = "Vehicle insurance";
        insurance.documentUrl = "/files/insurance.pdf";
        backend.state().documents.add(insurance);
        try {
            open(R.id.tvDocument);
            ListView list = host.current.findViewById(R.id.lvDocuments);
            // The new document joins the demo one, so two rows are expected and the second is
            // clicked.
            assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
            list.performItemClick(null, 1, 0);
            host.follow(5000);
            android.webkit.WebView page = host.current.findViewById(R.id.wvDocuments);
            assertTrue(host.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
            // The viewer's URL must end in url= followed by the encoded full backend address of
            // the file.
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("url=" + android.net.Uri.encode(backend.httpUrl() + "/files/insurance.pdf")));
        } finally {
            backend.state().documents.remove(insurance);
        }
    }

    @Test
    public void theReferralsQrImageIsSavedOnYes() throws Exception {
        State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // A new code is set so the exported image belongs to it; finally restores the demo code.
        dana.referralCode = "DANAQR7";
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            open(R.id.tvReferral);
            host.click(R.id.tvExport);
            host.clickInDialog(R.id.btnYes); // Save the QR code image of DANAQR7?
            // The image is looked for in the images folder of the app's external files dir;
            // exactly one file must appear, then the saved_image toast.
            java.io.File images = new java.io.File(host.app.getExternalFilesDir(null), "images");
            assertTrue(host.waitFor(() -> images.list() != null && images.list().length == 1, 5000));
            assertTrue(host.waitFor(() -> host.app.getString(R.string.saved_image).equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            dana.referralCode = "DANA100";
            dana.referralEdited = false;
        }
    }
}
