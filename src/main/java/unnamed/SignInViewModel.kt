/*
 * Drives a driver sign-in screen. It picks a country, moves through steps 1 to 3, builds login
 * requests with Balance2.buildRequest and sends them through repository.login. It also signs in
 * from a referral, resets passwords and rechecks the stored fleet. initialize calls
 * loadCountriesIfNeeded, which restores any saved country and then loads the country list into
 * countriesState and countryState. registerDriver and resetPassword later read the selected
 * country from countryState. Most network calls call showLoading first; a login that is sent
 * leaves hiding the indicator to resetState.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.lifecycle.viewModelScope
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mivitra.lib.library.QUpReferrer
import com.woma.driver.R
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SignInViewModel @Inject constructor() : AppViewModel() {

    /**
     * Used by fetchCountries to turn the detected region into a calling code that keys the loaded
     * country map.
     */
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    /** True while a deep link's country and phone wait to be signed in with (see [setNotificationsEnabled]). */
    fun isFleetChecked(): Boolean = repository.isAutoLoginPending()

    /**
     * The full, unfiltered list; filterCountries always filters this list, so countriesState can
     * widen again after narrowing. It is refilled only on the main thread in fetchCountries.
     */
    private val countries: MutableList<Country> = mutableListOf()

    /**
     * Holds 1, 2 or 3, set by setStepOne, setStepTwo and setStepThree; resetStepIfNeeded moves 2
     * or 3 back to 1.
     */
    val stepState = LiveData2<Int>()
    val countriesState = LiveData2<List<Country>>()
    val countryState = LiveData2<Country>()
    /**
     * Receives the saved [phone, country JSON] array whenever restoreSavedCountry restores a
     * country.
     */
    val permissionsState = LiveData2<Array<String?>>()
    val pendingState = LiveData2<Int?>()
    /**
     * Set by resetPassword; it is null when the reply is not a ResetResult.
     */
    val resetResult = LiveData2<ResetResult>()

    /** The stored fleet's check (`api/fleet/info`) each time it is loaded; null when it failed. */
    val configState = LiveData2<FleetCheck?>()

    /**
     * Reloads the country list on each call and compares against the lower-cased input, so "FR"
     * and "fr" both match only a list entry stored as "fr". Returns null when nothing matches.
     */
    fun findCountryByIso(iso: String, context: Context): Country? {
        for (country in DeviceUtil.loadCountryList(context).first) {
            if (country.mCountryISO!! == iso.lowercase(Locale.US)) {
                return country
            }
        }
        return null
    }

    /**
     * Resolves the upper-case ISO country code from the SIM phone number,
     * falling back to the network country and then to the device locale.
     */
    @SuppressLint("MissingPermission")
    private fun getCountryIso(context: Context): String? {
        // Without READ_PHONE_STATE, t stays null, so both the SIM-number and network steps are
        // skipped and the locale decides.
        val t: TelephonyManager? = if (!DeviceUtil.isPermissionDenied(context, android.Manifest.permission.READ_PHONE_STATE)) {
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        } else {
            null
        }
        var iso: String? = null
        t?.run {
            line1Number?.run {
                // Empty numbers, and numbers made only of zeros such as "0000", give no region and
                // fall through to the network country.
                takeIf {
                    it.isNotEmpty()
                }?.run {
                    takeIf {
                        !it.matches("^0*\$".toRegex())
                    }?.run {
                        // The number is parsed with no default region, so only numbers in
                        // international "+" form give a region; others end as null and trigger the
                        // fallbacks.
                        iso = getRegionCodeFromNumber(this)
                    }
                }
            }
        }
        // A null region triggers each fallback: SIM number, then network country (unless empty),
        // then device locale.
        if (iso == null) {
            iso = t?.networkCountryIso?.takeIf { it.isNotEmpty() }
        }
        if (iso == null) {
            // The locale country can be an empty string, and that is returned upper-cased as "".
            iso = context.resources.configuration.locale.country
        }
        return iso?.uppercase(Locale.US)
    }

    /**
     * Only a non-empty first element counts as a referral. fetchUserInfo then uses element 0 as
     * the referral token and passes elements 1 and 2 to buildRequest.
     */
    fun getReferral(context: Context): Boolean {
        val info = QUpReferrer.getReferralInfo(context)
        if (!info[0].isNullOrEmpty()) {
            fetchUserInfo(context, info)
            return true
        }
        return false
    }

    fun handleReferrer(context: Context): Boolean = getReferral(context)

    /** The server the stored fleet was checked at. */
    val fleetCode: String?
        get() = repository.getSocketServer()

    /** 1: the fleet signs drivers in by username and password; else by phone. */
    val loginMode: Int
        get() = repository.getLoginType()

    fun getLoginType(): Int = loginMode

    /** [phone number, the country as JSON] last signed in with. */
    fun getSavedInfo(): Array<String?> = arrayOf(repository.getPhoneNumber(), repository.getPhoneCountry())

    fun getSavedUsername(): String? = repository.getUsername()

    val config: TermAndPolicy?
        get() = repository.getTermsAndPolicy()

    fun getTermsConfig(): TermAndPolicy = config ?: TermAndPolicy()

    /** True when the fleet asks for a password. */
    fun isConfigLoaded(): Boolean = repository.isPasswordRequired()

    /** A forgotten password can be reset where the fleet signs in with passwords. */
    fun canResetPassword(): Boolean = isConfigLoaded()

    /** The sign-up link shows when the fleet has a sign-up page. */
    fun canSignUp(): Boolean = !repository.getSignUpUrl().isNullOrEmpty()

    /**
     * Acts only when a phone number was saved. It rebuilds the Country from the comma-joined form,
     * e.g. name "France", ISO "fr", code "33" gives "France,fr,33". A stored country JSON of
     * "null" parses to null, so nothing is restored.
     */
    fun restoreSavedCountry() {
        getSavedInfo().let { savedAccount ->
            savedAccount[0]?.also {
                Gson().fromJson(savedAccount[1], Country::class.java)?.also { country ->
                    countryState.value = Country("${country.mName},${country.mCountryISO},${country.mCountryCode}", country.mNum)
                    permissionsState.value = savedAccount
                }
            }
        }
    }


    val isSmsEnabled: Boolean
        get() = repository.isSmsEnabled()

    fun isTermsAccepted(): Boolean = repository.isTermsAccepted()

    /**
     * Loads the country list off the main thread, then publishes it and picks a default
     * country for the detected region when none is selected yet.
     */
    fun fetchCountries(context: Context) {
        // The list is read on the IO dispatcher. All writes to countries and the state holders
        // happen on Main, so they are touched from one thread.
        viewModelScope.launch(Dispatchers.IO) {
            val (countryList, countryCodeMap) = DeviceUtil.loadCountryList(context)
            withContext(Dispatchers.Main) {
                countries.clear()
                countries.addAll(countryList)
                countriesState.value = countryList
                // An existing selection is kept. Otherwise the region's calling code picks the map
                // entry with mPriority 0, e.g. region "US" gives code 1. If no entry has priority
                // 0, find yields null and countryState is set to null. A code with no map entry
                // falls back to the country from resources.
                var country = countryState.value ?: run {
                    val prefix = phoneNumberUtil.getCountryCodeForRegion(getCountryIso(context))
                    val regionCountries = countryCodeMap[prefix]
                    if (regionCountries != null) {
                        regionCountries.find { country -> country.mPriority == 0 }
                    } else {
                        Country(
                                context.getString(R.string.country_line),
                                context.resources.getInteger(R.integer.country_num)
                        )
                    }
                }
                countryState.value = country
            }
        }
    }

    fun loadCountriesIfNeeded(context: Context) {
        // Returning early keeps a chosen country when initialize runs again.
        if (countryState.value != null) {
            return
        }
        // Runs first and synchronously, so by the time fetchCountries reaches the main thread it
        // sees the restored country and keeps it.
        restoreSavedCountry()
        fetchCountries(context)
    }

    private fun sendApiRequest(requestJson: JSONObject) {
        // The callback object overrides nothing, so this method reacts to no reply itself.
        repository.login(requestJson, object : ResponseData.Callback {})
    }

    fun selectCountry(country: Country) {
        countryState.value = country
        // Choosing a country always returns the flow to the phone step.
        setStepOne()
    }

    /**
     * Matches a case-insensitive substring of the name; empty text keeps every country.
     */
    fun filterCountries(newText: String) {
        countriesState.value = countries.filter { country ->
            country.mName!!.uppercase(Locale.getDefault()).contains(newText.uppercase(Locale.getDefault()))
        }
    }

    /**
     * Only the first grant result is checked. When it is granted and no phone is saved, the
     * selection is cleared so country detection runs again, now able to read the telephony data.
     */
    fun onRequestPermissionsResult(context: Context, permissions: Array<String>, grantResults: IntArray) {
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && getSavedInfo()[0] == null) {
            countryState.value = null
            loadCountriesIfNeeded(context)
        }
    }

    fun getRegionCodeFromNumber(phoneNumber: String?): String? {
        if (phoneNumber == null) return null
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        return try {
            val phone = phoneUtil.parse(phoneNumber, null)
            phoneUtil.getRegionCodeForNumber(phone) ?: return null
        } catch (ignore: NumberParseException) {
            null
        }
    }

    fun setStepThree() {
        stepState.value = 3
    }

    val getStepState: LiveData2<Int> get() = stepState

    fun setStepOne() {
        stepState.value = 1
    }

    fun setStepTwo() {
        stepState.value = 2
    }

    fun onPermissionsResult(context: Context, permissions: Array<String>, grantResults: IntArray) =
        onRequestPermissionsResult(context, permissions, grantResults)

    /** Back on the country list or the code step returns to the phone step. */
    fun onBackPressed(): Boolean = resetStepIfNeeded()

    /** A login reply arrived: the progress indicator goes. */
    fun resetState() = hideLoading()

    /**
     * Returns true after resetting only from step 2 or 3; a null step or step 1 gives false and
     * nothing changes.
     */
    fun resetStepIfNeeded(): Boolean {
        return stepState.value?.takeIf {
            it == 2 || it == 3
        }?.run {
            setStepOne()
            true
        } ?: false
    }

    fun signIn(phone: String, ime: String, regId: String, verifyCode: String?, password: String, userName: String, context: Context) =
        registerDriver(phone, ime, regId, verifyCode, password, userName, context)

    /**
     * The request gets a digits-only phone, e.g. "+1 (555) 010" becomes "1555010", but the saved
     * phone keeps the raw text. The country ISO is null when no country is selected.
     */
    fun registerDriver(phone: String, ime: String, regId: String, verifyCode: String?, password: String, userName: String, context: Context) {
        val selectedCountry = countryState.value
        val country = selectedCountry?.mCountryISO
        val isMyFleet: Boolean = loginMode == 1
        val formattedPhone = phone.replace("[^0-9]".toRegex(), "")
        val obj = Balance2.buildRequest(
                context,
                isMyFleet,
                formattedPhone,
                country,
                userName.trim(),
                password,
                repository.getFleetId(),
                regId,
                ime
        )
        // org.json removes the key when the value is null, so a null verifyCode sends no field.
        obj.put("verifyCode", verifyCode)
        // Login mode 1 saves the trimmed username; any other mode saves the phone with the
        // selected country as JSON.
        if (!isMyFleet) {
            repository.savePhoneNumber(phone, Gson().toJson(selectedCountry))
        } else {
            repository.saveUsername(userName.trim())
        }
        showLoading()
        sendApiRequest(obj)
    }

    override fun initialize(context: Context) {
        super.initialize(context)
        loadCountriesIfNeeded(context)
    }

    fun setNotificationsEnabled(check: Boolean) {
        repository.setAutoLoginPending(check)
    }

    /** The server answered that the fleet now asks for a password (see [isConfigLoaded]). */
    fun setLocationEnabled(check: Boolean) {
        repository.setPasswordRequired(check)
    }

    /**
     * An unknown ISO gives a null country, which Gson writes as "null"; restoreSavedCountry then
     * restores no country for it.
     */
    fun saveCountryAndPhone(country: String, phone: String, context: Context) {
        val cont: Country? = findCountryByIso(country, context)
        val countryData = Gson().toJson(cont)
        repository.savePhoneNumber(phone, countryData)
    }

    /**
     * Takes the push token from Firebase when Play services are available. An exception or an
     * empty token falls back to the device id.
     */
    private fun fetchUserInfo(context: Context, referral: Array<String?>) {
        var pushToken: String? = null
        showLoading()
        if (DeviceUtil.isPlayServicesAvailable(context)) {
            try {
                val instanceID = FirebaseInstanceId.getInstance()
                pushToken = instanceID.token
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        if (pushToken.isNullOrEmpty()) {
            pushToken = DeviceUtil.getDeviceId(context)
        }
        val isMyFleet: Boolean = loginMode == 1
        val requestObject = Balance2.buildRequest(
                context,
                isMyFleet,
                referral[1],
                referral[2],
                null,
                null,
                repository.getFleetId(),
                pushToken,
                DeviceUtil.getDeviceId(context)
        )
        // A referral that already carries a phone signs in at once, with no referUser call.
        if (!referral[1].isNullOrEmpty()) {
            sendApiRequest(requestObject)
            return
        }
        requestObject.put("referralToken", referral[0])
        // A returnCode of 1 with both info and number saves the phone and country, restores them
        // into countryState and signs in with a "phone" object. Every other reply hides loading
        // and clears the referral; a failed request only hides loading.
        networkBoundResource2(
                viewModelScope,
                fetch = { repository.referUser(requestObject) },
                success = { result ->
                    if (result.returnCode == 1) {
                        if (result.info != null && result.number != null) {
                            QUpReferrer.saveReferralPhone(context, result.number, result.country)
                            // The code step signs in with the phone and country the referral found.
                            saveCountryAndPhone(result.country ?: "", result.number!!, context)
                            restoreSavedCountry()
                            val phone = JSONObject()
                            phone.put("country", result.country)
                            phone.put("number", result.number)
                            requestObject.put("phone", phone)
                            sendApiRequest(requestObject)
                        } else {
                            hideLoading()
                            QUpReferrer.clearReferral(context)
                        }
                    } else {
                        hideLoading()
                        QUpReferrer.clearReferral(context)
                    }
                },
                error = {
                    hideLoading()
                }
        )
    }

    fun resetPassword(phone: String) {
        showLoading()
        // A selected country is a precondition: with none, this line throws. Only spaces are
        // stripped from the phone, unlike registerDriver, which keeps digits only.
        val mCountry: Country = countryState.value!!
        val params = HashMap<String, Any>()
        val phoneObject: MutableMap<String, String> = HashMap()
        phoneObject["country"] = mCountry.mCountryISO ?: ""
        phoneObject["number"] = phone.replace(" ", "")
        params["phone"] = phoneObject
        params["fleetId"] = repository.getFleetId() ?: ""
        params["appType"] = "driver"
        networkBoundResource2(
                viewModelScope,
                fetch = { repository.forgotPassword(params) },
                success = {
                    hideLoading()
                    resetResult.value = it as? ResetResult
                },
                error = {
                    hideLoading()
                    clearError()
                }
        )
    }

    /**
     * Checks the stored fleet again (`api/fleet/info`, which stores its registration: login type, password,
     * SMS) and posts the result to [configState], null when the check failed.
     */
    fun checkFleetInfo() {
        // Both values are read before launching. If either is null or empty, null is posted
        // without any network call, after loading is hidden.
        val server = fleetCode
        val fleetId = repository.getFleetId()
        showLoading()
        viewModelScope.launch {
            val result = if (server.isNullOrEmpty() || fleetId.isNullOrEmpty()) null
            else networkBoundResource { repository.checkFleetCode(server, fleetId) }
            hideLoading()
            configState.value = result
        }
    }

}
