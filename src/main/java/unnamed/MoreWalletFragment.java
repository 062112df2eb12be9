/*
 * Shows a credit wallet screen with its balance and actions for top-up, top-up for a customer and
 * transaction history. Wallet data comes either from the injected field at view creation or from
 * the presenter's balance LiveData, and both paths end in bindWallet. bindWallet formats the
 * balance, wires the click handlers and runs any one-shot "subAction" taken from the host
 * activity's intent. Customer top-up limits come from two presenter lists matched on currencyIso,
 * which bindWallet sets first. Bus events from top-up flows show messages and may ask the
 * presenter to refetch, and the result comes back through the same observer.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.ralvalix.driver.ui.topup.TopupActivity;
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;
import com.woma.driver.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MoreWalletFragment extends BaseFragment<CreditWalletViewModel> {
    /**
     * Optional wallet data supplied by injection; when present and its hashCode is non-zero,
     * onViewCreated binds it directly instead of fetching.
     */
    @Inject
    @Nullable
    public CreditWalletData creditWalletData;
    @Inject
    public MoreWalletFragment() {
    }

    /**
     * Currency of the last bound credit wallet, used by getMaxTopUpAmount and getReservedAmount to
     * pick the matching entry; it stays null until bindWallet sees a non-null balance.
     */
    public String currencyIso;

    /**
     * Shows the customer top-up action with a limit fixed at bind time, so a later balance change
     * needs another bind to update the listener.
     */
    public final void bindCustomerTopUp(CreditWalletData model) {
        Balance creditWallet = model.getCreditWallet();
        double walletBalance = 0D;
        if (creditWallet != null) {
            walletBalance = creditWallet.getValue();
        }
        double maxTopUpAmount = getMaxTopUpAmount();
        // Spendable balance after the reserved amount; a missing wallet counts as 0, so any
        // positive reserve makes this negative.
        double reserved = walletBalance - getReservedAmount();
        //in case wallet balance is lower than maxTopUpAmount
        maxTopUpAmount = (reserved > maxTopUpAmount) ? maxTopUpAmount : ((reserved == maxTopUpAmount) ? (maxTopUpAmount - 0.1d) : (reserved - 0.1d));

        // The limit is capped by the spendable balance less 0.1. For example, balance 50, reserved
        // 10 and max 30 give 40 > 30, so the limit stays 30; balance 40 gives 29.9; balance 25
        // gives 15, so the limit is 14.9.
        TextView tvTopUpCustomer = (TextView) findCachedView(R.id.tvTopUpCustomer);
        UtilsKt.visibility(tvTopUpCustomer);
        UtilsKt.addOnClick(tvTopUpCustomer, new TopUpCustomerClickListener(maxTopUpAmount, model));
    }

    public final void bindWallet(CreditWalletData model) {
        // Nothing is bound or wired when the model has no credit wallet, including the subAction
        // handling below.
        Balance balance = model.getCreditWallet();
        if (balance != null) {
            double value = balance.getValue();
            // Set before bindCustomerTopUp runs, because the limit lookups match entries against
            // this currency.
            currencyIso = balance.getCurrencyISO();

            TextView tvBalanceAmount = (TextView) findCachedView(R.id.tvBalanceAmount);
            // One text color for zero or positive balances and another for negative ones.
            tvBalanceAmount.setTextColor(Color.parseColor(value >= 0 ? "#59A902" : "#F9645B"));
            String totalPrice = CurrencyFormatter.INSTANCE.format(balance.getCurrencyISO(), balance.getValue());
            tvBalanceAmount.setText(totalPrice);

            // Without an active wallet the top-up action is hidden rather than left without a
            // handler.
            if (getPresenter().hasActiveWallet()) {
                TextView tvTopUp = (TextView) findCachedView(R.id.tvTopUp);
                UtilsKt.addOnClick(tvTopUp, new TopUpClickListener(model));
            } else {
                TextView tvTopUp = (TextView) findCachedView(R.id.tvTopUp);
                UtilsKt.gone(tvTopUp);
            }

            if (getPresenter().isCreditEnabled()) {
                bindCustomerTopUp(model);
            } else {
                TextView tvTopUpCustomer = (TextView) findCachedView(R.id.tvTopUpCustomer);
                UtilsKt.gone(tvTopUpCustomer);
            }
            TextView tvTransactionHistory = (TextView) findCachedView(R.id.tvTransactionHistory);
            UtilsKt.addOnClick(tvTransactionHistory, new TransactionHistoryClickListener());
            // The extra is removed right after it is read, so a later bindWallet call from the
            // balance observer does not repeat the same action.
            String subAction = null;
            Activity activity = getActivity();
            Intent intent = (activity != null) ? activity.getIntent() : null;
            if (intent != null) {
                subAction = intent.getStringExtra("subAction");
                intent.removeExtra("subAction");
            }
            if (subAction != null) {
                switch (subAction) {
                    case "topup":
                        // Request codes differ between the top-up flow (102) and the customer
                        // top-up flow (103).
                        startActivityForResult(TopupActivity.Companion.newIntent(getActivity(), model), 102);
                        break;
                    case "topupForCustomer":
                        // Recomputes the same capped limit as bindCustomerTopUp, which has already
                        // run here because it also depends on isCreditEnabled. The activity opens
                        // only when the limit is positive; otherwise an insufficient-funds error
                        // is shown.
                        if (getPresenter().isCreditEnabled()) {
                            Balance creditWallet = model.getCreditWallet();
                            double walletBalance = 0D;
                            if (creditWallet != null) {
                                walletBalance = creditWallet.getValue();
                            }
                            double maxTopUpAmount = getMaxTopUpAmount();
                            double reserved = walletBalance - getReservedAmount();
                            //in case wallet balance is lower than maxTopUpAmount
                            maxTopUpAmount = (reserved > maxTopUpAmount) ? maxTopUpAmount : ((reserved == maxTopUpAmount) ? (maxTopUpAmount - 0.1d) : (reserved - 0.1d));

                            if (maxTopUpAmount <= 0) {
                                UiExtensions.showError(getActivity(), R.string.error_insufficient_funds);
                            } else {
                                startActivityForResult(TopupCustomerActivity.Companion.newIntent(getActivity(), model), 103);
                            }
                        }
                        break;
                    case "history":
                        Activity historyActivity = getActivity();
                        if (historyActivity != null) {
                            historyActivity.startActivity(new Intent(getContext(), TransactionHistoryActivity.class));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns the value of the first entry in getTransactions whose currency equals currencyIso,
     * or 0 if the list is null or has no match. Later entries in the same currency are ignored.
     */
    public final double getMaxTopUpAmount() {
        double amount = 0D;
        Iterable<Balance> transactions = getPresenter().getTransactions();
        if (transactions != null) {
            Balance maxAmount = null;
            Iterator<Balance> it = transactions.iterator();
            while (it.hasNext()){
                Balance transaction = it.next();
                if (Objects.equals(transaction.getCurrencyISO(), currencyIso)) {
                    maxAmount = transaction;
                    break;
                }
            }
            if (maxAmount != null) {
                amount = maxAmount.getValue();
            }
        }
        return amount;
    }



    /**
     * Bus handler for top-up results, chosen by event.getFrom(). "topup" shows a success message.
     * "notify" opens the credit wallet activity with empty data and finishes the current activity.
     * Any other value shows a processing message, which includes that value when the event has a
     * transaction id.
     */
    @Subscribe
    public final void onTopUpEvent(final LoadingState event) {
        String from = event.getFrom();

        FragmentActivity activity = getActivity();
        if ("topup".equals(from)) {
            UiExtensions.showMessage(activity, R.string.top_up_ok, false);
        } else if ("notify".equals(from)) {
            CreditWalletData model = new CreditWalletData();
            startActivity(CreditWalletActivity.Launcher.createIntent(activity, model));
            Activity mainActivity = getActivity();
            if (mainActivity != null) {
                mainActivity.finish();
            }
        } else {
            if (event.getHasTransactionId()) {
                UiExtensions.showTextMessage(activity, getString(R.string.topup_processing, event.getFrom()), false);
            } else {
                UiExtensions.showTextMessage(activity, getString(R.string.topup_processing_noid), false);
            }
        }
        // The refetched balance is delivered through the LiveData observer set up in
        // onViewCreated, which rebinds the wallet.
        if (event.isUpdate()) {
            getPresenter().fetchWalletBalance();
        }
    }

    /**
     * Same lookup as getMaxTopUpAmount but over getCreditTransactions: the first entry in the
     * current currency, or 0.
     */
    public final double getReservedAmount() {
        double amount = 0D;
        Iterable<Balance> transactions = getPresenter().getCreditTransactions();
        if (transactions != null) {
            Balance maxAmount = null;
            Iterator<Balance> it = transactions.iterator();
            while (it.hasNext()){
                Balance transaction = it.next();
                if (Objects.equals(transaction.getCurrencyISO(), currencyIso)) {
                    maxAmount = transaction;
                    break;
                }
            }
            if (maxAmount != null) {
                amount = maxAmount.getValue();
            }
        }
        return amount;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is registered in either case, so a fetch started here is bound once the
        // presenter publishes it.
        if (creditWalletData != null && creditWalletData.hashCode() != 0) {
            CreditWalletData creditWallet = creditWalletData;
            bindWallet(creditWallet);
        } else {
            getPresenter().fetchWalletBalance();
        }

        // Tied to the view lifecycle owner, so callbacks stop after onDestroyView and the cached
        // views are not used once cleared.
        getPresenter().getBalance().observe(getViewLifecycleOwner(), new Observer<WalletBalanceResponse>() {
            @Override
            public void onChanged(WalletBalanceResponse model) {
                if (model != null) {
                    CreditWalletData data = model.getResponse().getCreditWallet();
                    updateWallet(MoreWalletFragment.this, data);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.more_wallet_frag;
    }

    /**
     * Static bridge used by the anonymous observer to call bindWallet on the fragment.
     */
    public static final void updateWallet(MoreWalletFragment fragment, CreditWalletData mode) {
        fragment.bindWallet(mode);
    }

    private final class TransactionHistoryClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        TransactionHistoryClickListener() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            Activity activity = getActivity();
            if (activity != null){
                activity.startActivity(new Intent(getContext(), TransactionHistoryActivity.class));
            }
            return Unit.INSTANCE;
        }

    }

    private final class TopUpClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        final CreditWalletData model;

        TopUpClickListener(CreditWalletData model) {
            super(1);
            this.model = model;
        }

        @Override
        public Unit invoke(View view) {
            startActivityForResult(TopupActivity.Companion.newIntent(getActivity(), model), 102);
            return Unit.INSTANCE;
        }
    }

    /**
     * The limit is captured when bound; a non-positive limit shows the insufficient-funds error
     * instead of opening the customer top-up screen.
     */
    private final class  TopUpCustomerClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        final double maxTopUp;
        final CreditWalletData model;

        TopUpCustomerClickListener(double maxTopUp, CreditWalletData model) {
            super(1);
            this.maxTopUp = maxTopUp;
            this.model = model;
        }

        @Override
        public Unit invoke(View view) {
            if (maxTopUp <= 0) {
                FragmentActivity activity = getActivity();
                assert activity != null;
                UiExtensions.showError(activity, R.string.error_insufficient_funds);
            } else {
                startActivityForResult(TopupCustomerActivity.Companion.newIntent(getActivity(), model), 103);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Maps view ids to looked-up views so repeated binds skip findViewById; it is created lazily
     * and emptied in onDestroyView.
     */
    public HashMap viewCache;

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed, without caching anything. A
     * null result from findViewById is stored, but because get then returns null, the next call
     * looks the id up again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        if (view == null) {
            View baseView = getView();
            if (baseView == null) {
                return null;
            }

            view = baseView.findViewById(id);
            viewCache.put(id, view);

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps views from an old layout from being returned
        // when the view is created again.
        clearCache();
    }
}
