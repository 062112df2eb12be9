/*
 * Lets the user move money out of a cash wallet, either to a bank account or to a credit wallet,
 * using an injected balance payload. onViewCreated reads the payload's wallet settings, shows only
 * the destinations they allow and wires the clicks. Picking a destination sets transferType,
 * transferMethod and minAmount, which updateConfirmButton then checks against the typed amount and
 * the available balance. A bottom sheet holds the destination list, and confirming sends the
 * amount, currency and method to presenter.withdraw. The observed result either closes the
 * activity or shows an alert chosen by its return code.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.woma.driver.R
import kotlinx.android.synthetic.main.withdraw_frag.*
import javax.inject.Inject

class WithdrawFragment @Inject constructor() : BaseFragment<WithdrawViewModel>() {

    /**
     * Must be set before onViewCreated runs. When it is null the view gets no data and no
     * listeners, and onActivityResult and selectBankTransfer read it with !!.
     */
    @JvmField
    @Inject
    var withdrawPayload: WalletBalanceResponse? = null

    override val layoutResId: Int get() = R.layout.withdraw_frag
    private var bottomSheet: BottomSheetBehavior<*>? = null
    private var transferType = 0 // bank 1, credit 2
    private var creditWalletData: CreditWalletData? = null
    private var walletSettings: WalletSettings? = null
    /**
     * Lower bound for the typed amount. It is 0.0 until a destination with a configured minimum is
     * picked, and is replaced on each pick.
     */
    private var minAmount = 0.0
    private var bankVerified = false
    /**
     * Passed to withdraw and posted with the success event: "bankAccount" or "creditWallet" once
     * chosen, empty before that.
     */
    private var transferMethod = ""
    private var currencyCode = ""
    /**
     * Starts at Double.MAX_VALUE so no upper limit applies until onViewCreated copies in the cash
     * wallet's balance.
     */
    private var availableBalance: Double? = Double.MAX_VALUE
    /**
     * Formatted minimums, reused for the amount hint and for the 486 and 487 alert texts.
     */
    private var minCredit = ""
    private var minBank = ""

    /**
     * Collapses the sheet and returns true if it was expanded; otherwise posts LoadingState(true)
     * and returns false. Either way the title is reset. Collapsing here fires the state callback
     * in setupBottomSheet, which calls this method again.
     */
    override fun isLoadingEnabled(): Boolean {
        val isOpen = bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED
        if (isOpen) {
            bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bus.post(LoadingState(true))
        }
        setActivityTitle(getString(R.string.transfer_account))
        return isOpen
    }

    private fun updateConfirmButton() {
        val amount = edtAmount.text.toString()
        btnConfirm.isEnabled = (amount.isNotEmpty() &&
                amount != "." &&
                transferType != 0 &&
                amount.toDouble() >= minAmount &&
                amount.toDouble() <= availableBalance!!)
    }

    /**
     * Handles the return from the banking screen opened with request code 102 in
     * selectBankTransfer. The account built from the extras is stored in the payload so later
     * checks see it, and showBankAccount refreshes bankVerified.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            val bankAccount = WalletBalanceResponse.BankAccount().apply {
                this.isVerified = data.getBooleanExtra("isBankVerified", false)
                this.accountName = data.getStringExtra("accName")
                this.bankNumber = data.getStringExtra("accNumber")
            }
            withdrawPayload!!.response!!.bankAccount = bankAccount
            showBankAccount(bankAccount)
            bus.post(LoadingState(true))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setActivityTitle(getString(R.string.transfer_account))
        // Each missing piece of the payload returns early, leaving the view without listeners.
        if (withdrawPayload == null) return
        creditWalletData = withdrawPayload!!.response!!.creditWallet ?: return
        walletSettings = withdrawPayload!!.response!!.cashWallet ?: return
        currencyCode = walletSettings!!.cashWallet?.currencyISO!!
        availableBalance = walletSettings!!.cashWallet?.availableBalance
        showBankAccount(withdrawPayload!!.response!!.bankAccount)
        if (walletSettings!!.bankTransfer!!.enableWithdrawToBank!!) {
            ctlBanking.visible()
        } else {
            ctlBanking.gone()
        }
        if (walletSettings!!.creditTransfer!!.enableWithdrawToCredit!!) {
            ctlCreditWallet.visible()
        } else {
            ctlCreditWallet.gone()
        }
        setupBottomSheet()
        btnConfirm.isEnabled = false
        // The button starts disabled and is rechecked on every edit.
        edtAmount.onTextChanged { updateConfirmButton() }
        btnConfirm.onClick {
            // The button is enabled only through updateConfirmButton, so the text parses as a
            // number here.
            val amount = edtAmount.text.toString().toDouble()
            presenter!!.withdraw(amount, currencyCode, transferMethod)
        }
        ctlBanking.onClick { selectBankTransfer() }
        ctlCreditWallet.onClick { selectCreditTransfer() }
        tvCreditAmount.text = CurrencyFormatter.format(creditWalletData!!.creditWallet!!.currencyISO, creditWalletData!!.creditWallet!!.value)
        // Observer
        presenter!!.withdrawLiveData.observe(viewLifecycleOwner, Observer<WithdrawResult> { result ->
            result ?: return@Observer
            // Code 200 posts LoadingState carrying the method and closes the activity. Codes 486
            // and 487 show minBank or minCredit, which stay empty if that destination was never
            // picked. Codes 489 and 490 format maxPerDay from the response, and any other code is
            // mapped by ErrorCodeMapper.
            when (result.returnCode) {
                200 -> {
                    bus.post(LoadingState(true, transferMethod))
                    activity!!.finish()
                }
                484 -> activity!!.showAlert(R.string.error_bank_not_active, false)
                485 -> activity!!.showAlert(R.string.error_has_pending, false)
                486 -> activity!!.showAlertMessage(getString(R.string.error_withdraw_min, minBank), false)
                487 -> activity!!.showAlertMessage(getString(R.string.error_transfer_min, minCredit), false)
                488 -> activity!!.showAlert(R.string.error_withdraw_max, false)
                489 -> activity!!.showAlertMessage(getString(R.string.error_withdraw_max_per_day, CurrencyFormatter.format(result.response!!.currencyISO, result.response!!.maxPerDay!!)), false)
                490 -> activity!!.showAlertMessage(getString(R.string.error_transfer_max_per_day, CurrencyFormatter.format(result.response!!.currencyISO, result.response!!.maxPerDay!!)), false)
                else -> activity!!.showAlert(ErrorCodeMapper.getMessageRes(result.returnCode), false)
            }
        })
    }

    /**
     * A null account sets bankVerified to false. The name is replaced only when non-empty. A
     * number longer than four characters shows only its last four, e.g. "12345678" becomes "
     * *5678". Four or fewer are shown whole, and a null or empty number hides the view.
     */
    private fun showBankAccount(bankAccount: WalletBalanceResponse.BankAccount?) {
        bankVerified = bankAccount?.isVerified ?: false
        if (bankAccount != null) {
            val number = bankAccount.bankNumber
            if (!bankAccount.accountName.isNullOrEmpty()) {
                tvBankAcc.text = bankAccount.accountName
            }
            tvBankNum.visible()
            if (!number.isNullOrEmpty()) {
                if (number.length <= 4) {
                    tvBankNum.text = number
                } else {
                    tvBankNum.text = " *${number.substring(number.length - 4, number.length)}"
                }
            } else {
                tvBankNum.gone()
            }
        } else {
            tvBankNum.gone()
        }
    }

    private fun selectBankTransfer() {
        // Only a verified account can be chosen. Otherwise, if the config allows drivers to edit
        // banking and no account name exists, the user is offered the banking screen; in every
        // other case an alert says the bank is not active.
        if (bankVerified) {
            transferType = 1
            transferMethod = "bankAccount"
            isLoadingEnabled()
            imvToWallet.setImageResource(R.drawable.ic_banking)
            tvCreditWallet.text = getString(R.string.bank_acc)
            // If no minimum is configured, minAmount and minBank keep their earlier values.
            walletSettings!!.bankTransfer?.minimum?.run {
                minBank = CurrencyFormatter.format(currencyISO, value)
                minAmount = value
            }
            edtAmount.hint = getString(R.string.amount_min_x, minBank)
            updateConfirmButton()
        } else {
            val config = presenter!!.getWithdrawConfig()
            val bankAccount = withdrawPayload!!.response!!.bankAccount
            if (config?.allowDrvUpdateBanking == true && bankAccount?.accountName.isNullOrEmpty()) {
                activity?.showConfirm(R.string.confirm_active_bank_account, R.string.cancel, R.string.active_now) {
                    startActivityForResult(Intent(context, BankingInfoActivity::class.java), 102)
                }
            } else {
                activity?.showAlert(R.string.error_bank_not_active, false)
            }
        }
    }

    private fun selectCreditTransfer() {
        transferType = 2
        transferMethod = "creditWallet"
        isLoadingEnabled()
        imvToWallet.setImageResource(R.drawable.ic_to_wallet)
        tvCreditWallet.text = getString(R.string.credit_wallet)
        // With no configured minimum, minAmount keeps whatever the last selection set.
        walletSettings!!.creditTransfer?.minimum?.run {
            minCredit = CurrencyFormatter.format(currencyISO, value)
            minAmount = value
        }
        edtAmount.hint = getString(R.string.amount_min_x, minCredit)
        updateConfirmButton()
    }

    /**
     * Binds the sheet to ctlAccount. Tapping imvToWallet toggles it, and on opening the title and
     * tick marks follow transferType. refreshActivity runs after every tap.
     */
    private fun setupBottomSheet() {
        val behavior = BottomSheetBehavior.from(ctlAccount)
        bottomSheet = behavior
        imvToWallet.onClick {
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                setActivityTitle(getString(R.string.transfer_account))
            } else {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                setActivityTitle(getString(R.string.select_account))
                when (transferType) {
                    1 -> {
                        imvTickBanking.visible()
                        imvTickCreditWallet.gone()
                    }
                    2 -> {
                        imvTickBanking.gone()
                        imvTickCreditWallet.visible()
                    }
                    else -> {
                        imvTickBanking.gone()
                        imvTickCreditWallet.gone()
                    }
                }
            }
            refreshActivity()
        }
        // Every collapse, whether from a tap, a destination pick or a drag, ends in
        // isLoadingEnabled.
        behavior.onStateChanged { newState ->
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> try {
                    isLoadingEnabled()
                } catch (e: Throwable) {
                    // errors while closing the sheet are ignored
                }
                else -> {
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
