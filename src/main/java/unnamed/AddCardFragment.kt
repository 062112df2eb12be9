/*
 * Collects card details in a form and adds the card either by posting the fields through
 * AddCardViewModel, or, for the Stripe gateway, by fetching a client secret and confirming the
 * card with the Stripe SDK before posting. onViewCreated picks the gateway, reads its flags, wires
 * the field listeners and observes two LiveData results. Each field edit reruns updateSaveButton,
 * which enables the save action only when the required fields are filled and valid. submitCard is
 * entered from the save action, the client-secret observer, the 3-D Secure activity result and,
 * for hosted gateways, at view creation. handleAddCardResponse returns the added card, opens a web
 * flow for a 3ds_url, or shows a mapped error.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.mivitra.lib.ui.payment.CardEditText
import com.mivitra.lib.ui.payment.CardHolderEditText
import com.mivitra.lib.ui.payment.CardType
import com.mivitra.lib.ui.payment.CardTypeListener
import com.mivitra.lib.ui.payment.CvvEditText
import com.mivitra.lib.ui.payment.MonthYearEditText
import com.mivitra.lib.ui.payment.PortalCodeEditText
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.woma.driver.R

import javax.inject.Inject

import org.json.JSONObject
import com.woma.driver.R.id as ViewIds

/**
 * The fragment is its own CardTypeListener and FullTextListener. setupCardFields registers it on
 * the card number, expiry and CVV fields.
 */
class AddCardFragment @Inject constructor() :  BaseFragment<AddCardViewModel>(), CardTypeListener, CardEditText.FullTextListener {

    /**
     * When its gateway is non-null, this injected model takes precedence over the view model's
     * stored credit card. It also supplies zoneId and the Stripe publishable key.
     */
    @JvmField
    @Inject
    var cardModel: CardModel? = null
    private var paymentGateway: PaymentGateway? = null
    /**
     * When true, the address block is shown and required, and its five values are added to the
     * submitted params.
     */
    private var zipCodeShow : Boolean = false
    private var saveMenuItem : MenuItem? = null
    /**
     * Set in setupHints. It makes the state field required only when zipCodeShow is also true.
     */
    private var stateRequired : Boolean = false
    private var requireName = false
    /**
     * Can be switched on after creation by a 470 response in handleAddCardResponse.
     */
    private var requireEmail = false
    private var gatewayDetails: GatewayDetails?= null

    private var stripe: Stripe? = null
    /**
     * A null or empty value makes submitCard request a new secret instead of confirming. The save
     * action clears it on each tap, and the clientSecretResult observer sets it.
     */
    private var clientSecret: String? = null
    /**
     * Params of the Stripe submit are kept across the confirmation so onActivityResult can add sca
     * and token to them and resend them.
     */
    private var pendingParams: JSONObject? = null
    /**
     * Request code for ThirdPartyActivity, started when a response carries a 3ds_url.
     * onActivityResult matches it to resubmit.
     */
    private val THREE_DS_REQUEST_CODE = 102
    /**
     * A non-empty value is prefilled into the email field and locks it.
     */
    private var savedEmail: String? = ""
    private var zoneId = ""
    /**
     * Captures the email at each submit. It is stored back through setEmail only when the card is
     * added successfully.
     */
    private var typedEmail = ""


    override val layoutResId = R.layout.add_card_frag

    /**
     * Each call records RESULT_CANCELED with an empty intent on the host activity. Finishing
     * without a later RESULT_OK therefore reports cancellation.
     */
    override fun isLoadingEnabled(): Boolean {
        activity!!.setResult(Activity.RESULT_CANCELED, Intent())
        return super.isLoadingEnabled()
    }

    /**
     * Called by the card number field when it detects a type, so the CVV field can apply that
     * type's rules.
     */
    override fun onCardTypeChanged(cardType: CardType) {
        val cvvEditText = requireView().findViewById(ViewIds.edtCVV) as CvvEditText
        cvvEditText.setCardType(cardType)
    }

    /**
     * Three independent checks run in order, and more than one can act on the same result: the
     * Stripe confirmation, the web 3-D Secure return, and a cancelled hosted flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs only after submitCard has created a Stripe instance. The helper decides whether
        // this result belongs to the Stripe confirmation.
        stripe?.let { sp ->
            FragmentHelper.handleStripeResult(sp, requestCode, data) { (status, data3ds) ->
                (presenter as AddCardViewModel).loadingLiveData.value = false
                // Status 0 resends the kept params with sca=true and a token object whose mId is
                // the returned value. Any other status shows the returned text if there is any.
                if (status == 0) {
                    // Relies on submitCard having stored pendingParams before it called
                    // confirmPayment.
                    pendingParams!!.put("sca", true)
                    pendingParams!!.put("token", JSONObject().put("mId", data3ds))
                    (presenter as AddCardViewModel).callAPIAddCard(true, pendingParams!!)
                } else {
                    if (!data3ds.isNullOrEmpty()) {
                        activity?.let { ctx -> showMessage(ctx, data3ds, true) }
                    }
                }
            }
        }

        // The value returned by the web flow becomes data3ds for a fresh submit. clientSecret is
        // not cleared here, so a Stripe gateway reuses the cached secret.
        if (resultCode == Activity.RESULT_OK && requestCode == THREE_DS_REQUEST_CODE) {
            val newUrl = data?.getSerializableExtra("new3rdUrl")
            submitCard(newUrl as String)
        }

        // A cancelled child activity for the gateway whose name contains the checked string closes
        // the host activity as cancelled.
        if (resultCode == Activity.RESULT_CANCELED && paymentGateway!!.gateway.contains("Senangpay")){
            activity!!.setResult(Activity.RESULT_CANCELED, Intent())
            activity!!.finish()
        }
    }

    /**
     * The item is kept so updateSaveButton can toggle it. The immediate update matters because
     * earlier text-change calls found saveMenuItem null and did nothing.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        updateSaveButton()
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSave -> {
                // Clearing the secret makes each save fetch a fresh one on the Stripe path. It has
                // no effect on other gateways.
                clientSecret = null
                submitCard(null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        savedEmail = (presenter as AddCardViewModel).getEmail()
        gatewayDetails = cardModel?.gateway
        // Precedence: gateway from cardModel if present, otherwise the view model's stored credit
        // card; either may be null.
        paymentGateway = if (gatewayDetails != null) gatewayDetails!!.gateway else (presenter as AddCardViewModel).getCreditCard()
        gatewayDetails?.let { gateway ->
            zoneId = gateway.zoneId
        }

        paymentGateway?.let { gateway ->
            zipCodeShow = gateway.isZipCodeShow
            requireName = gateway.requireName
            requireEmail = gateway.requireEmail
            val currentGateway = gateway.gateway
            // For the two hosted gateways matched here, case-insensitively, the form is submitted
            // at once with whatever the fields hold. handleAddCardResponse then handles the reply.
            val isHosted = "Senangpay".equals(currentGateway, ignoreCase = true) ||
                    "eGHL".equals(currentGateway, ignoreCase = true)
            if (isHosted) {
                submitCard(null)
            }
        }

        // visibility() and gone() toggle the address container; only zipCodeShow drives it.
        if (zipCodeShow) {
            requireView().findViewById<ConstraintLayout>(ViewIds.clContainZipcode).visibility()
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.clContainZipcode).gone()
        }
        // The flags are read above before these calls, because setupHints calls updateEmailField,
        // which depends on requireEmail.
        setupCardFields()
        setupCountryAdapter()
        setupHints(paymentGateway)
        (presenter as AddCardViewModel).paymentResponse.observe(this, Observer {
            this.handleAddCardResponse(it)
        })

        (presenter as AddCardViewModel).clientSecretResult.observe(this, Observer { secret ->
            if (secret.isNullOrEmpty()) {
                // An empty secret shows the error_415 message. A non-empty one is cached and
                // submitCard reruns, this time passing the secret check and reaching
                // confirmPayment.
                activity?.let { ctx -> showMessage(ctx, R.string.error_415, false) }
            } else {
                clientSecret = secret
                submitCard(null)
            }
        })
    }

    /**
     * Returns early when the fragment is detached or no response arrived. Code 200 is handled
     * fully inside the when block; every other code falls through to the message step.
     */
    private fun handleAddCardResponse(it: ApiResponse2?) {
        val ctx = activity ?: return
        if (it == null) return
        val code = it.returnCode
        var shouldFinish = false
        when (code) {
            200 -> {
                // refreshActivity runs on every 200, before the 3ds_url branch is chosen.
                refreshActivity()
                val response = it.response!!
                // A 3ds_url opens ThirdPartyActivity with that URL and the optional type. Its
                // result comes back to onActivityResult under THREE_DS_REQUEST_CODE.
                if (response.has("3ds_url")) {
                    val request = TopUpGCash.GCashResponse()
                    request.setUrl(response["3ds_url"].asString)
                    if (response.has("type")) {
                        request.setType(response["type"].asString)
                    }
                    startActivityForResult(
                        ThirdPartyActivity.newIntent(
                            requireContext(),
                            request
                        ),
                        THREE_DS_REQUEST_CODE
                    )
                } else {
                    (presenter as AddCardViewModel).setEmail(typedEmail)
                    // The response JSON is parsed into Card with Gson and returned as the
                    // cardAdded extra. RESULT_OK replaces the cancelled result set earlier.
                    val card = Gson().fromJson(response.toString(), Card::class.java)
                    val intent = Intent()
                    intent.putExtra("cardAdded", card)
                    ctx.setResult(Activity.RESULT_OK, intent)
                    ctx.finish()
                }
            }
            // The message is shown first; the activity is closed at the end of the method.
            466 -> {
                shouldFinish = true
            }
            // The email field is turned on and the save action is disabled until a valid email is
            // typed.
            470 -> {
                requireEmail = true
                updateEmailField()
                updateSaveButton()
            }
        }
        if (code == 200) return
        // A non-empty server message is appended to the mapped text. For example, mapped text
        // "Failed" and message "declined" give "Failed (declined)". A null response, missing key
        // or empty message shows only the mapped text.
        it.response?.takeIf { it.has("message") }?.let { response ->
            val message = response["message"].asString
            if (message.isNotEmpty()) {
                val errorMsg = String.format(
                    "%s (%s)",
                    getString(ErrorCodeMapper.getMessageRes(code)),
                    message
                )
                showMessage(ctx, errorMsg, false)
            } else {
                showMessage(ctx, ErrorCodeMapper.getMessageRes(code), false)
            }
        } ?: showMessage(ctx, ErrorCodeMapper.getMessageRes(code), false)
        if (shouldFinish) ctx.finish()
    }

    /**
     * Called when the CVV field loses focus. An invalid value gets the hard-coded color; a valid
     * one gets R.color.text.
     */
    private fun updateCvvColor() {
        val cvvEditText = requireView().findViewById(ViewIds.edtCVV) as CvvEditText
        if (!cvvEditText.isValid) {
            cvvEditText.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            cvvEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
        }
    }

    /**
     * Same rule as updateCvvColor, applied to the card number when it loses focus.
     */
    private fun updateCardNumberColor() {
        val cardEditText= requireView().findViewById(ViewIds.edtCardNumber) as CardEditText

        if (!cardEditText.isValid) {
            cardEditText.setTextColor(Color.parseColor("#DE6C59"))

        } else {
            cardEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
        }
    }
    /**
     * Reruns on every field edit. Empty card fields are reset to the normal text color, so a
     * cleared field does not keep the invalid color set on focus loss.
     */
    private fun updateSaveButton() {
        val edtCardHolder = requireView().findViewById(ViewIds.edtCardHolder) as CardHolderEditText
        val edtCardNumber =  requireView().findViewById(ViewIds.edtCardNumber) as CardEditText
        if (edtCardNumber.text.isNullOrEmpty()) {
            edtCardNumber.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
        }

        val edtCVV =  requireView().findViewById(ViewIds.edtCVV) as CvvEditText
        if (edtCVV.text.isNullOrEmpty()) {
            edtCVV.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
        }

        val edtExpDate =  requireView().findViewById(ViewIds.edtExpDate) as MonthYearEditText
        if (edtExpDate.text.isNullOrEmpty()) {
            edtExpDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
        }

        val edtStreet =  requireView().findViewById(ViewIds.edtAddress) as PortalCodeEditText
        // Each address flag is true when the field is filled or the address block is hidden. For
        // example, with zipCodeShow false, an empty field gives !(true && false) = true.
        val street = !(edtStreet.text.isNullOrEmpty() && zipCodeShow)

        val edtCity =  requireView().findViewById(ViewIds.edtCity) as PortalCodeEditText
        val city = !(edtCity.text.isNullOrEmpty() && zipCodeShow)

        val edtState =  requireView().findViewById(ViewIds.edtState) as PortalCodeEditText
        // State also needs stateRequired. With zipCodeShow true and stateRequired false, an empty
        // state still passes.
        val state = !(edtState.text.isNullOrEmpty() && zipCodeShow && stateRequired)

        val edtCountry =  requireView().findViewById(ViewIds.autoCountry) as AutoCompleteTextView
        val country = !(edtCountry.text.isNullOrEmpty() && zipCodeShow)

        val edtPostalCode =  requireView().findViewById(ViewIds.edtPostalCode) as PortalCodeEditText
        val postalCode = !(edtPostalCode.text.isNullOrEmpty() && zipCodeShow)

        // When email is required, it must be non-empty and pass EmailValidator. A locked,
        // prefilled email is checked the same way.
        val edtEmail = if (requireEmail) {
            val email =  requireView().findViewById(ViewIds.edtEmail) as PortalCodeEditText
            (!email.text.isNullOrEmpty() && EmailValidator.isValid(email.text.toString()))
        } else {
            true
        }
        // Before the menu exists saveMenuItem is null and nothing changes. The card number, expiry
        // and CVV must be both non-empty and valid.
        saveMenuItem?.apply {
            isEnabled =  !edtCardHolder.text.isNullOrEmpty() &&
                    !edtCardNumber.text.isNullOrEmpty() && edtCardNumber.isValid &&
                    !edtExpDate.text.isNullOrEmpty() && edtExpDate.isValid &&
                    !edtCVV.text.isNullOrEmpty() && edtCVV.isValid &&
                            street && city && state && country && postalCode && edtEmail
        }
    }

    // Moves focus to the next input once the current field is complete
    override fun onFullText(field: Int) {
        // Field 0 moves focus to expiry and field 1 to CVV. Any other value moves to email if
        // required and editable, otherwise to street if the address block is shown; otherwise
        // focus stays.
        if (field == 0) {
            val expDateEditText =
                requireView().findViewById(ViewIds.edtExpDate) as MonthYearEditText
            expDateEditText.requestFocus()
        } else if (field == 1) {
            val cvvEditText =
                requireView().findViewById(ViewIds.edtCVV) as CvvEditText
            cvvEditText.requestFocus()
        } else {
            if (requireEmail) {
                val edtEmail = requireView().findViewById(ViewIds.edtEmail) as PortalCodeEditText
                // A locked, prefilled email is skipped in favour of the street field.
                if (edtEmail.isEnabled) {
                    edtEmail.requestFocus()
                } else if (zipCodeShow) {
                    val edtStreet = requireView().findViewById(ViewIds.edtAddress) as PortalCodeEditText
                    edtStreet.requestFocus()
                }
            } else if (zipCodeShow) {
                val edtStreet = requireView().findViewById(ViewIds.edtAddress) as PortalCodeEditText
                edtStreet.requestFocus()
            }
        }
    }

    /**
     * Called when the expiry field loses focus, with the same color rule as the CVV and card
     * number.
     */
    private fun updateExpDateColor() {
        val expDateEditText =
            requireView().findViewById(ViewIds.edtExpDate) as MonthYearEditText
        if (!expDateEditText.isValid) {
            expDateEditText.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            expDateEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
        }
    }

    /**
     * Fills the country dropdown from LocaleRegistry. Showing it on focus lists all countries
     * without typing.
     */
    private fun setupCountryAdapter() {
        val adapter =
            ArrayAdapter<String>(activity!!, android.R.layout.simple_dropdown_item_1line)
        adapter.addAll(LocaleRegistry.instance.countryNames)
        val autoCountry = requireView().findViewById(ViewIds.autoCountry) as AutoCompleteTextView
        autoCountry.setAdapter(adapter)

        autoCountry.setOnFocusChangeListener { _, focused ->
            if (focused) {
                requireView().findViewById<AutoCompleteTextView>(ViewIds.autoCountry).showDropDown()
            }
        }
    }

    /**
     * A trailing " *" marks a hint as required. Every hint gets it except state, which is starred
     * and required only for the gateway name checked below.
     */
    private fun setupHints(aa: PaymentGateway?) {
        val tilCardHolderEditText =
            requireView().findViewById(ViewIds.tilCardHolder) as TextInputLayout
        tilCardHolderEditText.hint = getString(R.string.card_holder) + " *"
        val tilCardNumEditText =
            requireView().findViewById(ViewIds.tilCardNumber) as TextInputLayout
        tilCardNumEditText.hint = getString(R.string.card_number) + " *"
        val tilExpDate =
            requireView().findViewById(ViewIds.tilExpDate) as TextInputLayout
        tilExpDate.hint = getString(R.string.exp_date) + " *"
        val tilCVV =
            requireView().findViewById(ViewIds.tilCVV) as TextInputLayout
        tilCVV.hint = getString(R.string.security_code) + " *"
        val tilAddress = requireView().findViewById(ViewIds.tilAddress) as TextInputLayout
        tilAddress.hint = getString(R.string.address) + " *"
        val tilCity = requireView().findViewById(ViewIds.tilCity) as TextInputLayout
        tilCity.hint = getString(R.string.city) + " *"
        val tilPostalCode = requireView().findViewById(ViewIds.tilPostalCode) as TextInputLayout
        tilPostalCode.hint = getString(R.string.postal_code) + " *"
        val tilCountry = requireView().findViewById(ViewIds.tilCountry) as TextInputLayout
        tilCountry.hint = getString(R.string.select_country) + " *"
        val tilEmail =  requireView().findViewById(ViewIds.tilEmail) as TextInputLayout
        tilEmail.hint = getString(R.string.email) + " *"

        // stateRequired is set here and read on every updateSaveButton call, so it is not used
        // before this method runs.
        if (aa != null && "jetpay".equals(aa.gateway, ignoreCase = true)) {
            var edtState = requireView().findViewById(ViewIds.edtState) as PortalCodeEditText
            edtState.hint = getString(R.string.state) + " *"
            stateRequired = true
        } else {
            var edtState = requireView().findViewById(ViewIds.edtState) as PortalCodeEditText
            edtState.hint = getString(R.string.state)
            stateRequired = false
        }
        // Shows or hides the email field according to requireEmail and applies savedEmail.
        updateEmailField()

        val edtCardHolder = requireView().findViewById(ViewIds.edtCardHolder) as CardHolderEditText
        // Every input reruns updateSaveButton after a change. Card number, expiry and CVV also
        // recolor on focus loss.
        edtCardHolder.afterTextChanged { updateSaveButton() }

        val edtCardNumber = requireView().findViewById(ViewIds.edtCardNumber) as CardEditText
        edtCardNumber.afterTextChanged { updateSaveButton() }
        edtCardNumber.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                updateCardNumberColor()
            }
        }

        val edtExpDate = requireView().findViewById(ViewIds.edtExpDate) as MonthYearEditText
        edtExpDate.afterTextChanged { updateSaveButton() }
        edtExpDate.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                updateExpDateColor()
            }
        }

        val edtCVV = requireView().findViewById(ViewIds.edtCVV) as CvvEditText
        edtCVV.afterTextChanged { updateSaveButton() }
        edtCVV.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                updateCvvColor()
            }
        }

        val edtStreet = requireView().findViewById(ViewIds.edtAddress) as PortalCodeEditText
        edtStreet.afterTextChanged { updateSaveButton() }

        val edtCity = requireView().findViewById(ViewIds.edtCity) as PortalCodeEditText
        edtCity.afterTextChanged { updateSaveButton() }

        val edtStateField = requireView().findViewById(ViewIds.edtState) as PortalCodeEditText
        edtStateField.afterTextChanged { updateSaveButton() }

        val edtPostalCode = requireView().findViewById(ViewIds.edtPostalCode) as PortalCodeEditText
        edtPostalCode.afterTextChanged { updateSaveButton() }

        val autoCountry = requireView().findViewById(ViewIds.autoCountry) as AutoCompleteTextView
        autoCountry.addTextChange { updateSaveButton() }

        val edtEmail = requireView().findViewById(ViewIds.edtEmail) as PortalCodeEditText
        edtEmail.afterTextChanged { updateSaveButton() }
    }

    /**
     * The gateway name comes from the view model's stored card, defaulting to Stripe when none
     * exists. The fragment is passed as both listeners of the card number field.
     */
    private fun setupCardFields() {
        val aa = (presenter as AddCardViewModel).getCreditCard()

        val gateway = if (aa != null) aa.gateway else "Stripe"
        val edtCardNumber = requireView().findViewById(ViewIds.edtCardNumber) as CardEditText
        edtCardNumber.setListeners(
            this,
            this, gateway!!
        )

        val edtExpDate = requireView().findViewById(ViewIds.edtExpDate) as MonthYearEditText
        edtExpDate.setFullTextListener(this)

        val edtCVV = requireView().findViewById(ViewIds.edtCVV) as CvvEditText
        edtCVV.setFullTextListener(this)

    }

    /**
     * Builds params from all fields, then either posts them or starts the Stripe confirmation.
     * data3ds is null on a first submit; org.json removes a key put with null, so data3ds is then
     * absent.
     */
    private fun submitCard(data3ds: String?) {
        // Skipped when the fragment is detached. Inside, this is the activity, used as context for
        // messages and the Stripe SDK.
        this.activity?.apply {
            val gateway = if (paymentGateway != null) paymentGateway!!.gateway!! else "Stripe"
            val edtCardHolder =requireView().findViewById(ViewIds.edtCardHolder) as CardHolderEditText

            val name = edtCardHolder.text.toString()
            val monthYear =requireView().findViewById(ViewIds.edtExpDate) as MonthYearEditText
            val expDate = monthYear.getExpDateYear()
            val cvv =requireView().findViewById(ViewIds.edtCVV) as CvvEditText
            val code = cvv.text.toString()

            val edtStreet =requireView().findViewById(ViewIds.edtAddress) as PortalCodeEditText
            val street = edtStreet.text.toString()

            val edtCity =requireView().findViewById(ViewIds.edtCity) as PortalCodeEditText
            val city = edtCity.text.toString()

            val edtState =requireView().findViewById(ViewIds.edtState) as PortalCodeEditText
            val state = edtState.text.toString()

            val edtPostalCode =requireView().findViewById(ViewIds.edtPostalCode) as PortalCodeEditText
            val postalCode = edtPostalCode.text.toString()

            val cardNumberEditText =
                requireView().findViewById(ViewIds.edtCardNumber) as CardEditText
            val cardNumber = cardNumberEditText.cardNumber

            val autoCountry = requireView().findViewById(ViewIds.autoCountry) as AutoCompleteTextView
            val country = autoCountry.text.toString()

            val edtEmail = requireView().findViewById(ViewIds.edtEmail) as PortalCodeEditText
            val email = edtEmail.text.toString()
            // Kept so a successful response can store it through setEmail.
            typedEmail = email

            val params = JSONObject()
            params.put("rv", "4.6.4611")
            params.put("cardNumber", cardNumber)
            params.put("expiredDate", expDate)
            params.put("cvv", code)
            params.put("cardHolder", name)
            params.put("data3ds", data3ds)
            // Optional groups are added only when their flag is set. The address block adds five
            // keys.
            if (requireEmail) {
                params.put("email", email)
            }
            if (requireName) {
                params.put("name", name)
            }
            if (zipCodeShow) {
                params.put("postalCode", postalCode)
                params.put("street", street)
                params.put("city", city)
                params.put("state", state)
                params.put("country", country)
            }
            // zoneId is sent only when the view model reports a saved card, even if cardModel
            // supplied it.
            if ((presenter as AddCardViewModel).hasSavedCard()) {
                params.put("zoneId", zoneId)
            }
            // Stripe path: a missing publishable key shows error_415 and stops. Without a secret,
            // one is requested and the method returns; the clientSecretResult observer calls
            // submitCard again.
            if ("Stripe".equals(gateway, ignoreCase = true)) {
                val publishKey = if (gatewayDetails != null) gatewayDetails!!.getKey(false) else (presenter as AddCardViewModel).getSavedCardNumber(false)
                if (publishKey.isNullOrEmpty()) {
                    showMessage(this, R.string.error_415, false)
                    return
                }
                val secret = clientSecret
                if (secret.isNullOrEmpty()) {
                    (presenter as AddCardViewModel).getClientSecret()
                    return
                }
                // Stripe is given the expiry from getExpDate, while the posted params use
                // getExpDateYear.
                val expDateStripe = requireView().findViewById<MonthYearEditText>(ViewIds.edtExpDate).getExpDate()
                PaymentConfiguration.init(this, publishKey)
                val sp = Stripe(this, PaymentConfiguration.getInstance(this).publishableKey)
                // stripe and pendingParams are stored before confirming, because onActivityResult
                // needs both to finish the add.
                stripe = sp
                pendingParams = params
                // Confirmation errors are shown through the callback. On success the flow
                // continues in onActivityResult, which posts the params.
                FragmentHelper.confirmPayment(
                    this@AddCardFragment,
                    sp,
                    cardNumber,
                    code,
                    expDateStripe!!,
                    name,
                    zipCodeShow,
                    street,
                    postalCode,
                    city,
                    state,
                    country,
                    secret
                ) { msg -> showMessage(this, msg, false) }
            } else {
                (presenter as AddCardViewModel).callAPIAddCard(true, params)
            }
        }
    }



    /**
     * Shows or hides the email field. A saved email is filled in and the field disabled; nothing
     * here re-enables it, and onFullText then skips it.
     */
    private fun updateEmailField() {
            if (requireEmail) {
                val edtEmail = requireView().findViewById(ViewIds.edtEmail) as PortalCodeEditText
                edtEmail.show()
                if (!savedEmail.isNullOrEmpty()) {
                    requireView().findViewById<PortalCodeEditText>(ViewIds.edtEmail).setText(savedEmail)
                    requireView().findViewById<PortalCodeEditText>(ViewIds.edtEmail).isEnabled = false
                }
            } else {
                val edtEmail = requireView().findViewById(ViewIds.edtEmail) as PortalCodeEditText
                edtEmail.hide()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
