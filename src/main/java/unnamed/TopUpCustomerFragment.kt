/*
 * Collects a customer's phone number (country code plus local number) and a top-up amount, then
 * tops up that customer in two steps. The confirm button first asks the presenter to look the
 * customer up by phone, and the looked-up customer drives a confirmation dialog whose action calls
 * topUpCustomer. View state 1 shows the country list and state 2 shows the main form. The fields
 * selectedCountry, currencyIso and maxAmount are written by the observers and setup code and read
 * by validation, the dialog and the result handler.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.woma.driver.R
import kotlinx.android.synthetic.main.top_up_customer_frag.*
import javax.inject.Inject

class TopUpCustomerFragment @Inject constructor() : BaseFragment<TopUpCustomerViewModel>() {

    /**
     * When this is not injected, onViewCreated skips all of its setup, so no observer, listener or
     * adapter is attached.
     */
    @Inject
    @JvmField
    var walletRepository: CreditWalletData? = null

    override val layoutResId: Int get() {
        return R.layout.top_up_customer_frag
    }

    /**
     * In state 1 this returns to the form through setViewStateDone and reports true; in any other
     * state it finishes the host activity and reports false.
     */
    override fun isLoadingEnabled(): Boolean {
        return if (presenter!!.viewState.value == 1) {
            presenter!!.setViewStateDone()
            true
        } else {
            activity!!.finish()
            false
        }
    }

    private var countryAdapter: CountryAdapter? = null
    private var phoneNumberWatcher: PhoneNumberTextWatcher? = null
    private var selectedCountry: Country? = null
    private var countrySelected = false
    private var currencyIso: String? = null
    /**
     * Stays null until updateMaxAmount runs; isInputValid treats null as no upper limit.
     */
    private var maxAmount: Double? = null

    /**
     * Receives the result of the phone lookup, and a null customer is ignored. The amount, number
     * and country are read from the fragment's fields when the result arrives, not when the button
     * was pressed.
     */
    class WalletBalanceObserver<T>(
        private val viewModel: TopUpCustomerViewModel,
        private val fragment: TopUpCustomerFragment,
    ) : Observer<Customer?> {
        override fun onChanged(value: Customer?) {
            value?.run {
                val amount = CurrencyFormatter.format(
                    fragment.currencyIso,
                    fragment.edtAmount.text.toString().toDouble()
                )

                val phoneNumber = PhoneNumber(
                    country = fragment.selectedCountry?.mCountryISO,
                    number = fragment.edtPhoneNumber.text.toString(),
                    full = (fragment.selectedCountry?.mCountryCodeStr + fragment.edtPhoneNumber.text),
                    countryCode = (fragment.tvCountryCode.text.toString())
                )
                // The trailing block is passed to showConfirmDialog as its action, so the top-up
                // request is sent only through that dialog.
                showConfirmDialog(
                    fragment.activity!!,
                    fragment.getString(
                        R.string.msg_transfer_customer,
                        amount,
                        fullName ?: "",
                        phoneNumber.full ?: ""
                    )
                ) {
                    // The customer id comes from the looked-up customer, and a missing id or
                    // currency is sent as an empty string.
                    viewModel.topUpCustomer(
                        customerId = _id ?: "",
                        topUpAmount = fragment.edtAmount.text.toString().toDouble(),
                        currencyISO = fragment.currencyIso ?: "",
                        note = fragment.edtNote.text.toString().trim()
                    )
                }
            }
        }

    }

    /**
     * filter returns source to accept the typed text and an empty string to reject it.
     */
    class CountryCodeFilter(private val country: Country) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // A non-digit typed after the first position returns source at once, so that insertion
            // is accepted without the US length check below.
            for (i in start until end) {
                val c = source[i]
                if (dstart > 0) {
                    if (!Character.isDigit(c)) {
                        return source
                    }
                }
            }

            // A US number that already holds more than nine digits takes no further single characters
            if (country.mCountryISO.equals("US", ignoreCase = true)) {
                // Spaces and hyphens are removed before counting, so formatting characters added
                // by the watcher don't count as digits.
                var spn = dest.toString()
                spn = spn.replace(" ", "")
                spn = spn.replace("-", "")

                // This loop trims characters at or below a space from both ends, the same way
                // String.trim does.
                var len = spn.length - 1
                var st = 0
                var startFound = false
                while (st <= len) {
                    val value = if (!startFound) spn[st] else spn[len]
                    if (!startFound) {
                        if (value <= ' ') st++
                        else startFound = true
                    } else {
                        if (value > ' ') break else len--
                    }
                }
                spn = spn.subSequence(st, len + 1).toString()

                // end == 1 limits the rejection to a one-character insertion, and a longer paste
                // passes. Example: "555-123-4567" becomes "5551234567", 10 characters, so a
                // further typed digit is rejected.
                if (spn.length > 9 && end == 1) {
                    return ""
                }
            }
            return source
        }
    }

    private fun updateConfirmButton() {

        // The synthetic view reference can be null when no view exists, so the button is only
        // touched when it is present.
        if (btnConfirm != null) {
            btnConfirm?.isEnabled = isInputValid()
            if (!isInputValid()) {
                ViewCompat.setBackgroundTintList(
                    btnConfirm,
                    ContextCompat.getColorStateList(btnConfirm.context, R.color.search)
                )
            } else {
                ViewCompat.setBackgroundTintList(
                    btnConfirm,
                    ContextCompat.getColorStateList(btnConfirm.context, R.color.colorPrimary)
                )
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (walletRepository != null) {
            // currencyIso has to be set before updateMaxAmount runs, because walletBalance and
            // pendingBalance both match entries by it.
            currencyIso = walletRepository!!.getCreditWallet()?.currencyISO
            // LiveData delivers only once the view lifecycle is started, after countryAdapter and
            // phoneNumberWatcher are assigned below, and these observers rely on both with !!.
            presenter!!.filteredCountries.observe(viewLifecycleOwner) { filteredCountries ->
                countryAdapter!!.clear()
                countryAdapter!!.addAll(filteredCountries)
                countryAdapter!!.notifyDataSetChanged()
            }
            // Both the chosen and the initial country go through updateCountryView, so the flag,
            // code, watcher and filter stay in step.
            presenter!!.selectedCountry.observe(viewLifecycleOwner) { country ->
                country?.let { updateCountryView(it) }
            }

            presenter!!.initialCountry.observe(viewLifecycleOwner) { country ->
                country?.let {
                    updateCountryView(it)
                }
            }

            // A null state throws here, and values other than 1 and 2 leave the panels unchanged.
            presenter!!.viewState.observe(viewLifecycleOwner) { state ->
                when (state!!) {
                    2 -> {
                        setActivityTitle(getString(R.string.topup_for_customer))
                        refreshActivity()
                        countryView.gone()
                        viewMain.visibility()
                    }

                    1 -> {
                        setActivityTitle(getString(R.string.register_select_a_country))
                        requestKeyboard(search_src_text)
                        viewMain.gone()
                        countryView.visibility()
                    }

                }
            }
            // This lookup result is what opens the confirmation dialog and leads to the top-up.
            presenter!!.customerLiveData.observe(
                viewLifecycleOwner,
                WalletBalanceObserver<Customer>(presenter!!, this)
            )

            // Any returnCode other than 200 is mapped to an error message. On 200 the amount shown
            // is re-read from edtAmount, a LoadingState is posted on the bus, and the activity
            // finishes.
            presenter!!.topUpResultLiveData.observe(viewLifecycleOwner) { result ->
                if (result.returnCode != 200) {
                    activity?.showErrorDialog(ErrorCodeMapper.getErrorMessage(result.returnCode), true)
                } else {
                    activity?.let {
                        val amount = CurrencyFormatter.format(
                            currencyIso ?: "",
                            edtAmount.text.toString().toDouble()
                        )
                        it.showSuccessDialog(
                            getString(
                                R.string.msg_transfer_success,
                                amount
                            ), true
                        )
                    }
                    bus.post(LoadingState(true, "notify"))

                    activity?.finish()
                }
            }

            presenter!!.errorMessageId.observe(viewLifecycleOwner) { errorResId ->
                errorResId?.let { activity?.showErrorCode(it) }
            }

            // This runs after currencyIso is set and before the first updateConfirmButton, so
            // validation sees the computed maximum.
            updateMaxAmount()
            setupSearch()
            setupFlagClicks()

            phoneNumberWatcher = PhoneNumberTextWatcher {
                updateConfirmButton()
            }

            edtAmount.addTextChange {
                updateConfirmButton()
            }

            // edtPhoneNumber gets both this listener and phoneNumberWatcher, so each edit can
            // refresh the button twice.
            edtPhoneNumber.addTextChange {
                updateConfirmButton()
            }

            edtPhoneNumber.addTextChangedListener(phoneNumberWatcher)
            countryAdapter = CountryAdapter(activity!!)
            lvCountry.adapter = countryAdapter

            updateConfirmButton()


            // The click only starts the lookup, and the top-up itself waits for the customer
            // result and the dialog.
            btnConfirm.setOnClick {
                presenter!!.searchCustomerByPhone(
                    PhoneNumber(
                        country = selectedCountry?.mCountryISO,
                        number = edtPhoneNumber.text.toString(),
                        full = selectedCountry?.mCountryCodeStr + edtPhoneNumber.text,
                        countryCode = tvCountryCode.text.toString()
                    )
                )
            }
        }
    }


    /**
     * Each call replaces all input filters on edtPhoneNumber with a single CountryCodeFilter for
     * the new country.
     */
    private fun updateCountryView(country: Country) {
        selectedCountry = country
        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.setImageResource(country.getResId(context!!))

        phoneNumberWatcher!!.setCountryCode(country.mCountryCodeStr)

        val filter = CountryCodeFilter(country)
        edtPhoneNumber?.filters = arrayOf<InputFilter>(filter)

        // Setting the text again passes it through the new filter and text watchers, then the
        // cursor moves back to the end.
        val text: String = edtPhoneNumber.text.toString()
        if (text.isNotEmpty()) {
            edtPhoneNumber.setText(text)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }

        lvCountry?.setSelection(country.mNum)
    }

    private fun setupSearch() {
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Clearing the field also lands here, so filterCountries("") runs and the close button
            // hides.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                search_close_btn.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                presenter!!.filterCountries(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        search_close_btn.setOnClick {
            search_src_text.text = null
        }

        // The tapped country is stored locally and handed to the presenter, and the search text is
        // cleared so the list filter resets.
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            countrySelected = true
            selectedCountry =
                lvCountry.getItemAtPosition(position) as Country
            lvCountry.setSelection(selectedCountry!!.mNum)
            presenter!!.selectCountry(selectedCountry!!)
            search_src_text.text = null
            updateConfirmButton()

        }
    }

    /**
     * The flag and the code label both call setViewStateLoading; the viewState observer decides
     * which panel is shown.
     */
    private fun setupFlagClicks() {
        imvFlag.setOnClick {
            presenter!!.setViewStateLoading()
        }

        tvCountryCode.setOnClick {
            presenter!!.setViewStateLoading()
        }
    }

    /**
     * The maximum is the smaller of the wallet's remaining credit (wallet value minus pending) and
     * the customer balance, less 0.1 unless the customer balance is strictly smaller. Example:
     * wallet 100, pending 20, balance 80. If the customer balance is 50, the maximum is 50. If it
     * is 80, the maximum is 79.9. If it is 90, the maximum is 79.9.
     */
    private fun updateMaxAmount() {
        val walletMax = walletRepository!!.getCreditWallet()?.value ?: 0.0
        val balance = walletMax - pendingBalance
        maxAmount = if (balance > walletBalance) {
            walletBalance
        } else if (balance == walletBalance) {
            walletBalance - 0.1
        } else {
            balance - 0.1
        }

        val maxStr = CurrencyFormatter.format(
            currencyIso,
            maxAmount ?: 0.0
        )
        edtAmount.hint = getString(R.string.amount_max_x, maxStr)
    }

    /**
     * Takes the first customer-history entry in currencyIso, or 0.0 if there is none, and is
     * recomputed on every read.
     */
    private val walletBalance: Double
        get() =
            presenter!!.getCustomerHistory()
                ?.find { balance -> balance.currencyISO == currencyIso }?.value ?: 0.0

    /**
     * Takes the first top-up-history entry in currencyIso, or 0.0 if there is none, and is
     * recomputed on every read.
     */
    private val pendingBalance: Double
        get() =
            presenter!!.getTopUpHistory()
                ?.find { balance -> balance.currencyISO == currencyIso }?.value ?: 0.0

    /**
     * An amount that doesn't parse counts as 0 and so fails the amount > 0 check. Example: with a
     * maximum of 79.9, "79.95" is invalid and "79.9" is valid.
     */
    private fun isInputValid(): Boolean {
        val amount = edtAmount.text.toString().trim().toDoubleOrNull() ?: 0.0
        return edtPhoneNumber.text!!.trim().isNotEmpty() &&
                edtAmount.text!!.trim().isNotEmpty() &&
                amount <= (maxAmount ?: Double.MAX_VALUE) &&
                amount > 0

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/** The credit wallet balance the screen was opened with (currency and amount). */
private fun CreditWalletData.getCreditWallet() = creditWallet
