/*
 * Runs driver sign-in: the fleet config picks a phone or username login, with or without a
 * password, then the user picks a country, types the number, submits it and may confirm a
 * four-digit code. The view model's LiveData streams, observed in onViewCreated, drive the screen.
 * Steps switch between the phone, country and verify panels, and the sign-in return codes arrive
 * through pendingState or an Otto event and are all routed to handleReturnCode. usernameMode and
 * passwordMode are set only by refreshLoginMode and are read by the validators and error handlers.
 * refreshLoginMode runs first in onViewCreated and creates phoneWatcher, which
 * updateSelectedCountry dereferences later.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Telephony
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.jkb.vcedittext.VerificationAction
import com.jkb.vcedittext.VerificationCodeEditText
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.mivitra.lib.library.QUpReferrer
import com.squareup.otto.Subscribe
import com.woma.driver.BuildConfig
import com.woma.driver.R

import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import javax.inject.Inject

/**
 * The class-wide deprecation suppression covers calls such as the one-argument Html.fromHtml and
 * setTargetFragment-era APIs used below. The fragment is its own SearchView query and close
 * listener and its own verification-code listener.
 */
@Suppress("Deprecation")
class SignInFragment @Inject constructor() : BaseFragment<SignInViewModel>(),
    SearchView.OnQueryTextListener, SearchView.OnCloseListener, VerificationAction.OnVerificationCodeChangedListener {

    /**
     * Read once at the end of onViewCreated. A code of "changeModeLogin" shows a kick-out notice
     * whose dismissal checks the fleet again. Any other message with non-empty text is shown as
     * is.
     */
    @JvmField
    @Inject
    var pendingMessage: ServerMessage? = null

    /**
     * Refilled from countriesState: each emission clears the adapter before adding, so lists never
     * pile up.
     */
    private var countryAdapter: CountryAdapter? = null
    /**
     * Created once per view in setupTextWatchers. updateSelectedCountry pushes the chosen country
     * code into it with a non-null assertion.
     */
    private var phoneWatcher: PhoneNumberTextWatcher? = null
    /**
     * The resend countdown. showVerifyView cancels it before starting a new one, and onDestroy
     * cancels it.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * Kept so that step changes can show or hide the sign-up action. It is null until
     * onCreateOptionsMenu runs, which is why the step methods use ?. on it.
     */
    private var signUpMenuItem: MenuItem? = null
    /**
     * True when getLoginType() returns 1. It picks which field is shown and validated and whether
     * Continue asks to confirm the number, but signInWith sends both fields either way.
     */
    private var usernameMode: Boolean = false
    /**
     * Mirrors isConfigLoaded(). When false, the password field is hidden and isPasswordValid
     * always passes.
     */
    private var passwordMode: Boolean = false
    /**
     * Country code and number joined without a separator, e.g. "+1" and "5551234567" give
     * "+15551234567". It is captured when a reset is confirmed and shown in the success message.
     */
    private var fullPhone: String = ""
    /**
     * Identity of the phone view that the watchers were attached to. A recreated view is a
     * different object, so the watchers are attached to it again.
     */
    private var watchedPhoneField: View? = null

    override fun onBackPressed(): Boolean {
        // A missing view model yields false, leaving back handling to the host.
        return viewModel?.onBackPressed() ?: false
    }

    /**
     * Filtering is done by the view model, which answers through countriesState. This method only
     * forwards the query and handles picks.
     */
    private fun setupSearchAndList() {
        val searchEditText = view!!.findViewById(R.id.search_src_text) as AppCompatEditText
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val closeButton = view!!.findViewById(R.id.search_close_btn) as ImageView
                // The clear button is shown only while there is query text, so an empty box hides
                // it again.
                closeButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                viewModel!!.filterCountries(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        val closeButton = view!!.findViewById(R.id.search_close_btn) as ImageView
        closeButton.addOnClick {
            // Clearing fires onTextChanged with an empty string, which hides the button and
            // refilters with "".
            searchEditText.setText(null)
        }

        val lvCountry = view!!.findViewById(R.id.lvCountry) as ListView
        // A pick scrolls to the country's mNum, hands it to the view model, which emits
        // countryState and so reaches updateSelectedCountry, and then clears the search.
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            val country = lvCountry.getItemAtPosition(position) as Country
            lvCountry.setSelection(country.mNum)
            viewModel!!.selectCountry(country)
            searchEditText.setText(null)
        }
    }

    private fun setupClickListeners() {
        // Attaches the watchers before Continue is wired. The button starts disabled and is
        // enabled only when the terms box is checked and the required fields are non-empty.
        setupTextWatchers()

        val tvTerm = view!!.findViewById(R.id.tvTerm) as TextView
        // Default terms links are built from the app's own schemes. loadTerms on resume may
        // replace them with configured URLs.
        tvTerm.text = HtmlCompat.fromHtml(
            getString(R.string.term_and_privacy_driver,
                "com.woma.driver.terms:", "com.woma.driver.privacy:"), HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        // Without LinkMovementMethod the links in the HTML text would not respond to taps.
        tvTerm.movementMethod = LinkMovementMethod.getInstance()
        val flagView = view!!.findViewById(R.id.tvFlag) as TextView
        flagView.addOnClick { onFlagClicked() }

        val continueButton = view!!.findViewById(R.id.btnContinue) as FloatingActionButton
        continueButton.addOnClick { onContinueClick() }
        setContinueEnabled(false)

        val forgotTextView = view!!.findViewById(R.id.tvForgotPassword) as TextView
        forgotTextView.addOnClick {
            onForgotPasswordClick()
        }
    }

    private fun setupVerificationCode() {
        val edtCode = view!!.findViewById(R.id.edtCode) as VerificationCodeEditText
        edtCode.setOnVerificationCodeChangedListener(this)

        val btnVerify = view!!.findViewById(R.id.btnContinueVerify) as TextView
        // Resend submits without a code, then restarts the 30-second countdown and keeps the
        // button disabled until the countdown's onFinish enables it.
        btnVerify.addOnClick {
            signInWith(null)
            startResendCountdown()
            setVerifyButtonEnabled(false)
        }
    }

    private fun setupTextWatchers() {
        // refreshLoginMode runs this on every resume: the watchers go on once per view, so the one phone
        // watcher keeps the country that selectCountry sets and formatting runs once.
        val editPhoneView = view!!.findViewById<View>(R.id.editPhone)
        if (watchedPhoneField === editPhoneView) return
        watchedPhoneField = editPhoneView
        // All four listeners below recompute the same rule: terms checked, the current mode's
        // login field non-blank, and a password present when one is required.
        val editUserName = view!!.findViewById<TextInputEditText>(R.id.editUserName)
        editUserName.addTextChange {
            val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
            setContinueEnabled(cbTerm.isChecked && isLoginInputValid() && isPasswordValid())
        }

        phoneWatcher = PhoneNumberTextWatcher {
            val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
            setContinueEnabled(cbTerm.isChecked && isLoginInputValid() && isPasswordValid())
        }
        val cbTerm = view!!.findViewById(R.id.cbTerm) as AppCompatCheckBox
        cbTerm.setOnCheckedChangeListener { _, isChecked ->
            setContinueEnabled(isChecked && isLoginInputValid() && isPasswordValid())
        }

        val editPassword = view!!.findViewById<TextInputEditText>(R.id.editPassword)
        editPassword.addTextChange {
            val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
            setContinueEnabled(cbTerm.isChecked && isLoginInputValid() && isPasswordValid())
        }

        val editPhone = view!!.findViewById(R.id.editPhone) as TextInputEditText
        // The same watcher instance is later given the country code by updateSelectedCountry.
        editPhone.addTextChangedListener(phoneWatcher)
        editPhone.imeOptions = EditorInfo.IME_ACTION_SEND
        editPhone.setImeActionLabel(getString(R.string.txt_continue), EditorInfo.IME_ACTION_SEND)
    }

    private fun requestPhonePermission() {
        val permissions = ArrayList<String>()
        // Only a denied READ_PHONE_STATE is requested. The result travels through
        // onRequestPermissionsResult and the view model to permissionsState and then to
        // fillPhoneNumber.
        if (DeviceUtil.isPermissionDenied(context!!, "android.permission.READ_PHONE_STATE")) {
            permissions.add("android.permission.READ_PHONE_STATE")
        }
        if (permissions.isNotEmpty()) {
            requestPermissions(permissions.toTypedArray(), 1102)
        }
    }

    // A non-null config means the login mode may have changed, so the form is rebuilt.
    private fun observeConfig() {
        viewModel!!.configState.observe(viewLifecycleOwner, Observer<FleetCheck?> { config ->
            if (config != null) {
                refreshLoginMode()
            } else {
                // A null config means the fleet check failed. Try again calls loadConfig, and each
                // further failure brings this dialog back.
                activity?.let { context ->
                    context.showMessageConfirm(R.string.error_connection,
                        R.string.cancel, R.string.try_again)
                    { loadConfig() }
                }
            }
        })
    }

    /** Checks the fleet again; [observeConfig] rebuilds the form from the result. */
    private fun loadConfig() {
        viewModel!!.checkFleetInfo()
    }

    /**
     * Runs from onViewCreated, on every resume, for each non-null config, and from the password
     * fallback in showPasswordIncorrectOrModeChange. For example, login type 1 with the config
     * loaded shows the username, password and forgot-password fields, with the phone row gone.
     */
    private fun refreshLoginMode() {
        usernameMode = viewModel!!.getLoginType() == 1
        passwordMode = viewModel!!.isConfigLoaded()
        if (usernameMode) {
            hidePhoneFields()
            showUsernameField()
            view!!.findViewById<TextView>(R.id.tvDescription).text =
                getString(R.string.register_welcome_username)
        } else {
            view!!.findViewById<TextView>(R.id.tvDescription).text =
                getString(R.string.register_welcome_2)
            showPhoneFields()
            hideUsernameField()
        }
        if (passwordMode) {
            showPasswordField()
            showForgotPassword()
        } else {
            hidePasswordField()
            hideForgotPassword()
        }
        // A saved non-empty username is filled in and also ticks the terms box.
        fillUsername(viewModel!!.getSavedUsername())
        // Returns at once after the first call for the same view, so repeated refreshes add no
        // watchers.
        setupTextWatchers()
        val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
        // Mode changes alter what counts as valid, so the Continue state is recomputed here rather
        // than waiting for a keystroke.
        setContinueEnabled(cbTerm.isChecked && isLoginInputValid() && isPasswordValid())
    }

    private fun fetchInstallReferrer() {
        // The callback arrives asynchronously and uses this captured activity, not a fresh lookup.
        val context = activity ?: return
        val referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerServiceDisconnected() {}
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response: ReferrerDetails = referrerClient.installReferrer
                        val referrerUrl = response.installReferrer
                        // Referrers containing "utm_source" are ignored. Others are saved through
                        // QUpReferrer and passed to the view model, and QUpReferrer.sendReferrer
                        // later runs on a successful sign-in.
                        if (!referrerUrl.contains("utm_source")) {
                            QUpReferrer.saveReferrer(context, referrerUrl)

                            Log.e("SignInFragment", "referrer: $referrerUrl")
                            viewModel!!.handleReferrer(context)
                        }
                        // The connection is ended in both branches, whatever the response code.
                        referrerClient.endConnection()
                    }
                    else -> referrerClient.endConnection()
                }
            }
        })
    }

    private fun setTermsText(config: TermAndPolicy) {
        // Configured links are used only when both URLs are non-empty. Otherwise the built-in text
        // is shown.
        if (!config.termOfUse.isNullOrEmpty() && !config.policy.isNullOrEmpty()) {
            val tvTerm = view!!.findViewById(R.id.tvTerm) as TextView
            tvTerm.text = Html.fromHtml(
                getString(
                    R.string.term_and_privacy_driver,
                    config.termOfUse,
                    config.policy
                )
            )
            val tvTerm1 = view!!.findViewById(R.id.tvTerm) as TextView
            // Needed again because the text was replaced, so the new links stay tappable.
            tvTerm1.movementMethod = LinkMovementMethod.getInstance()
        } else {
            setTermsTextDefault()
        }
    }

    private fun setTermsTextDefault() {
        val tvTerm = view!!.findViewById(R.id.tvTerm) as TextView
        tvTerm.text = HtmlCompat.fromHtml(
            getString(R.string.term_and_privacy_driver,
                "com.woma.driver.terms:", "com.woma.driver.privacy:"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        val tvTerm1 = view!!.findViewById(R.id.tvTerm) as TextView
        tvTerm1.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun loadTerms() {
        val config = viewModel!!.getTermsConfig()
        // A contentFrom of "customized", in any letter case, selects configured URLs. Every other
        // value, including an empty one, keeps the defaults.
        if (config.contentFrom.equals("customized", ignoreCase = true)) {
            setTermsText(config)
        } else {
            setTermsTextDefault()
        }
    }

    private fun isPasswordValid(): Boolean {
        return if (passwordMode) {
            // Trimmed, so a password of only spaces counts as missing.
            view!!.findViewById<TextInputEditText>(R.id.editPassword).text!!.trim().isNotEmpty()
        } else {
            true
        }
    }

    private fun isLoginInputValid(): Boolean {
        // Only the current mode's field is checked. A hidden field's content does not matter.
        return if (usernameMode) {
            view!!.findViewById<TextInputEditText>(R.id.editUserName).text!!.trim().isNotEmpty()
        } else {
            view!!.findViewById<TextInputEditText>(R.id.editPhone).text!!.trim().isNotEmpty()
        }
    }

    private fun setContinueEnabled(enabled: Boolean) {
        val continueButton = view!!.findViewById(R.id.btnContinue) as FloatingActionButton
        continueButton.isEnabled = enabled
    }

    private fun setVerifyButtonEnabled(enabled: Boolean) {
        // The home button follows the verify button's state, so back navigation is locked while a
        // resend is pending.
        setHomeButtonEnabled(enabled)
        val btnVerify = view!!.findViewById(R.id.btnContinueVerify) as com.mivitra.lib.ui.TextView
        btnVerify.isEnabled = enabled
    }

    private fun onFlagClicked() {
        // Step three reaches showCountrySelection through stepState.
        viewModel!!.setStepThree()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_sign_up, menu)
        val item = menu.findItem(R.id.actionSignUp)
        signUpMenuItem = item
        // The item is asserted present in the inflated menu, and its visibility follows canSignUp.
        item!!.isVisible = viewModel!!.canSignUp()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSignUp -> {
                openSignUpPage()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Every result is forwarded; the request code is not compared.
        viewModel!!.onPermissionsResult(context!!, permissions, grantResults)
    }

    /**
     * Submit is consumed; filtering happens on each text change instead.
     */
    override fun onQueryTextSubmit(query: String) = true

    override fun onQueryTextChange(newText: String): Boolean {
        viewModel!!.filterCountries(newText)
        // Returning false lets the SearchView keep its default handling, and likewise for onClose.
        return false
    }

    override fun onClose(): Boolean {
        return false
    }

    override fun onInputCompleted(charSequence: CharSequence) {
        // Called once all code cells are filled, and submits the code at once.
        signInWith(charSequence.toString())
    }

    override fun onVerCodeChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Resubmits whatever is in the code box. handleReturnCode uses it for code 14.
     */
    private fun onVerifyCodeSubmit() {
        val edtCode = view!!.findViewById(R.id.edtCode) as VerificationCodeEditText
        signInWith(edtCode.text.toString())
    }

    private fun onContinueClick() {
        // In phone mode the number, shown as "(+1)5551234567", must be confirmed first. Username
        // mode submits at once.
        if (!usernameMode) {
            activity?.let { context ->
                val phone = String.format(
                    getString(R.string.register_confirm_phone_number),
                    "(${view!!.findViewById<TextView>(R.id.tvCountry).text})${view!!.findViewById<TextInputEditText>(R.id.editPhone).text}"
                )
                context.showMessageConfirm(phone,
                    R.string.no, R.string.yes) {
                    signInWith(null)
                }
            }
        } else {
            signInWith(null)
        }
    }

    private fun onForgotPasswordClick() {
        // Reset is offered only in phone mode when canResetPassword allows it. Otherwise the user
        // is told to contact the operator.
        if (!usernameMode && viewModel!!.canResetPassword()) {
            val phone = view!!.findViewById<TextInputEditText>(R.id.editPhone).text
            if (phone.isNullOrEmpty()) {
                activity?.let { context ->
                    context.showToast(R.string.error_no_phone_forgot_password, false)
                }
            } else {
                activity?.let { context ->
                    context.showMessageConfirm(R.string.confirm_send_forgot) {
                        fullPhone = String.format("%s%s",
                            view!!.findViewById<TextView>(R.id.tvCountry).text.toString().trim(),
                            view!!.findViewById<TextInputEditText>(R.id.editPhone).text!!.toString().trim())
                        // Only the phone field, without the country code, is sent. The result
                        // comes back through resetResult.
                        viewModel!!.resetPassword(view!!.findViewById<TextInputEditText>(R.id.editPhone).text.toString())
                    }
                }
            }
        } else {
            activity?.let { context ->
                context.showToast(R.string.contact_operator, false)
            }
        }
    }

    /**
     * Null and empty names are ignored. A filled name also ticks the terms box and puts the caret
     * at its end.
     */
    private fun fillUsername(username: String?) {
        if (username?.isNotEmpty() == true) {
            val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
            cbTerm.isChecked = true
            val editUserName = view!!.findViewById<TextInputEditText>(R.id.editUserName)
            editUserName.setText(username)
            editUserName.setSelection(username.length)
        }
    }

    private fun fillPhoneNumber(permissions: Array<String?>) {
        // Only index 0 is used. A null or empty entry leaves the field untouched.
        val phone = permissions[0]
        if (!phone.isNullOrEmpty()) {
            val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
            cbTerm.isChecked = true
            val editPhone = view!!.findViewById<TextInputEditText>(R.id.editPhone)
            editPhone.setText(phone)
            editPhone.setSelection(phone.length)
        }
    }

    /**
     * Called for each countryState emission. Setting the code on phoneWatcher relies on
     * setupTextWatchers having already run for this view.
     */
    private fun updateSelectedCountry(country: Country) {
        view?.findViewById<TextView>(R.id.tvCountry)?.text = country.mCountryCodeStr
        view?.findViewById<TextView>(R.id.tvFlag)?.setBackgroundResource(country.getResId(context!!))
        phoneWatcher!!.setCountryCode(country.mCountryCodeStr)
        val filter = PhoneInputFilter(country)
        // The filter array is replaced, not appended to, so only the country's PhoneInputFilter
        // applies.
        view?.findViewById<EditText>(R.id.editPhone)?.filters = arrayOf(filter)

        val s = view!!.findViewById<TextInputEditText>(R.id.editPhone).text.toString()

        if (s.isNotEmpty()) {
            val cbTerm = view!!.findViewById(R.id.cbTerm) as CheckBox
            cbTerm.isChecked = true
            // Setting the same text again passes it through the new filter and the watcher with
            // the new country code, and the caret is then moved to the end.
            view!!.findViewById<TextInputEditText>(R.id.editPhone).setText(s)
            view!!.findViewById<EditText>(R.id.editPhone).setSelection(view!!.findViewById<TextInputEditText>(R.id.editPhone).text!!.length)
        }
        view?.findViewById<ListView>(R.id.lvCountry)?.setSelection(country.mNum)

        // When the fleet is checked but no config is loaded, the saved number is filled in and
        // submitted at once, and notifications are switched off through the view model.
        if (viewModel!!.isFleetChecked() && !viewModel!!.isConfigLoaded()) {
            val savedInfo = viewModel!!.getSavedInfo()
            view!!.findViewById<EditText>(R.id.editPhone).setText(savedInfo[0] ?: "")
            signInWith(null)
            viewModel!!.setNotificationsEnabled(false)
        }
    }

    private fun handleReturnCode(returnCode: Int?, data: ResponseData? = null) {
        // View-model state is reset before dispatching, whatever the code.
        viewModel!!.resetState()
        when (returnCode) {
            1 -> {
                // For code 1, a currentRev of at least 4.6.4611 without accepted terms opens
                // UpdateActivity with flag 1 and stops. Otherwise the referrer is sent and Main
                // opens.
                if (VersionUtils.isVersionAtLeast(data!!.currentRev!!, "4.6.4611")) {
                    if (!viewModel!!.isTermsAccepted()) {
                        openUpdateActivityFor(1, data)
                        return
                    }
                }
                QUpReferrer.sendReferrer(context!!)
                navigateToMain()
            }
            2 -> viewModel!!.setStepTwo()
            3 -> showInvalidOtpError()
            4 -> showNotRegisteredError()
            5 -> showPhoneInvalidError()
            6 -> showMaintenanceError()
            7 -> openUpdateActivityFor(0, data)
            8 -> showAccountInactiveError()
            // Code 9 only shows the password field; passwordMode is not changed.
            9 -> showPasswordField()
            10 -> if (data?.msg != null) showMessage(data.msg!!)
            // Codes 11 and 18 share a handler. Codes 13, 15, 17 and null fall to the retry dialog
            // below.
            11, 18 -> showPasswordIncorrectOrModeChange()
            12 -> showFleetInactiveError()
            14 -> onVerifyCodeSubmit()
            16 -> showAuthModeChanged()
            else -> showConnectionError()
        }
    }

    /**
     * Returns silently when detached. Both login fields and the password are sent whatever the
     * mode, with a null code for the first step and for resends.
     */
    fun signInWith(code: String?) {
        val currentActivity = activity ?: return
        // Any failure getting the Firebase token is caught and treated as no token.
        val token = if (DeviceUtil.isPlayServicesAvailable(currentActivity)) {
            try {
                FirebaseInstanceId.getInstance().token
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // TextUtils.isEmpty covers null and "", so in either case the device id becomes the push
        // token and the assertion below holds.
        val pushToken = if (TextUtils.isEmpty(token)) DeviceUtil.getDeviceId(currentActivity) else token
        viewModel!!.signIn(
            view!!.findViewById<TextInputEditText>(R.id.editPhone).text.toString(),
            DeviceUtil.getDeviceId(currentActivity),
            pushToken!!,
            code,
            view!!.findViewById<TextInputEditText>(R.id.editPassword).text.toString(),
            view!!.findViewById<TextInputEditText>(R.id.editUserName).text.toString(),
            context!!
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ordering matters: refreshLoginMode runs before the observers are added, so phoneWatcher
        // exists when countryState first delivers.
        requestPhonePermission()
        setHasOptionsMenu(true)
        setHomeButtonEnabled(false)
        refreshLoginMode()

        // A long press on the content opens a passcode dialog in release builds, or opens
        // ServerActivity directly in other builds. Returning false leaves the long click
        // unconsumed.
        contentView!!.setOnLongClickListener {
            if (BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) {
                showPasscodeDialog()
            } else {
                startActivity(Intent(activity, ServerActivity::class.java))
            }
            false
        }

        countryAdapter = CountryAdapter(activity!!)
        view.findViewById<ListView>(R.id.lvCountry).adapter = countryAdapter

        viewModel!!.countriesState.observe(viewLifecycleOwner, Observer<List<Country>> { countries ->
            countryAdapter!!.clear()
            countryAdapter!!.addAll(countries!!)
            countryAdapter!!.notifyDataSetChanged()
        })
        viewModel!!.countryState.observe(viewLifecycleOwner, Observer<Country> { selected ->
            selected?.let {
                updateSelectedCountry(it)
            }
        })
        // Steps 1, 2 and 3 pick the phone, verify and country panels. Other values are ignored.
        viewModel!!.stepState.observe(viewLifecycleOwner, Observer<Int> { step ->
            when (step) {
                1 -> backToPhoneInput()
                3 -> showCountrySelection()
                2 -> showVerifyView()
            }
        })
        // The values are treated as phone numbers, and fillPhoneNumber reads the first one.
        viewModel!!.permissionsState.observe(viewLifecycleOwner, Observer<Array<String?>> { permissions ->
            fillPhoneNumber(permissions!!)
        })
        // Codes from pendingState carry no ResponseData.
        viewModel!!.pendingState.observe(viewLifecycleOwner, Observer<Int?> { code ->
            handleReturnCode(code)
        })
        viewModel!!.resetResult.observe(viewLifecycleOwner, Observer<ResetResult> {
            it?.let {
                // The reset codes are 0 for an invalid number, 1 for success (the message uses
                // fullPhone), and -1 for a wrong number. Any other code shows the connection
                // error.
                when (it.returnCode) {
                    0 -> activity?.let { context ->
                        context.showToast(R.string.error_phone_number_invalid, false)
                    }
                    1 -> activity?.let { context ->
                        val msg = getString(R.string.reset_password_success, fullPhone)
                        context.showMessage(msg)
                    }
                    -1 -> activity?.let { context ->
                        context.showToast(R.string.reset_password_wrong_number, false)
                    }
                    else -> activity?.let { context ->
                        context.showToast(R.string.error_connection, false)
                    }
                }
            }
        })
        ListViewBinder(activity!!, view.findViewById<ListView>(R.id.lvCountry))
        setupClickListeners()
        setupSearchAndList()
        setupVerificationCode()

        // Referrer failures are swallowed so that the rest of setup still runs.
        try {
            fetchInstallReferrer()
        } catch (e: Throwable) {
        }
        // The fleet is checked again on every start of sign-in, and the form follows its login mode.
        observeConfig()
        loadConfig()

        // Handled after loadConfig, so the kick-out notice appears while the fresh check is under
        // way.
        if (pendingMessage != null) {
            if (pendingMessage!!.code == "changeModeLogin") {
                activity?.let { context ->
                    context.showMessage(R.string.kick_out_by_change_login_mode) {
                        loadConfig()
                    }
                }
            } else if (!pendingMessage!!.msg.isNullOrEmpty()) {
                activity?.let { context ->
                    context.showMessage(pendingMessage!!.msg!!)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both run on every resume, so config changes made while the app was away reach the form.
        loadTerms()
        refreshLoginMode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregistering a receiver that was never registered throws, and the catch absorbs that
        // along with any timer error.
        try {
            resendTimer?.cancel()
            activity?.unregisterReceiver(smsReceiver)
        } catch (ignore: Throwable) {
        }
        super.onDestroy()
    }

    private fun startResendCountdown() {
        // Runs for 30,000 ms, ticking every 1,000 ms. A tick at 29,500 ms shows "29", and onFinish
        // shows "0" and re-enables verify.
        resendTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsLeft = millisUntilFinished / 1000
                view?.findViewById<TextView>(R.id.tvPickUpTime)?.text = secondsLeft.toString()
            }

            override fun onFinish() {
                setVerifyButtonEnabled(true)
                view!!.findViewById<TextView>(R.id.tvPickUpTime).text = "0"
            }
        }.start()
    }

    /**
     * Takes the first run of exactly four digits. For "Code 12345 or 6789" that is "6789". A
     * message with no such run leaves the box unchanged.
     */
    fun extractVerificationCode(message: String) {
        val pattern = Pattern.compile("\\d+")
        val matcher = pattern.matcher(message)
        while (matcher.find()) {
            if (matcher.group().length == 4) {
                val edtCode = view!!.findViewById(R.id.edtCode) as VerificationCodeEditText
                edtCode.setText(matcher.group())
                break
            }
        }
    }

    @Subscribe
    fun onReturnCodeEvent(data: ResponseData) {
        // Events carry ResponseData, so version checks and messages can use it, unlike
        // pendingState codes.
        handleReturnCode(data.returnCode, data)
    }

    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A long SMS arrives as several parts, so all bodies are joined before the code is
            // looked for.
            if (intent != null && intent.extras != null) {
                val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
                var message = ""
                for (currentMessage in messages) {
                    val origin = currentMessage.displayMessageBody
                    message += origin
                }
                extractVerificationCode(message)
            }
        }
    }

    override val layoutResId: Int get() = R.layout.signin_frag

    private fun openSignUpPage() {
        // Sign-up is delegated to whatever handles this custom scheme through ACTION_VIEW.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("com.woma.driver.sign:")))
    }

    private fun backToPhoneInput() {
        setTitle("")
        notifyActivity()
        requestKeyboard(view!!.findViewById(R.id.editPhone))
        setHomeButtonEnabled(false)
        val countryView = view!!.findViewById<View>(R.id.countryView)

        // Coming back from the country list slides the phone panel in from the left. Any other
        // return slides it up from the bottom.
        if (countryView.visibility == View.VISIBLE) {
            (view!!.findViewById<View>(R.id.phoneView) as ConstraintLayout).slideFromLeft()
        } else {
            context?.let { context ->
                context.slideFromBottom(view!!.findViewById<View>(R.id.phoneView) as ConstraintLayout)
            }
        }
        view!!.findViewById<View>(R.id.phoneView).visibility()
        view!!.findViewById<View>(R.id.countryView).gone()
        view!!.findViewById<View>(R.id.verifyView).gone()
        // The sign-up action reappears only on this panel, and only when canSignUp allows it.
        signUpMenuItem?.isVisible = viewModel!!.canSignUp()
        activity?.let { context ->
            context.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    private fun showCountrySelection() {
        // Pan mode keeps the search box visible above the keyboard, unlike the resize mode of the
        // phone panel.
        activity?.let { context ->
            context.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setTitle(getString(R.string.register_select_a_country))
        notifyActivity()
        (view!!.findViewById<View>(R.id.countryView) as ConstraintLayout).slideFromRight()
        val searchEditText = view!!.findViewById(R.id.search_src_text) as AppCompatEditText
        requestKeyboard(searchEditText)
        // The home button is enabled here, unlike on the other panels.
        setHomeButtonEnabled(true)
        view!!.findViewById<View>(R.id.phoneView).gone()
        view!!.findViewById<View>(R.id.countryView).visibility()
        view!!.findViewById<View>(R.id.verifyView).gone()
        signUpMenuItem?.isVisible = false
    }

    private fun showPhoneFields() {
        view!!.findViewById<View>(R.id.tvFlag).visibility()
        view!!.findViewById<View>(R.id.tvCountry).visibility()
        view!!.findViewById<View>(R.id.editPhone).visibility()
        view!!.findViewById<View>(R.id.viewLineFlag).visibility()
        view!!.findViewById<View>(R.id.viewLinePhone).visibility()
    }

    /**
     * Gone rather than invisible, so the phone row takes no space in username mode.
     */
    private fun hidePhoneFields() {
        view!!.findViewById<View>(R.id.tvFlag).gone()
        view!!.findViewById<View>(R.id.tvCountry).gone()
        view!!.findViewById<View>(R.id.editPhone).gone()
        view!!.findViewById<View>(R.id.viewLineFlag).gone()
        view!!.findViewById<View>(R.id.viewLinePhone).gone()
    }

    private fun showUsernameField() {
        view!!.findViewById<View>(R.id.editUserName).visibility()
        view!!.findViewById<View>(R.id.viewLineUserName).visibility()
    }

    /**
     * Invisible keeps the field's space, so the layout does not shift between modes.
     */
    private fun hideUsernameField() {
        view!!.findViewById<View>(R.id.editUserName).invisible()
        view!!.findViewById<View>(R.id.viewLineUserName).invisible()
    }

    private fun showPasswordField() {
        view!!.findViewById<View>(R.id.editPassword).visibility()
        view!!.findViewById<View>(R.id.viewLinePassword).visibility()
    }

    private fun hidePasswordField() {
        view!!.findViewById<View>(R.id.editPassword).invisible()
        view!!.findViewById<View>(R.id.viewLinePassword).invisible()
    }

    private fun hideForgotPassword() {
        view!!.findViewById<View>(R.id.tvForgotPassword).invisible()
    }

    private fun showForgotPassword() {
        view!!.findViewById<View>(R.id.tvForgotPassword).visibility()
    }

    /**
     * Shows the full number, e.g. "+1 5551234567", disables verify, and replaces any running
     * countdown. Each call registers smsReceiver, which accepts only senders holding
     * BROADCAST_SMS.
     */
    private fun showVerifyView() {
        activity?.let { context ->
            context.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setTitle("")
        notifyActivity()
        requestKeyboard(view!!.findViewById(R.id.edtCode))
        setHomeButtonEnabled(false)
        (view!!.findViewById<View>(R.id.verifyView) as ConstraintLayout).slideFromLeft()

        view!!.findViewById<View>(R.id.phoneView).gone()
        view!!.findViewById<View>(R.id.countryView).gone()
        view!!.findViewById<View>(R.id.verifyView).visibility()
        signUpMenuItem?.isVisible = false
        view!!.findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPhone).text =
            String.format(Locale.US, "%s %s",
                view!!.findViewById<com.mivitra.lib.ui.TextView>(R.id.tvCountry).text.toString(),
                view!!.findViewById<TextInputEditText>(R.id.editPhone).text.toString())
        setVerifyButtonEnabled(false)
        resendTimer?.cancel()
        startResendCountdown()
        activity!!.registerReceiver(
            smsReceiver,
            IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
            "android.permission.BROADCAST_SMS",
            null
        )
    }

    /**
     * For US numbers it measures the current text with spaces and dashes removed and ends trimmed.
     * For example, "555 123 4567" gives ten digits, so one more typed character yields "".
     */
    private class PhoneInputFilter(private val country: Country) : InputFilter {
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            val filteredSource = if (country.mCountryISO.equals("US", ignoreCase = true)) {
                val input = dest.toString().replace(" ", "").replace("-", "")
                var startIndex = 0
                var endIndex = input.length - 1
                var isDigitStarted = false
                while (startIndex <= endIndex) {
                    val checkIndex = if (!isDigitStarted) startIndex else endIndex
                    // Characters at or below code 32 count as blank, matching String.trim.
                    val isWhitespace = input[checkIndex].code <= 32
                    if (!isDigitStarted) {
                        if (!isWhitespace) isDigitStarted = true else startIndex++
                    } else if (isWhitespace) {
                        endIndex--
                    } else {
                        break
                    }
                }
                val trimmed = input.subSequence(startIndex, endIndex + 1).toString()
                // US numbers hold at most ten digits, so further single-character input is dropped.
                if (trimmed.length > 9 && end == 1) "" else source
            } else {
                source
            }

            // A non-digit inserted after position 0 returns the source unchanged, bypassing the US
            // limit. Digits fall through to the filtered result.
            for (i in start until end) {
                if (dstart > 0 && !Character.isDigit(source[i])) {
                    return source
                }
            }

            return filteredSource
        }
    }

    private fun openUpdateActivityFor(flag: Int, data: ResponseData?) {
        // The activity is finished so that the sign-in screen is not returned to after the update.
        startActivity(UpdateActivity.newIntent(context!!, flag, data?.packageId, data?.whatIsNew))
        activity!!.finish()
    }

    private fun showInvalidOtpError() {
        activity?.let { context ->
            context.showMessage(R.string.error_invalid_otp)
        }
    }

    private fun showFleetInactiveError() {
        activity?.let { context ->
            context.showMessage(R.string.error_fleet_inactive)
        }
    }

    private fun showPhoneInvalidError() {
        activity?.let { context ->
            context.showMessage(R.string.error_phone_number_invalid)
        }
    }

    private fun showMaintenanceError() {
        activity?.let { context ->
            context.showMessage(R.string.error_server_maintenance)
        }
    }

    private fun showNotRegisteredError() {
        // When sign-up is allowed the error offers a sign-up button. Otherwise a plain
        // not-operational message is shown.
        if (viewModel!!.canSignUp()) {
            activity?.let { context ->
                context.showMessageConfirm(R.string.error_not_registered, R.string.cancel,
                    R.string.sign_up) { openSignUpPage()
                }
            }
            return
        }
        activity?.let { context ->
            context.showMessage(R.string.error_not_operation)
        }
    }

    private fun showConnectionError() {
        // Retry submits without a code, even when shown from the verify step.
        activity?.let { context ->
            context.showMessageConfirm(R.string.error_connection,
                R.string.cancel, R.string.try_again)
            { signInWith(null) }
        }
    }

    private fun navigateToMain() {
        try {
            // Analytics failures are ignored so that navigation still happens.
            Analytics.getInstance(activity).trackEvent("Android - Login")
        } catch (ignore: Throwable) {
        }
        activity?.let { context ->
            context.startActivity(MainActivity.createIntent(context))
            context.finish()
        }
    }

    private fun showAuthModeChanged() {
        activity?.let { context ->
            context.showMessage(R.string.auth_mode_changed) {
                // Dismissal checks the fleet again, and observeConfig rebuilds the form from the
                // result.
                loadConfig()
            }
        }
    }

    private fun showPasswordIncorrectOrModeChange() {
        // Username mode and phone-with-password mode only report the error. Otherwise location is
        // enabled through the view model, the form is rebuilt and a mode-change toast is shown.
        if (usernameMode) {
            activity?.let { context ->
                context.showMessage(R.string.password_of_username_incorrect)
            }
        } else if (passwordMode) {
            activity?.let { context ->
                context.showToast(R.string.error_phone_or_password_incorrect, false)
            }
        } else {
            viewModel!!.setLocationEnabled(true)
            refreshLoginMode()
            activity?.let { context ->
                context.showToast(R.string.auth_mode_changed, false)
            }
        }
    }

    private fun showMessage(message: String) {
        activity?.let { context ->
            context.showMessage(message)
        }
    }

    private fun showAccountInactiveError() {
        activity?.let { context ->
            context.showMessage(R.string.error_account_inactive)
        }
    }

    private fun showPasscodeDialog() {
        activity?.let { context ->
            val dialogView = layoutInflater.inflate(R.layout.dialog_passcode, null, false)
            val passcodeEt = dialogView.findViewById<View>(R.id.edtPassCode) as EditText
            val builder = getBuilder(context)
            builder.setView(dialogView)
            // Null listeners are placed here because buttons exist only once the dialog is shown.
            // The OnShowListener then attaches the real click handler.
            builder.setPositiveButton(R.string.yes, null)
            builder.setNegativeButton(R.string.no, null)
            val createdDialog = builder.create()
            createdDialog.setOnShowListener(PasscodeDialogListener(createdDialog, passcodeEt, context))
            createdDialog.show()
        }
    }

    /**
     * Inner so that startActivity resolves to the fragment. The activity parameter shadows the
     * fragment's own property.
     */
    private inner class PasscodeDialogListener(
        private val dialog: AlertDialog,
        private val passcodeField: EditText,
        private val activity: FragmentActivity
    ) : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface) {
            val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveBtn.addOnClick {
                val passcode = passcodeField.text.toString()
                // Non-numeric text gives null from toIntOrNull and fails the check. The dialog
                // closes whether or not the code matched.
                if (!TextUtils.isEmpty(passcode) && passcode.toIntOrNull() == 7620) {
                    startActivity(Intent(activity, ServerActivity::class.java))
                }
                di.cancel()
            }
        }
    }
}
