/*
 * Shows the credit and cash wallet balances and opens either wallet screen from its row. A balance
 * passed in the activity's intent is bound at once, then a fresh one is loaded. Each response the
 * view model delivers is stored in balance, which the row clicks hand to the wallet activities.
 * The first response also runs the deep-link check. An onBalanceChanged event with isUpdate
 * reloads the balance through the same observer.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.squareup.otto.Subscribe
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * The wallets hub: the credit and cash balances from `get_wallet_info`, each row opening its
 * wallet. A `wallet` deep link with subType "credit" or "cash" opens that wallet once the balance
 * is known, passing its subAction on.
 */
class ListWalletsFragment @Inject constructor() : BaseFragment<WalletBalanceViewModel>() {

    override val layoutResId: Int get() = R.layout.list_wallets_frag

    private var balance: WalletBalanceResponse? = null
    /**
     * Set on the first openFromDeepLink call, even when the intent has no subType, so later
     * reloads such as onBalanceChanged never reopen a wallet.
     */
    private var deepLinkHandled = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Absent when the screen comes from the deep link; the fetch below fills it then.
        (activity?.intent?.getSerializableExtra("WalletBalanceResponse") as? WalletBalanceResponse)?.let { bind(it) }
        ViewCompat.requireViewById<TextView>(view, R.id.tvCreditWalletLabel).setText(R.string.credit_wallet)
        ViewCompat.requireViewById<View>(view, R.id.llCreditWallet).addOnClick { openCreditWallet(null) }
        ViewCompat.requireViewById<View>(view, R.id.llCashWallet).addOnClick { openCashWallet(null) }
        presenter?.getWalletBalance()?.observe(viewLifecycleOwner) { response ->
            ViewCompat.requireViewById<View>(view, R.id.pbWallets).gone()
            if (response != null) {
                bind(response)
                openFromDeepLink()
            }
        }
        // The spinner stays until the observer above receives a value. A null value only hides it.
        ViewCompat.requireViewById<View>(view, R.id.pbWallets).visibility()
        presenter?.loadWalletBalance()
    }

    private fun bind(response: WalletBalanceResponse) {
        balance = response
        val root = view ?: return
        val credit = response.response?.creditWallet?.creditWallet
        ViewCompat.requireViewById<TextView>(root, R.id.tvCreditWalletBalance).text =
            if (credit != null) CurrencyFormatter.format(credit.currencyISO, credit.value) else ""
        val cash = response.response?.cashWallet?.cashWallet
        // A cash wallet without availableBalance is shown as 0.0 in its currency.
        ViewCompat.requireViewById<TextView>(root, R.id.tvCashWalletBalance).text =
            if (cash != null) CurrencyFormatter.format(cash.currencyISO, cash.availableBalance ?: 0.0) else ""
        // A fleet without a cash wallet shows only the credit row.
        if (cash == null) ViewCompat.requireViewById<View>(root, R.id.llCashWallet).gone()
        else ViewCompat.requireViewById<View>(root, R.id.llCashWallet).visibility()
    }

    private fun openFromDeepLink() {
        if (deepLinkHandled) return
        deepLinkHandled = true
        val intent = activity?.intent ?: return
        val subAction = intent.getStringExtra("subAction")
        when (intent.getStringExtra("subType")) {
            "credit" -> openCreditWallet(subAction)
            "cash" -> openCashWallet(subAction)
        }
    }

    private fun openCreditWallet(subAction: String?) {
        val context = context ?: return
        // The credit wallet opens even before any balance arrives, using an empty
        // CreditWalletData.
        val intent = CreditWalletActivity.createIntent(context, balance?.response?.creditWallet ?: CreditWalletData())
        if (subAction != null) intent.putExtra("subAction", subAction)
        startActivity(intent)
    }

    private fun openCashWallet(subAction: String?) {
        val context = context ?: return
        // The cash wallet needs a loaded balance, so a tap before the first response does nothing.
        val current = balance ?: return
        val intent = CashWalletActivity.createIntent(context, current)
        if (subAction != null) intent.putExtra("subAction", subAction)
        startActivity(intent)
    }

    /** A top-up, transfer or withdrawal elsewhere changed the balances. */
    @Subscribe
    fun onBalanceChanged(event: LoadingState) {
        // The new response reaches the observer in onViewCreated and rebinds both rows, while
        // deepLinkHandled stops it from opening a wallet again.
        if (event.isUpdate) presenter?.loadWalletBalance()
    }
}
