/*
 * Drives the wallet, top-up, withdrawal, banking and card screens of the signed-in app against the
 * backend. It checks both what the screens show and the balances the backend's state then holds.
 * The helpers build each path in steps: fromMoreTab signs in, picks tab 3 and taps a row;
 * tapAndFollow taps a view and lets the next screen settle; openWallet, fromCashWallet and
 * openTopUp chain these to reach a given screen. Tests that change the backend state undo the
 * change in finally. Some add gateways, bank details or a minimum deposit; others count
 * transactions first and roll back to that count. This keeps the demo balances of $50.00 credit
 * and $31.75 cash for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Backend;
import com.woma.driver.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wallet and payment jobs from the program's start, with the demo driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AgainstBackend {
    /** Signed in, the More tab chosen and {@code row} tapped; returns once the screen it opened settled. */
    private void fromMoreTab(int row) throws Exception {
        host.startSignedIn(backend);
        host.settle(1000);
        host.tab(3);
        host.click(row);
        host.follow(5000);
        host.settle(1500);
    }

    private String text(int id) {
        // Reads the text of a view on the screen in front; the cast fails if that id is not a
        // TextView there.
        return ((android.widget.TextView) host.current.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((android.widget.EditText) host.current.findViewById(id)).setText(text);
        // Idling after setText lets work posted in reaction to the new text run before the next
        // step.
        host.idle();
    }

    private void tapAndFollow(int id) throws Exception {
        host.click(id);
        host.follow(5000);
        // The settle after follow gives the opened screen time to load its data.
        host.settle(1500);
    }

    /** The credit wallet's top-up, with the saved card chosen. */
    private void openTopUp() throws Exception {
        fromMoreTab(R.id.imgWallet);
        tapAndFollow(R.id.llCreditWallet);
        tapAndFollow(R.id.tvTopUp);
        // Waits for the card mask to show 4242 before the test goes on to type an amount.
        assertTrue(host.waitFor(() -> text(R.id.tvCardMask).contains("4242"), 5000));
    }

    /** From the wallets hub, the wallet of {@code row}, showing {@code balance} in {@code balanceView}. */
    private void openWallet(int row, int balanceView, String balance) throws Exception {
        fromMoreTab(R.id.imgWallet);
        tapAndFollow(row);
        // A plain assertion rather than a wait: the balance must already be shown once the wallet
        // screen has settled.
        assertEquals(balance, text(balanceView));
    }

    /** From the wallets hub's cash wallet, the screen its {@code row} opens. */
    private void fromCashWallet(int row) throws Exception {
        fromMoreTab(R.id.imgWallet);
        tapAndFollow(R.id.llCashWallet);
        tapAndFollow(row);
    }

    /** The history list of the screen in front, once it shows a row. */
    private androidx.recyclerview.widget.RecyclerView historyRows() throws Exception {
        androidx.recyclerview.widget.RecyclerView rows = host.current.findViewById(R.id.rvTransactionHistory);
        // At least one row within 10 seconds, then a short settle before the list is returned.
        assertTrue(host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 1, 10000));
        host.settle(500);
        return rows;
    }

    @Test
    public void hubShowsTheCreditAndCashBalances() throws Exception {
        fromMoreTab(R.id.imgWallet);
        // The credit balance is waited for; the cash balance is then read at once, with no wait of
        // its own.
        assertTrue(host.waitFor(() -> "$50.00".equals(text(R.id.tvCreditWalletBalance)), 5000));
        assertEquals("$31.75", text(R.id.tvCashWalletBalance));
        assertTrue(backend.received("/api/v3/get_wallet_info").size() >= 1);
    }

    @Test
    public void creditWalletShowsItsBalanceAndHistory() throws Exception {
        openWallet(R.id.llCreditWallet, R.id.tvBalanceAmount, "$50.00");
        tapAndFollow(R.id.tvTransactionHistory);
        historyRows();
        assertTrue(backend.received("/api/v1/report/driver-deposit-mobile").size() >= 1);
    }

    @Test
    public void topUpWithASavedCardIsDeclinedByStripe() throws Exception {
        openTopUp();
        type(R.id.edtAmount, "20");
        host.click(R.id.btnConfirm);
        // The top-up request must reach the backend before the test looks for the toast.
        assertTrue(host.waitFor(() -> !backend.received("topupDriverBalance").isEmpty(), 5000));
        // The server asks for the card holder's confirmation (113); the Stripe stand-in declines it.
        assertTrue(host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Stripe"), 5000));
        // The balance stays at 50.00, so the declined payment credited nothing.
        assertEquals(50.0, backend.state().balance(backend.state().creditWallet, Backend.DEMO_DRIVER_ID, "USD"), 0.001);
    }

    @Test
    public void topUpWithGCashIsPaidOnTheWalletsPageAndCreditsTheWallet() throws Exception {
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        fleet.walletGateways.add("GCash");
        // The transaction count marks the point to roll back to in finally.
        int transactions = backend.state().transactions.size();
        try {
            fromMoreTab(R.id.imgWallet);
            tapAndFollow(R.id.llCreditWallet);
            tapAndFollow(R.id.tvTopUp);
            host.click(R.id.imvCardType);
            host.touchRow(host.current.findViewById(R.id.lvPaymentMethods), 1, 0); // the wallet, after the saved card
            androidx.recyclerview.widget.RecyclerView l = host.current.findViewById(R.id.lvPaymentMethods);
            assertEquals("GCash", text(R.id.tvCardMask));
            type(R.id.edtAmount, "20");
            host.click(R.id.btnConfirm);
            assertTrue(host.waitFor(() -> !backend.received("/api/v3/topup_by_wallet").isEmpty(), 5000));
            host.settle(500);
            // The top-up starts the payment page as an activity; the test takes that intent from
            // the shadow application and builds the activity from it by hand.
            android.content.Intent request = shadowOf(host.app).getNextStartedActivity();
            android.app.Activity page = org.robolectric.Robolectric.buildActivity(
                    com.ralvalix.driver.ui.third_party.ThirdPartyActivity.class, request).setup().get();
            // The driver pays on the wallet's page, which then goes to the top-up's return address.
            android.webkit.WebView web = page.findViewById(R.id.webThirdParty);
            java.net.URL url = new java.net.URL(shadowOf(web).getLastLoadedUrl());
            // The page's HTML is fetched over HTTP from the URL the web view loaded, and its first
            // link is taken as the pay link.
            String html = new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher pay = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(html);
            assertTrue(html, pay.find());
            java.net.HttpURLConnection paid = (java.net.HttpURLConnection) new java.net.URL(url, pay.group(1)).openConnection();
            // With redirects not followed, the Location header gives the return address, which the
            // page's WebViewClient must claim by returning true.
            paid.setInstanceFollowRedirects(false);
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paid.getHeaderField("Location")));
            // The page's result code and intent are handed back to the top-up screen, which is
            // then expected to finish.
            shadowOf(host.current).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
            // 50 plus the 20 topped up gives 70.
            assertEquals(70.0, backend.state().balance(backend.state().creditWallet, Backend.DEMO_DRIVER_ID, "USD"), 0.001);
        } finally {
            fleet.walletGateways.clear();
            backend.state().undoTransactionsAfter(transactions);
        }
    }

    @Test
    public void aWalletIsListedOnceWhenTheTopUpIsMadeAgainWithoutTheServer() throws Exception {
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        fleet.walletGateways.add("GCash");
        try {
            fromMoreTab(R.id.imgWallet);
            tapAndFollow(R.id.llCreditWallet);
            tapAndFollow(R.id.tvTopUp);
            backend.socketDown(); // the list asked for again gets no answer: the one kept is shown
            // Rotation recreates the screen, which then asks for the payment method list again.
            host.rotate();
            host.click(R.id.imvCardType);
            androidx.recyclerview.widget.RecyclerView methods = host.current.findViewById(R.id.lvPaymentMethods);
            assertEquals(2, methods.getAdapter().getItemCount()); // the saved card and GCash
        } finally {
            backend.socketBack();
            fleet.walletGateways.clear();
        }
    }

    @Test
    public void topUpForACustomerMovesCreditToTheirAccount() throws Exception {
        fromMoreTab(R.id.imgWallet);
        tapAndFollow(R.id.llCreditWallet);
        tapAndFollow(R.id.tvTopUpCustomer);
        type(R.id.edtPhoneNumber, "5550201");
        type(R.id.edtAmount, "."); // a lone point while typing is no amount yet
        type(R.id.edtAmount, "10");
        host.click(R.id.btnConfirm);
        assertTrue(host.waitFor(() -> !backend.received("/api/v3/get_customer_by_phone").isEmpty(), 5000));
        host.settle(500);
        // The dialog must name the customer found by the phone number before the transfer is
        // confirmed.
        assertTrue(AppHost.dialogText().toString(), AppHost.dialogText().stream().anyMatch(t -> t.contains("Olivia Offer")));
        // Counted only now, so the rollback removes just the transfer.
        int transactions = backend.state().transactions.size();
        host.clickInDialog(R.id.btnYes);
        try {
            assertTrue(host.waitFor(() -> !backend.received("/api/v3/driver_topup_pax").isEmpty(), 5000));
            // == on doubles is used here; the customer's credit wallet must reach exactly 10.0.
            assertTrue(host.waitFor(() -> backend.state().balance(backend.state().creditWallet, "psg-100001", "USD") == 10.0, 5000));
            // 50 minus the 10 moved leaves 40 in the driver's credit wallet.
            assertEquals(40.0, backend.state().balance(backend.state().creditWallet, Backend.DEMO_DRIVER_ID, "USD"), 0.001);
        } finally {
            backend.state().undoTransactionsAfter(transactions);
        }
    }

    @Test
    public void cashWalletHistoryListsTheFaresEarningAndATipAfterTheRide() throws Exception {
        int transactions = backend.state().transactions.size();
        // A tip of 4.00 for the demo driver on the completed booking is added before the screen
        // loads, so it is the newest row.
        backend.state().addTransaction(Backend.DEMO_DRIVER_ID, "credit", "tipAfterCompleted", 4.0, "USD", Backend.DEMO_BOOK_COMPLETED, "Tip");
        try {
            fromCashWallet(R.id.tvCashHistory);
            androidx.recyclerview.widget.RecyclerView rows = historyRows();
            // Two rows: the tip and the fare's earning.
            assertTrue(host.waitFor(() -> rows.getAdapter().getItemCount() >= 2, 5000));
            List<String> tip = AppHost.visibleText(host.rowView(rows, 0)); // the newest row
            assertTrue(tip.toString(), tip.containsAll(java.util.Arrays.asList(host.app.getString(R.string.tip_after_ride), "#" + Backend.DEMO_BOOK_COMPLETED, "$4.00")));
            List<String> fare = AppHost.visibleText(host.rowView(rows, 1));
            // The second row is the fare's net earning of $31.75.
            assertTrue(fare.toString(), fare.contains(host.app.getString(R.string.net_earning)) && fare.contains("$31.75"));
        } finally {
            backend.state().undoTransactionsAfter(transactions);
        }
    }

    @Test
    public void cashWalletHistoryFilteredToBankTransfersListsOnlyThem() throws Exception {
        int transactions = backend.state().transactions.size();
        // A bank transfer of -12.5 is added, so the filter has one row to keep beside the fare.
        backend.state().addTransaction(Backend.DEMO_DRIVER_ID, "credit", "bankAccount", -12.5, "USD", null, "6789");
        try {
            fromCashWallet(R.id.tvCashHistory);
            androidx.recyclerview.widget.RecyclerView rows = historyRows();
            assertTrue(host.waitFor(() -> rows.getAdapter().getItemCount() >= 2, 5000)); // the fare and the transfer
            host.click(R.id.actionFilter); // the screen's toolbar item
            host.clickInDialog(R.id.btnTransferToBank);
            // The filter must cut the list down to that single row within 5 seconds.
            assertTrue(host.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
            List<String> shown = AppHost.visibleText(host.rowView(rows, 0));
            // The minus sign of the negative amount comes before the dollar sign.
            assertTrue(shown.toString(), shown.contains("-$12.50"));
        } finally {
            backend.state().undoTransactionsAfter(transactions);
        }
    }

    @Test
    public void cashWalletMovesCashToTheCreditWallet() throws Exception {
        openWallet(R.id.llCashWallet, R.id.tvCashBalance, "$31.75");
        tapAndFollow(R.id.tvWithdraw);
        // Chooses the credit wallet as the destination of the withdrawal.
        host.click(R.id.ctlCreditWallet);
        type(R.id.edtAmount, "10");
        // Counted after the amount is typed and before Confirm, so the rollback covers the
        // withdrawal's transactions.
        int transactions = backend.state().transactions.size();
        host.click(R.id.btnConfirm);
        try {
            assertTrue(host.waitFor(() -> !backend.received("/api/v3/withdrawal_request").isEmpty(), 5000));
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
            // 31.75 minus 10 leaves 21.75 in cash, and 50 plus 10 gives 60 in credit.
            assertEquals(21.75, backend.state().balance(backend.state().cashWallet, Backend.DEMO_DRIVER_ID, "USD"), 0.001);
            assertEquals(60.0, backend.state().balance(backend.state().creditWallet, Backend.DEMO_DRIVER_ID, "USD"), 0.001);
        } finally {
            backend.state().undoTransactionsAfter(transactions);
        }
    }

    @Test
    public void withdrawingToTheVerifiedBankAccountTakesItFromTheCashWallet() throws Exception {
        backend.State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // With an account and a holder set, the banking option withdraws; the account is cleared
        // again in finally.
        dana.bankAccount = "000123456789";
        dana.bankHolder = "Dana Demo";
        int transactions = backend.state().transactions.size();
        try {
            openWallet(R.id.llCashWallet, R.id.tvCashBalance, "$31.75");
            tapAndFollow(R.id.tvWithdraw);
            host.click(R.id.ctlBanking);
            type(R.id.edtAmount, "10");
            host.click(R.id.btnConfirm);
            assertTrue(host.waitFor(() -> host.current.isFinishing(), 5000));
            // Only the cash side is checked: 31.75 minus 10 leaves 21.75.
            assertEquals(21.75, backend.state().balance(backend.state().cashWallet, Backend.DEMO_DRIVER_ID, "USD"), 0.001);
        } finally {
            dana.bankAccount = null;
            backend.state().undoTransactionsAfter(transactions);
        }
    }

    @Test
    public void withdrawingWithoutABankAccountOffersToAddIt() throws Exception {
        fromCashWallet(R.id.tvWithdraw);
        host.click(R.id.ctlBanking);
        host.clickInDialog(R.id.btnYes);
        // Compared by simple name, since that screen's class is not imported here.
        assertEquals("BankingInfoActivity", host.follow(5000).getClass().getSimpleName());
    }

    @Test
    public void bankingInfoIsSavedToTheServer() throws Exception {
        fromMoreTab(R.id.tvBanking);
        // The account number field turns visible once the screen has loaded.
        assertTrue(host.waitFor(() -> host.current.findViewById(R.id.tilAccNumber).getVisibility() == android.view.View.VISIBLE, 5000));
        assertEquals("Banking Information", // the title its screen set, not the app's name
                String.valueOf(((com.ralvalix.driver.Header) host.current.findViewById(R.id.header)).getToolBar().getTitle()));
        type(R.id.edtBankName, "Demo Bank");
        type(R.id.edtAccName, "Dana Demo");
        type(R.id.edtBranchName, "021000021");
        type(R.id.edtAccNumber, "000123456789");
        host.clickOverflowItem(R.id.actionSave); // the screen's toolbar item
        backend.State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        try {
            // Saved once the backend's driver record holds the typed account number.
            assertTrue(host.waitFor(() -> "000123456789".equals(dana.bankAccount), 5000));
            assertEquals("Dana Demo", dana.bankHolder);
        } finally {
            dana.bankAccount = null;
        }
    }

    @Test
    public void aVerifiedBankAccountIsRemoved() throws Exception {
        backend.State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        dana.bankAccount = "000123456789";
        try {
            fromMoreTab(R.id.tvBanking);
            // The status must read the verified string before delete is used.
            assertTrue(host.waitFor(() -> host.app.getString(R.string.verified).equals(text(R.id.tvStatus)), 5000));
            host.clickOverflowItem(R.id.actionDelete); // the screen's toolbar item
            host.clickInDialog(R.id.btnYes);
            assertTrue(host.waitFor(() -> dana.bankAccount == null, 5000));
        } finally {
            dana.bankAccount = null;
        }
    }

    @Test
    public void anUnverifiedBankAccountIsEditedAndSaved() throws Exception {
        backend.State.Driver dana = backend.driver(Backend.DEMO_DRIVER_ID);
        // An account with every field set and not verified, so the screen opens in its
        // not-verified state.
        dana.bankAccount = "000555000111";
        dana.bankName = "Hudson Savings";
        dana.bankHolder = "Dana Demo";
        dana.bankRouting = "021000021";
        dana.bankVerified = false;
        try {
            fromMoreTab(R.id.tvBanking);
            assertTrue(host.waitFor(() -> host.app.getString(R.string.not_verified).equals(text(R.id.tvStatus)), 5000));
            host.clickOverflowItem(R.id.actionEdit); // the screen's toolbar item
            type(R.id.edtAccNumber, "000555000222");
            host.clickOverflowItem(R.id.actionSave);
            assertTrue(host.waitFor(() -> "000555000222".equals(dana.bankAccount), 5000));
            // A field that was not edited keeps its value through the save.
            assertEquals("Hudson Savings", dana.bankName);
        } finally {
            dana.bankAccount = null;
            // bankVerified is set back to true for the tests that follow.
            dana.bankVerified = true;
        }
    }

    @Test
    public void addCardKeepsSaveOffUntilTheCardIsValidAndSavesItOnceStripeConfirms() throws Exception {
        openTopUp();
        // The card form's TextInputLayouts lay out again on every frame when Robolectric runs frames at once:
        // frames follow the clock here, as on a device.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            tapAndFollow(R.id.tvAddNewCard);
            type(R.id.edtCardHolder, "Dana Driver");
            type(R.id.edtCardNumber, "4000056655665557");
            type(R.id.edtExpDate, "1230");
            type(R.id.edtCVV, "123");
            android.view.MenuItem save = shadowOf(host.current).getOptionsMenu().findItem(R.id.actionSave);
            assertFalse(save.isEnabled()); // the number fails its check digit
            // Only the last digit changes, and Save must be enabled at once, with no wait.
            type(R.id.edtCardNumber, "4000056655665556");
            assertTrue(save.isEnabled());
            // Set only around the save and turned off again in finally, whatever the outcome.
            com.stripe.android.Stripe.setApproveForTests(true);
            try {
                shadowOf(host.current).clickMenuItem(R.id.actionSave);
                assertTrue(host.waitFor(() -> !backend.received("createCreditToken").isEmpty(), 5000));
            } finally {
                com.stripe.android.Stripe.setApproveForTests(false);
            }
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false); // it outlives the test otherwise
        }
        backend.state().cards.removeIf(card -> card.cardMask.endsWith("5556")); // the top-up tests choose the only card
        // The token request the backend received carries "sca":true.
        assertTrue(backend.received("createCreditToken").get(0).data.toString().contains("\"sca\":true"));
        assertTrue(host.waitFor(host.current::isFinishing, 5000)); // saved: back to the top-up with the card
    }

    @Test
    public void topUpOffersTheFleetsPresetAmounts() throws Exception {
        backend.State.Fleet fleet = backend.state().fleets.get(Backend.DEMO_FLEET_ID);
        fleet.minimumDeposit = 15; // the presets: it, twice and five times it
        try {
            openTopUp();
            android.view.ViewGroup presets = host.current.findViewById(R.id.llDefaultValue);
            assertTrue(host.waitFor(() -> presets.getChildCount() == 3, 5000));
            // The third preset is five times 15, so the amount field reads 75.
            presets.getChildAt(2).performClick();
            assertEquals("75", text(R.id.edtAmount));
        } finally {
            // The fleet's minimum deposit is set back to 10.
            fleet.minimumDeposit = 10;
        }
    }
}
