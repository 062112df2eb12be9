/*
 * Backs a customer top-up screen. It loads a country list off the main thread, picks a default
 * country from the SIM number, then the network, then the device locale, filters the list by name,
 * looks up a customer by phone and submits a top-up. Results reach the UI through the LiveData2
 * fields. Each request calls showLoading first and hideLoading in both callbacks. initialize calls
 * initCountries, which loads countries only while no country is selected, so an existing choice
 * survives a second call.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.woma.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopUpCustomerViewModel @Inject constructor() : AppViewModel() {
    val filteredCountries = LiveData2<List<Country?>>()
    /**
     * Unfiltered source for filterCountries. It is only replaced inside the main-thread block of
     * loadCountries.
     */
    private val allCountries = ArrayList<Country>()
    val selectedCountry = LiveData2<Country?>()
    /**
     * Holds 1 while loading and 2 when done, as written by the two setters at the end.
     */
    val viewState = LiveData2<Int>()
    /**
     * Written only when loadCountries receives a region code in countryCodeEdit.
     */
    val initialCountry = LiveData2<Country?>()
    val errorMessageId = LiveData2<Int>()
    val customerLiveData = LiveData2<Customer?>()
    val topUpResultLiveData = LiveData2<TopUpResponse>()

    fun getCustomerHistory(): List<Balance>? {
        return repository.getMaxTransferBalances()
    }

    fun getTopUpHistory(): List<Balance>? {
        return repository.getReservedBalances()
    }

    fun loadCountries(context: Context, countryCodeEdit: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // Yields the full list plus a lookup from calling code to the countries that share it.
            val (allCount, countriesByCode) = DeviceUtil.loadCountryList(context)
            // Switches back to Main so that allCountries and the LiveData2 values are written on
            // the main thread.
            withContext(Dispatchers.Main) {
                allCountries.clear()
                allCountries.addAll(allCount)
                filteredCountries.value = allCount
                
                // An existing selection is kept. Detection runs only when nothing is selected yet.
                var country = selectedCountry.value
                if (country == null) {
                    val region = detectRegion(context)
                    val code = phoneUtil.getCountryCodeForRegion(region)
                    val list = countriesByCode.get(code)
                    // For a known calling code, the entry with mPriority 0 is taken. This can be
                    // null if no entry has priority 0. An unknown code falls back to the country
                    // built from resources.
                    country = if (list != null)
                        list.firstOrNull { it.mPriority == 0 }
                    else
                        Country(
                            context.getString(R.string.country_line),
                            context.resources.getInteger(R.integer.country_num)
                        )
                }
                selectedCountry.value = country
                
                // countryCodeEdit is treated as a region code. If its list has no priority-0
                // entry, initialCountry is left unchanged.
                countryCodeEdit?.let {
                    val code = phoneUtil.getCountryCodeForRegion(it)
                    val list = countriesByCode.get(code)
                    if (list != null) {
                        list.firstOrNull { c -> c.mPriority == 0 }?.let { c -> initialCountry.value = c }
                    } else {
                        initialCountry.value = Country(
                            context.getString(R.string.country_line),
                            context.resources.getInteger(R.integer.country_num)
                        )
                    }
                }
            }
        }
    }

    fun initCountries(context: Context) {
        if (selectedCountry.value != null) {
            return
        }
        
        loadCountries(context)
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        setViewStateDone()
    }

    fun filterCountries(newText: String) {
        // Case-insensitive substring match using US rules. An empty query matches every country.
        val filtered = allCountries.filter { it.mName!!.uppercase(Locale.US).contains(newText.uppercase(Locale.US)) }
        filteredCountries.value = filtered
    }

    override fun initialize(context: Context) {
        super.initialize(context)
        initCountries(context)
    }

    private val phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
    fun searchCustomerByPhone(phoneModel: PhoneNumber) {
        showLoading()
        // The body nests the phone map under "phone". Missing parts are sent as empty strings.
        val request = HashMap<String, Any>()
        val phone = HashMap<String, String>()
        phone["country"] = phoneModel.country ?: ""
        phone["number"] = phoneModel.number ?: ""
        phone["full"] = phoneModel.full ?: ""
        request["phone"] = phone
        launchRequest(
            viewModelScope,
            block = { repository.getCustomerByPhone(request) },
            onSuccess = {
                hideLoading()
                customerLiveData.value = it
            },
            onError = {
                hideLoading()
                if (it is ApiException) {
                    // These three error codes show the invalid-number message. Any other API
                    // error, or a non-API failure, shows server unavailable.
                    val isInvalid = it.error == "INVALID_PHONE" || it.error == "NOT_FOUND" || it.error == "Not Found"
                    errorMessageId.value = if (isInvalid)
                        R.string.invalid_phone_number
                    else
                        R.string.error_server_unavailable
                } else {
                    errorMessageId.value = R.string.error_server_unavailable
                }
            }
        )
    }

    fun topUpCustomer(customerId: String, topUpAmount: Double, currencyISO: String, note: String) {
        showLoading()
        val request = HashMap<String, Any>()
        request["customerId"] = customerId
        request["amount"] = topUpAmount
        request["currencyISO"] = currencyISO
        request["reason"] = note
        // On failure the error is cleared and no message or result is published.
        launchRequest(
            viewModelScope,
            block = { repository.topUpForPax(request) },
            onSuccess = {
                hideLoading()
                topUpResultLiveData.value = it
            },
            onError = {
                clearError()
                hideLoading()
            }
        )
    }


    // Falls back from the SIM number to the network country, then to the device locale.
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun detectRegion(context: Context): String? {
        var region: String? = null
        // tm is null when the permission is denied, so both the SIM and network steps are skipped
        // and the locale decides.
        val tm = if (DeviceUtil.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) null else context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm != null) {
            val number = tm.line1Number
            // Empty numbers and all-zero ones such as "0000" are skipped.
            if (!TextUtils.isEmpty(number) && !number.matches("^0*$".toRegex())) {
                region = getRegionFromNumber(number)
            }
        }
        if (region == null) {
            // An empty network ISO counts as missing.
            region = tm?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: context.resources.configuration.locale.country
        }
        // Uppercased so that values like "us" match the region codes passed to
        // getCountryCodeForRegion.
        return region?.uppercase(Locale.US)
    }


    fun getRegionFromNumber(phoneNumber: String?): String? {
        if (phoneNumber == null) {
            return null
        }
        var region: String? = null
        val phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
        try {
            // With no default region, parsing succeeds only for numbers in international form with
            // a leading "+". Others throw and yield null.
            val phone = phoneUtil.parse(phoneNumber, null)
            region = phoneUtil.getRegionCodeForNumber(phone)
        } catch (ignored: com.google.i18n.phonenumbers.NumberParseException) {
        }
        if (region == null) {
            return null
        }
        return region
    }

    fun setViewStateDone() {
        viewState.value = 2
    }

    fun setViewStateLoading() {
        viewState.value = 1
    }
}
