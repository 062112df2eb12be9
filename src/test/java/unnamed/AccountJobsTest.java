/*
 * Drives the app's start and account screens through `host` against the backend inherited from
 * AgainstBackend, and checks both the screen reached and what the backend recorded. Each test
 * either signs the demo driver in first with startSignedIn, or opens the launcher or the sign-in
 * screen, and then waits with timeouts for toasts, dialogs or the next activity. Many tests change
 * shared backend records, such as fleet flags, a driver's phone or password, or a referral token.
 * Each puts the value back in a finally block, because that state outlives the test and later
 * tests expect the demo values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import backend.Backend;
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity;
import com.ralvalix.driver.ui.fleetinfo.FleetActivity;
import com.ralvalix.driver.ui.launcher.LauncherActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.server.ServerActivity;
import com.ralvalix.driver.ui.signin.SignInActivity;
import com.ralvalix.driver.ui.update.UpdateActivity;
import com.woma.driver.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and account jobs from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AgainstBackend {
    /**
     * Resolves the resource through the app under test, so assertions compare against the exact
     * text the screens render, in whatever locale the run uses.
     */
    private static String text(AppHost host, int id) {
        return host.app.getString(id);
    }

    /** The toast with this text shows within a few seconds. */
    private void assertToast(int id) throws Exception {
        // Polls for up to 5000 ms because toasts follow backend replies that arrive
        // asynchronously. Only the latest toast is compared, so a later toast hides an earlier one
        // and fails the wait.
        assertTrue(host.waitFor(() -> text(host, id).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * A stored session lets the launcher sign in again without the code step. The last login entry
     * is read because startSignedIn has already logged in once, and the re-sign-in must carry
     * verifyCode "1".
     */
    @Test
    public void launcherSignsAStoredDriverInAgain() throws Exception {
        host.startSignedIn(backend);
        host.launch(LauncherActivity.class);
        assertEquals(MainActivity.class, host.follow(5000).getClass());
        List<backend.State.Received> logins = backend.received("login");
        assertEquals("1", logins.get(logins.size() - 1).data.getAsJsonObject().get("verifyCode").getAsString());
    }

    /**
     * Runs two launcher cases in one test. An inactive fleet must show the inactive-fleet dialog.
     * A stored driver whose phone the backend no longer matches must be sent to sign-in. Each
     * change is undone in finally, so the second case and later tests see an active fleet and the
     * demo phone.
     */
    @Test
    public void launcherShowsAnInactiveFleetAndSendsAnUnknownDriverToSignIn() throws Exception {
        host.startSignedIn(backend);
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).isActive = false;
        try {
            host.launch(LauncherActivity.class);
            assertTrue(host.waitFor(() -> AppHost.dialogText().contains(text(host, R.string.error_fleet_inactive)), 5000));
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).isActive = true;
        }
        // The stored session still holds the demo phone, so after this change the launcher's
        // re-sign-in finds no matching driver.
        backend.state().drivers.get(Backend.DEMO_DRIVER_ID).phone = "5559999";
        try {
            host.launch(LauncherActivity.class);
            assertEquals(SignInActivity.class, host.follow(5000).getClass());
        } finally {
            backend.state().drivers.get(Backend.DEMO_DRIVER_ID).phone = Backend.DEMO_PHONE;
        }
    }

    /**
     * Without a stored session the launcher ends on the fleet-code screen, and follow waits for
     * it. Continuing with an empty field gives the empty-code toast. An unknown code leaves
     * FleetActivity open with the invalid-fleet toast.
     */
    @Test
    public void fleetCodeRefusesAnEmptyAndAnUnknownCode() throws Exception {
        host.launch(LauncherActivity.class);
        host.follow(5000);
        host.click(R.id.btnFleetContinue);
        assertToast(R.string.fleet_code_empty);
        assertEquals(FleetActivity.class, host.enterFleetCode("nosuchfleet").getClass());
        assertToast(R.string.error_fleet_invalid);
    }

    @Test
    public void signInShowsAWrongCodeAndAnUnknownPhone() throws Exception {
        host.openSignIn(Backend.DEMO_FLEET_ID);
        host.submitPhone("5557777");
        // server.json names a sign-up server, so an unknown phone is offered signing up
        assertTrue(AppHost.everShown(text(host, R.string.error_not_registered)));
        host.submitPhone(Backend.DEMO_PHONE);
        // Picks a code that surely differs from the one the backend sent: "1111", or "2222" when
        // "1111" was the real code. No button is pressed after setText, so typing the code alone
        // must trigger the check the wait then sees.
        String wrong = "1111".equals(backend.lastOtp(Backend.DEMO_PHONE)) ? "2222" : "1111";
        ((EditText) host.current.findViewById(R.id.edtCode)).setText(wrong);
        assertTrue(host.waitFor(() -> AppHost.everShown(text(host, R.string.error_invalid_otp)), 5000));
        assertEquals(SignInActivity.class, host.current.getClass());
    }

    /**
     * The password fleet must show the password field. A wrong password for a known phone gives
     * the incorrect toast and keeps the driver on sign-in. Retyping the right password and
     * submitting the same phone reaches main.
     */
    @Test
    public void passwordFleetSignsInWithThePasswordAndRefusesAWrongOne() throws Exception {
        host.openSignIn(Backend.PASSWORD_FLEET_ID);
        EditText password = host.current.findViewById(R.id.editPassword);
        assertEquals(android.view.View.VISIBLE, password.getVisibility());
        password.setText("wrong-one");
        host.submitPhone(Backend.PASSWORD_DRIVER_PHONE);
        assertToast(R.string.error_phone_or_password_incorrect);
        password.setText(Backend.DEMO_PASSWORD);
        host.submitPhone(Backend.PASSWORD_DRIVER_PHONE);
        assertEquals(MainActivity.class, host.follow(5000).getClass());
    }

    /**
     * The wrong current password gives its toast and keeps the screen open. The second attempt
     * changes the password, which is verified on the backend's own driver record. finally restores
     * DEMO_PASSWORD even on failure, because other tests sign in with it.
     */
    @Test
    public void changePasswordRefusesAWrongCurrentOneAndKeepsTheNewOne() throws Exception {
        host.startSignedIn(backend);
        host.start(ChangePasswordActivity.Companion.newIntent(host.app, false));
        ((EditText) host.current.findViewById(R.id.edtCurrentPassword)).setText("not-it");
        ((EditText) host.current.findViewById(R.id.edtNewPassword)).setText("fresh-pass");
        ((EditText) host.current.findViewById(R.id.edtConfirmPassword)).setText("fresh-pass");
        host.click(R.id.btnChangePassword);
        assertToast(R.string.change_password_wrong_current);
        ((EditText) host.current.findViewById(R.id.edtCurrentPassword)).setText(Backend.DEMO_PASSWORD);
        host.click(R.id.btnChangePassword);
        try {
            assertToast(R.string.change_password_success);
            assertEquals("fresh-pass", backend.driver(Backend.DEMO_DRIVER_ID).password);
        } finally {
            backend.driver(Backend.DEMO_DRIVER_ID).password = Backend.DEMO_PASSWORD;
        }
    }

    @Test
    public void aSecondSignInElsewhereSignsThisDeviceOut() throws Exception {
        host.startSignedIn(backend);
        // The push is sent to the already signed-in demo driver. The dialog's OK must end the
        // session and lead to sign-in.
        assertTrue(backend.push(Backend.DEMO_DRIVER_ID, "duplicatedAccount", null));
        assertTrue(host.waitFor(() -> AppHost.dialogText().contains(text(host, R.string.duplicated_account)), 5000));
        host.clickInDialog(R.id.btnOK);
        assertEquals(SignInActivity.class, host.follow(5000).getClass());
    }

    @Test
    public void aNewRevisionOffersAnOptionalUpdateThatNoThanksSkips() throws Exception {
        // The fleet's default revision is 4.6.4600, which finally restores. Reporting 4.6.4700
        // makes the sign-in end on UpdateActivity. The fleet is restored before the update-screen
        // checks, since that screen is already open by then.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).currentRev = "4.6.4700";
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).editAvatar = false; // read as the terms not yet accepted
        try {
            host.openSignIn(Backend.DEMO_FLEET_ID);
            assertEquals(UpdateActivity.class, host.signIn(Backend.DEMO_PHONE, () -> backend.lastOtp(Backend.DEMO_PHONE)).getClass());
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).currentRev = "4.6.4600";
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).editAvatar = true;
        }
        // An optional update shows remind-later, and No thanks goes on to main.
        assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.btnRemindLater).getVisibility());
        host.click(R.id.btnNoThank);
        assertEquals(MainActivity.class, host.follow(5000).getClass());
    }

    @Test
    public void aRequiredUpdateOpensTheForcedUpdateScreenWhichLeadsToTheStore() throws Exception {
        host.startSignedIn(backend);
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).packageId = "com.example.driver.next";
        try {
            backend.requireUpdate(Backend.DEMO_FLEET_ID);
            assertEquals(UpdateActivity.class, host.follow(5000).getClass());
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).forceUpdate = false;
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).packageId = "com.woma.driver";
        }
        // A required update hides remind-later, so the only way on is the store.
        assertEquals(android.view.View.GONE, host.current.findViewById(R.id.btnRemindLater).getVisibility());
        host.click(R.id.btnUpdateNow);
        android.content.Intent store = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.driver.next", store.getDataString());
    }

    @Test
    public void forgotPasswordNeedsAPhoneAndResetsAKnownOne() throws Exception {
        // The reset goes to the REST server that a sign-in on this device stored.
        host.openSignIn(Backend.PASSWORD_FLEET_ID);
        ((EditText) host.current.findViewById(R.id.editPassword)).setText(Backend.DEMO_PASSWORD);
        // The password sign-in stores the REST server that the reset later uses. The settle covers
        // the location service's re-sign-in from main before sign-in is opened again.
        host.submitPhone(Backend.PASSWORD_DRIVER_PHONE);
        host.follow(5000);
        host.settle(1500); // the location service starts and signs in again from main
        host.start(SignInActivity.Companion.newIntent(host.app, null));
        host.settle(500);
        EditText phone = host.current.findViewById(R.id.editPhone);
        phone.setText("");
        host.click(R.id.tvForgotPassword);
        // An empty phone is refused at once with a toast, before any confirmation dialog.
        assertToast(R.string.error_no_phone_forgot_password);
        phone.setText("5559876");
        host.tapAndConfirm(R.id.tvForgotPassword);
        assertToast(R.string.reset_password_wrong_number);
        phone.setText(Backend.PASSWORD_DRIVER_PHONE);
        host.tapAndConfirm(R.id.tvForgotPassword);
        // The success text is formatted with the phone prefixed by "+1", the country code the
        // sign-in form shows for this phone, e.g. "+1" followed by PASSWORD_DRIVER_PHONE.
        String shown = host.app.getString(R.string.reset_password_success, "+1" + phone.getText().toString().trim());
        boolean reset = host.waitFor(() -> AppHost.everShown(shown), 5000);
        // Reset before the assertion so a failed wait still leaves the password other tests sign
        // in with.
        backend.driver(Backend.PASSWORD_DRIVER_ID).password = Backend.DEMO_PASSWORD;
        assertTrue(reset);
    }

    @Test
    public void termsLinksShowTheFleetsPageOrTheDefaultText() throws Exception {
        // Under "customized" content, the fleet's termOfUse URL is what the first link opens.
        // termOfUse is restored to "" after the fleet screen has already read it.
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).contentFrom = "customized";
        backend.state().fleets.get(Backend.DEMO_FLEET_ID).termOfUse = "https://fleet.example/terms";
        try {
            host.launch(LauncherActivity.class);
            host.follow(5000);
            host.enterFleetCode(Backend.DEMO_FLEET_ID);
        } finally {
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).contentFrom = "default";
            backend.state().fleets.get(Backend.DEMO_FLEET_ID).termOfUse = "";
        }
        android.widget.TextView terms = host.current.findViewById(R.id.tvTerm);
        android.text.style.URLSpan[] links = ((android.text.Spanned) terms.getText())
                .getSpans(0, terms.length(), android.text.style.URLSpan.class);
        // The spans are taken in text order: the first is the terms link and the second the
        // privacy link, which has no custom page and so shows the default text.
        links[0].onClick(terms);
        host.follow(5000);
        android.webkit.WebView web = host.current.findViewById(R.id.webTerm);
        assertEquals("https://fleet.example/terms", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // Finishing the web screen returns to the fleet screen, so follow then finds the second
        // link's screen rather than the first one.
        host.current.finish();
        links[1].onClick(terms);
        host.follow(5000);
        web = host.current.findViewById(R.id.webTerm);
        assertEquals(text(host, R.string.privacy_policy_default),
                org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void serverScreenChecksTheFleetAtTheTypedServerBeforeSaving() throws Exception {
        // Long-pressing the root view of the sign-in fragment opens the server settings screen.
        host.openSignIn(Backend.DEMO_FLEET_ID);
        ((androidx.fragment.app.FragmentActivity) host.current).getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame).requireView().performLongClick();
        assertEquals(ServerActivity.class, host.follow(5000).getClass());
        host.settle(300);
        EditText fleet = host.current.findViewById(R.id.edtFleetId);
        fleet.setText("nosuchfleet");
        host.click(R.id.btnApply);
        // Apply checks the fleet at the typed server before saving. An unknown fleet gives the
        // toast and the screen stays open. A known fleet finishes the screen, and the last
        // /api/fleet/info request must carry that id.
        assertToast(R.string.error_fleet_invalid);
        fleet.setText(Backend.DEMO_FLEET_ID);
        host.click(R.id.btnApply);
        assertTrue(host.waitFor(host.current::isFinishing, 5000));
        List<backend.State.Received> checks = backend.received("/api/fleet/info");
        assertEquals(Backend.DEMO_FLEET_ID, checks.get(checks.size() - 1).data.getAsJsonObject().get("fleetId").getAsString());
    }

    @Test
    public void aLinkWithCountryAndPhoneFillsTheSignInForm() throws Exception {
        host.openSignIn(Backend.DEMO_FLEET_ID);
        // The query separates its two parameters with a comma, not "&". GB must select +44, and
        // the phone field must hold 7700900123 once replaceAll strips the formatting characters.
        host.start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("https://fleet.example/driver?country=GB,phone=7700900123"))
                .setClass(host.app, SignInActivity.class));
        host.settle(500);
        assertEquals("+44", ((android.widget.TextView) host.current.findViewById(R.id.tvCountry)).getText().toString());
        assertEquals("7700900123", ((EditText) host.current.findViewById(R.id.editPhone)).getText().toString()
                .replaceAll("[^0-9]", ""));
    }

    @Test
    public void theConnectionBannerFollowsTheSocketThroughAnOutage() throws Exception {
        host.startSignedIn(backend);
        host.settle(1500);
        // While the socket is down, reconnect attempts fail and the banner turns to the connection
        // error within 10 s. After socketBack it shows "connected" within 20 s.
        backend.socketDown();
        // Reconnecting brings up the banner, and each failed attempt turns it to the connection error.
        assertTrue(host.waitFor(() -> host.describe().contains(text(host, R.string.error_no_connection)), 10000));
        backend.socketBack();
        assertTrue(host.waitFor(() -> host.describe().contains(text(host, R.string.connected)), 20000));
        // pass advances 2500 ms, past the 2 s hide delay, so the connected text must be gone.
        host.pass(2500); // the banner goes 2 s after the reconnection
        assertFalse(host.describe().contains(text(host, R.string.connected)));
    }

    @Test
    public void aMockFixEndsTheSessionWithTheMockLocationDialog() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // A GPS fix flagged with setMock(true) and fed through the shadow LocationManager must end
        // the session on MockLocationActivity showing the mock-location dialog.
        android.location.Location fake = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fake.setLatitude(40.7484);
        fake.setLongitude(-73.9857);
        fake.setAccuracy(5);
        fake.setTime(System.currentTimeMillis());
        fake.setMock(true);
        org.robolectric.Shadows.shadowOf(host.app.getSystemService(android.location.LocationManager.class)).simulateLocation(fake);
        assertEquals(com.ralvalix.driver.AppActivity2.MockLocationActivity.class, host.follow(5000).getClass());
        host.settle(300);
        assertTrue(AppHost.dialogText().contains(text(host, R.string.error_mock_location)));
    }

    @Test
    public void aDeniedLocationPermissionSendsTheDriverToTheAppsSettings() throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        // Denies fine location after sign-in. Tab 3's setting icon opens a screen that asks for
        // the permission again.
        org.robolectric.Shadows.shadowOf(host.app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        host.tab(3);
        host.click(R.id.imgSetting); // the next screen asks for the permission as it resumes
        host.follow(5000);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                org.robolectric.Shadows.shadowOf(host.current).getLastRequestedPermission();
        // Replays the recorded request with its own request code and permissions, so the activity
        // matches the answer to its request, and answers PERMISSION_DENIED. That must lead to the
        // rationale dialog.
        host.current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(com.ralvalix.driver.AppActivity2.MockLocationActivity.class, host.follow(5000).getClass());
        host.settle(300);
        assertTrue(AppHost.dialogText().contains(text(host, R.string.requesting_location_access_rationale)));
    }

    /** The device's Play Store, which hands the app the referrer it was installed with: the demo referral token. */
    private void installedByReferral() {
        // Registers the store package, its referrer service and the bind intent filter. It then
        // binds that intent to an in-test stub, so the app's install-referrer client finds a
        // service. The stub's reply bundle carries install_referrer "referralToken=" plus
        // DEMO_REFERRAL_TOKEN.
        android.content.ComponentName store = new android.content.ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        android.content.pm.PackageInfo storePackage = new android.content.pm.PackageInfo();
        storePackage.packageName = store.getPackageName();
        storePackage.setLongVersionCode(80837300);
        org.robolectric.shadows.ShadowPackageManager packages = org.robolectric.Shadows.shadowOf(host.app.getPackageManager());
        packages.installPackage(storePackage);
        packages.addServiceIfNotPresent(store);
        packages.addIntentFilterForService(store,
                new android.content.IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        org.robolectric.Shadows.shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store,
                new com.google.android.finsky.externalreferrer.IGetInstallReferrerService.Stub() {
                    @Override
                    public android.os.Bundle c(android.os.Bundle request) {
                        android.os.Bundle referrer = new android.os.Bundle();
                        referrer.putString("install_referrer", "referralToken=" + Backend.DEMO_REFERRAL_TOKEN);
                        return referrer;
                    }
                });
    }

    @Test
    public void anInstallReferralLooksUpTheInvitedPhoneAndSignsItIn() throws Exception {
        installedByReferral();
        host.openSignIn(Backend.DEMO_FLEET_ID);
        // The referrer is read asynchronously after sign-in opens. The first refer_user request
        // must carry the token, and the phone it finds must go straight on to the code step.
        assertTrue(host.waitFor(() -> !backend.received("refer_user").isEmpty(), 10000));
        assertEquals(Backend.DEMO_REFERRAL_TOKEN,
                backend.received("refer_user").get(0).data.getAsJsonObject().get("referralToken").getAsString());
        // The invited phone signs in: the sign-in goes on to its code step.
        assertTrue(host.waitFor(() -> host.current.findViewById(R.id.verifyView).getVisibility() == android.view.View.VISIBLE, 10000));
    }

    /** The demo driver with a phone in Great Britain; {@link #danaBackHome} puts her US phone back. */
    private backend.State.Driver danaInBritain(String phone) {
        // Changes the backend's own demo driver record, not a copy. Every caller must call
        // danaBackHome in finally.
        backend.State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        dana.country = "GB";
        dana.countryCode = "+44";
        dana.phone = phone;
        return dana;
    }

    private void danaBackHome() {
        backend.State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        dana.country = Backend.DEMO_COUNTRY;
        dana.countryCode = Backend.DEMO_COUNTRY_CODE;
        dana.phone = Backend.DEMO_PHONE;
    }

    @Test
    public void aDriverOutsideTheDefaultCountryPicksTheirsFromTheFlagsList() throws Exception {
        backend.State.Driver dana = danaInBritain("7700900123");
        try {
            host.openSignIn(Backend.DEMO_FLEET_ID);
            // The flag opens the country list, whose header keeps the select-a-country title.
            // Searching "United King" leaves the United Kingdom at row 0. The idle calls let the
            // filter and the click's update run before the checks.
            host.click(R.id.tvFlag);
            assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.countryView).getVisibility());
            assertEquals(TitleFormatter.INSTANCE.format(host.app.getString(R.string.register_select_a_country)), // the list's title stays
                    String.valueOf(((com.ralvalix.driver.Header) host.current.findViewById(R.id.header)).getToolBar().getTitle()));
            ((EditText) host.current.findViewById(R.id.search_src_text)).setText("United King");
            host.idle();
            ((android.widget.ListView) host.current.findViewById(R.id.lvCountry)).performItemClick(null, 0, 0);
            host.idle();
            assertEquals("+44", ((android.widget.TextView) host.current.findViewById(R.id.tvCountry)).getText().toString());
            assertEquals(MainActivity.class, host.signIn(dana.phone, () -> backend.lastOtp(dana.phone)).getClass());
        } finally {
            danaBackHome();
        }
    }

    @Test
    public void signUpInTheSignInMenuOpensTheSignUpPageOfTheServerSettings() throws Exception {
        host.openSignIn(Backend.DEMO_FLEET_ID);
        // The sign-up menu action opens TermActivity, which loads the backend's HTTP address plus
        // "/signup".
        host.click(R.id.actionSignUp);
        assertEquals(com.ralvalix.driver.ui.term.TermActivity.class, host.follow(5000).getClass());
        android.webkit.WebView web = host.current.findViewById(R.id.webTerm);
        assertEquals(backend.httpUrl() + "/signup", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aDriverRatedFourPointSixSignsIn() throws Exception {
        // A non-whole rating of 4.6 must not block the sign-in; finally restores 5.0.
        backend.driver(Backend.DEMO_DRIVER_ID).rating = 4.6;
        try {
            assertEquals(MainActivity.class, host.startSignedIn(backend).getClass());
        } finally {
            backend.driver(Backend.DEMO_DRIVER_ID).rating = 5.0;
        }
    }

    @Test
    public void theCodeStepOfAnInstallReferralSignsInThePhoneItFound() throws Exception {
        backend.State.Driver dana = danaInBritain("7700900456");
        // Maps the token to the British phone, so refer_user answers with it and the code step
        // goes to that phone.
        backend.state().referralTokens.put(Backend.DEMO_REFERRAL_TOKEN, new String[] {dana.phone, dana.country});
        try {
            installedByReferral();
            host.openSignIn(Backend.DEMO_FLEET_ID);
            assertTrue(host.waitFor(() -> host.current.findViewById(R.id.verifyView).getVisibility() == android.view.View.VISIBLE, 10000));
            ((EditText) host.current.findViewById(R.id.edtCode)).setText(backend.lastOtp(dana.phone));
            // The longer 15 s wait covers the referral lookup, the code check and the move to
            // main.
            assertEquals(MainActivity.class, host.follow(15000).getClass());
        } finally {
            danaBackHome();
            // dana is the backend's record, so after danaBackHome this maps the token back to the
            // demo phone and country.
            backend.state().referralTokens.put(Backend.DEMO_REFERRAL_TOKEN, new String[] {dana.phone, dana.country});
        }
    }
}
