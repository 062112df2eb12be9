/*
 * Backs the emergency-contact add and edit screen: it loads the country list off the main thread,
 * keeps a full copy for filtering, and publishes results through LiveData2 fields the screen
 * observes. With no country selected yet, a default is picked from the SIM number, the network or
 * the locale, mapped through its calling code to the country with priority 0. Save, update and
 * delete go through the repository with the loading indicator shown, and API error codes become
 * string resources in messageResId.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.woma.driver.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import javax.inject.Inject

class EmergencyAddViewModel @Inject constructor() : AppViewModel() {

    val saveResult = LiveData2<Any>()
    val messageResId = LiveData2<Int>()
    val deleteResult = LiveData2<Any>()

    val countries = LiveData2<List<Country>>()
    val selectedCountry = LiveData2<Country>()
    val defaultCountry = LiveData2<Country>()
    /**
     * Holds 2 while the country list is shown and 1 while it is hidden, as set by showCountryList
     * and hideCountryList.
     */
    val screenState = LiveData2<Int>()

    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * The unfiltered copy of the last loaded list. filterCountries searches this rather than
     * countries, so a shorter query widens the results again.
     */
    private val allCountries = arrayListOf<Country>()

    /**
     * Select country
     */
    fun selectCountry(country: Country) {
        selectedCountry.value = country
        showCountryList()
    }

    fun showCountryList() {
        screenState.value = 2
    }

    fun hideCountryList() {
        screenState.value = 1
    }

    /**
     * Filter country
     */
    fun filterCountries(query: String) {
        // Case-insensitive substring match: the query "ger" keeps a country whose mName is
        // "Germany", because both sides are upper-cased. An empty query keeps every country, and a
        // null mName throws.
        val filteredList = allCountries.filter { country ->
            country.mName!!.uppercase(Locale.getDefault()).contains(query.uppercase(Locale.getDefault()))
        }
        countries.value = filteredList
    }

    /**
     * Load country list
     */
    fun loadCountries(context: Context, countryCodeEdit: String? = null) {
        // The list is read on Dispatchers.Default, then every result is applied on the main thread
        // inside withContext.
        CoroutineScope(Dispatchers.Default).launch {
            val result = DeviceUtil.loadCountryList(context)

            val returnedList = result.first
            val countryMap = result.second

            withContext(Dispatchers.Main) {
                returnedList.apply {
                    allCountries.clear()
                    allCountries.addAll(this)
                    countries.value = this
                }

                // Set default country
                var finalCountry = selectedCountry.getData()
                // An existing selection is kept; the device country is looked up only when there
                // is none.
                if (finalCountry == null) {
                    val deviceCountryCode = detectDeviceCountry(context)
                    // Maps a region to its calling code, e.g. "DE" gives 49. An unknown or null
                    // region gives 0.
                    val callCode = phoneNumberUtil.getCountryCodeForRegion(deviceCountryCode)
                    val defaultCountryList = countryMap[callCode]

                    finalCountry = if (defaultCountryList != null) {
                        // Several countries can share one calling code, so the one with mPriority
                        // 0 is taken. If none has it, finalCountry becomes null and that null is
                        // published.
                        defaultCountryList.firstOrNull { it.mPriority == 0 }

                    } else {
                        Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))
                    }
                }

                selectedCountry.value = finalCountry

                // When editing, resolve the country of the edited contact
                if (countryCodeEdit != null) {
                    // The edited contact's region code goes through the same calling-code lookup.
                    // The result lands in defaultCountry and leaves selectedCountry as set above.
                    val callCodeEdit = phoneNumberUtil.getCountryCodeForRegion(countryCodeEdit)
                    val defaultCountryEditList = countryMap[callCodeEdit]

                    val finalCountryEdit = if (defaultCountryEditList != null) {
                        defaultCountryEditList.firstOrNull { it.mPriority == 0 }

                    } else {
                        Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))
                    }

                    // Only a non-null match is published, so a calling code with no priority-0
                    // country leaves defaultCountry unchanged.
                    if (finalCountryEdit != null) {
                        defaultCountry.value = finalCountryEdit
                    }
                }
            }
        }
    }

    /**
     * Save contact
     */
    fun saveContact(phone: PhoneNumber, name: String, autoAlert: Boolean) {
        showLoading()
        val requestData = hashMapOf<String, Any>(
            "phone" to phone, "name" to name, "autoAlert" to autoAlert
        )

        // On failure, only the ApiException codes PhoneAlreadyExists and PhoneFormatInvalid get
        // their own messages. Every other error, API or not, shows the server-unavailable message.
        launchRequest(viewModelScope, block = { repository.addContact(requestData) }, onSuccess = {
            hideLoading()
            saveResult.value = it

        }, onError = {
            hideLoading()

            if (it is ApiException) {
                // Map API error codes to messages
                val resId = when (it.code) {
                    "PhoneAlreadyExists" -> R.string.error_contact_exist
                    "PhoneFormatInvalid" -> R.string.error_phone_number_invalid
                    else -> R.string.error_server_unavailable
                }

                messageResId.value = resId
            } else {
                messageResId.value = R.string.error_server_unavailable
            }
        })
    }

    /**
     * Update contact
     */
    fun updateContact(emergencyContact: EmergencyContact) {
        showLoading()
        // phone is asserted non-null, so a contact without a phone throws here, before any request
        // is made. _id selects which contact is updated.
        val requestData = hashMapOf<String, Any>(
            "phone" to emergencyContact.phone!!,
            "name" to emergencyContact.name,
            "autoAlert" to emergencyContact.autoAlert,
            "_id" to emergencyContact._id,
        )

        launchRequest(viewModelScope, block = { repository.updateContact(requestData) }, onSuccess = {
            hideLoading()
            saveResult.value = it

        }, onError = {
            hideLoading()

            if (it is ApiException) {
                // Map API error codes to messages
                val resId = when (it.code) {
                    "PhoneAlreadyExists" -> R.string.error_contact_exist
                    "PhoneFormatInvalid" -> R.string.error_phone_number_invalid
                    else -> R.string.error_server_unavailable
                }

                messageResId.value = resId
            } else {
                messageResId.value = R.string.error_server_unavailable
            }
        })
    }

    /**
     * Load default country
     */
    override fun initialize(context: Context) {
        super.initialize(context)
        loadCountriesIfNeeded(context)
    }

    /**
     * Load countries unless a country is already selected
     */
    fun loadCountriesIfNeeded(context: Context) {
        // Returning early keeps an earlier selection when initialize runs again, and it also skips
        // reloading the list.
        if (selectedCountry.getData() != null) return
        loadCountries(context)
    }

    /**
     * Delete contact
     */
    fun deleteContact(id: String) {
        showLoading()
        val requestData = hashMapOf<String, Any>(
            "_id" to id,
        )

        // A null deleteResult tells observers the delete failed, while success posts the response.
        launchRequest(viewModelScope, block = { repository.deleteContact(requestData) }, onSuccess = {
            hideLoading()
            deleteResult.value = it

        }, onError = {
            hideLoading()
            deleteResult.value = null
        })
    }

    /**
     * Region code of a phone number, or null when it cannot be parsed
     */
    fun getRegionCode(phoneNumber: String?): String? {
        if (phoneNumber == null) return null
        val util = PhoneNumberUtil.getInstance()
        return try {
            // Parsing with a null default region succeeds only for numbers in international form:
            // "+33 1 23 45 67 89" gives "FR", but "0123456789" throws and yields null.
            util.getRegionCodeForNumber(util.parse(phoneNumber, null))
        } catch (e: NumberParseException) {
            null
        }
    }

    /**
     * Detects country
     */
    private fun detectDeviceCountry(context: Context): String? {
        var countryCode: String? = null

        // Try SIM first
        val isNotPermitted = DeviceUtil.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)

        // Without READ_PHONE_STATE no TelephonyManager is used, so the SIM and network steps are
        // both skipped and the locale decides.
        val tm = if (!isNotPermitted) {
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        } else {
            null
        }

        if (tm != null) {
            val phoneNumber = tm.line1Number

            if (!TextUtils.isEmpty(phoneNumber)) {
                // An all-zero value such as "0000" counts as no number and is not parsed.
                val regex = Regex("^0*$")
                if (!regex.matches(phoneNumber)) {
                    countryCode = getRegionCode(phoneNumber)
                }
            }
        }

        // Fallback: network, then locale
        if (countryCode == null) {
            // networkCountryIso is lower case, such as "de". If it is empty, the country of the
            // configuration locale is used instead.
            countryCode = tm?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: context.resources.configuration.locale.country
        }

        // Upper-casing with Locale.US gives the "DE" form that getCountryCodeForRegion expects,
        // whatever the device language is.
        return countryCode?.uppercase(Locale.US)
    }
}
