package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import com.squareup.otto.Subscribe
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * The cash wallet: the available cash balance, its history and, when the fleet allows a transfer
 * to the bank or to the credit wallet, the withdraw screen. The balance comes with the launch
 * intent ("CashWalletBalance") and is fetched again after a withdrawal.
 */
class CashWalletFragment @Inject constructor() : BaseFragment<CashWalletViewModel>() {

    override val layoutResId: Int get() = R.layout.cash_wallet_frag

    private var balance: WalletBalanceResponse? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity?.intent?.getSerializableExtra("CashWalletBalance") as? WalletBalanceResponse)?.let { bind(it) }
        ViewCompat.requireViewById<View>(view, R.id.tvCashHistory).addOnClick {
            startActivity(Intent(requireContext(), CashWalletHistoryActivity::class.java))
        }
        ViewCompat.requireViewById<View>(view, R.id.tvWithdraw).addOnClick {
            balance?.let { startActivity(WithDrawActivity.createIntent(requireContext(), it)) }
        }
        presenter?.getWalletBalance()?.observe(viewLifecycleOwner) { response -> response?.let { bind(it) } }
        if (balance == null) presenter?.loadWalletBalance()
        when (activity?.intent?.getStringExtra("subAction")) {
            "history" -> startActivity(Intent(requireContext(), CashWalletHistoryActivity::class.java))
            "withdraw" -> balance?.let { startActivity(WithDrawActivity.createIntent(requireContext(), it)) }
        }
        activity?.intent?.removeExtra("subAction")
    }

    private fun bind(response: WalletBalanceResponse) {
        balance = response
        val root = view ?: return
        val settings = response.response?.cashWallet
        val cash = settings?.cashWallet
        val amount = cash?.availableBalance ?: 0.0
        ViewCompat.requireViewById<TextView>(root, R.id.tvCashBalance).apply {
            text = CurrencyFormatter.format(cash?.currencyISO, amount)
            // Green for zero or more, red below zero, as the credit wallet shows its balance.
            setTextColor(android.graphics.Color.parseColor(if (amount >= 0) "#59A902" else "#F9645B"))
        }
        val canWithdraw = settings?.bankTransfer?.enableWithdrawToBank == true ||
                settings?.creditTransfer?.enableWithdrawToCredit == true
        ViewCompat.requireViewById<View>(root, R.id.tvWithdraw).apply { if (canWithdraw) visibility() else gone() }
    }

    /** A withdrawal or transfer finished: the cash balance changed. */
    @Subscribe
    fun onBalanceChanged(event: LoadingState) {
        if (event.isUpdate) presenter?.loadWalletBalance()
    }
}
