/*
 * Drives a place search: typed text and the device position go to an autocomplete service, and the
 * chosen place's detail comes back through LiveData. A session token created in initialize is
 * shared by every request, so initialize must run before getAddressByText or fetchPlaceDetail,
 * whose `!!` would otherwise throw. Failures from both paths go to handleErrorResponse, which
 * posts a message for the screen to show.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import com.google.maps.PlaceAutocompleteRequest
import com.woma.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

class LocationViewModel @Inject constructor() : AppViewModel() {
    private var sessionToken: PlaceAutocompleteRequest.SessionToken? = null
    var selectedDetail: BookingLocation? = null
        private set
    var autocompleteResults = LiveData2<ArrayList<AutocompleteItem>?>()
        private set
    val errorMessage = LiveData2<Any>()
    var detailLoaded = LiveData2<Boolean>()
        private set

    /**
     * Only MapError codes produce a message, and other codes and error types are ignored. Code 1
     * also drops the cached API config and requests a new map token.
     */
    private fun handleErrorResponse(errorResponse: ApiError) {
        if (errorResponse is MapError) {
            when (errorResponse.code) {
                1 -> {
                    setApiConfig(null)
                    fetchMapToken()
                    errorMessage.setValue(R.string.error_server_unavailable)
                }
                2 -> errorMessage.setValue(errorResponse.error)
                3 -> errorMessage.setValue(R.string.error_server_unavailable)
            }
        }
    }

    private fun handleDetailResponse(detailResponse: DetailResponse, description: String) {
        val detail = detailResponse.searchDetail
        if (detail == null) {
            errorMessage.setValue(R.string.error_google_location)
            return
        }
        // Keep only the part of the description before the first comma as the address
        if (repository.getAddressFormat() == 1) {
            try {
                val index = description.indexOf(",")
                val firstAddress = description.substring(0, index)
                detail.address = firstAddress
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        hideLoading()
        publishDetail(detail)
    }

    fun publishDetail(detail: BookingLocation) {
        // Set before the flag, so observers reacting to detailLoaded read the new detail.
        selectedDetail = detail
        detailLoaded.setValue(true)
    }

    override fun initialize(context: Context) {
        super.initialize(context)
        if (isActive) {
            // Cleared so that later initialize calls keep the current token and results until the
            // flag is set again.
            isActive = false
            autocompleteResults.n()
            // A fresh token starts a new autocomplete session, which the search and detail
            // requests below share.
            sessionToken = PlaceAutocompleteRequest.SessionToken()
            detailLoaded.setValue(false)
        }
    }

    fun fetchPlaceDetail(context: Context, placeId: String, description: String) {
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // Both requests run in sequence on the IO dispatcher, and the second replaces result
            // even when it returns an error.
            var result: ApiError = getApiConfig(context).getPlaceDetail(placeId, sessionToken!!.toUrlValue())
            // Look the place up again when the detail has no address apart from its vicinity
            if (result is DetailResponse &&
                (result.searchDetail == null || result.searchDetail?.address == result.searchDetail?.vicinity)
            ) {
                result = getApiConfig(context).getPlaceAddress(placeId, sessionToken!!.toUrlValue())
            }

            withContext(Dispatchers.Main) {
                // Copied to a val so the type check smart-casts, which the captured var cannot do.
                val response = result
                if (response is DetailResponse) {
                    handleDetailResponse(response, description)
                } else {
                    hideLoading()
                    handleErrorResponse(response)
                }
            }
        }
    }

    private fun fetchMapToken() = getMapToken()

    /** 1 when the fleet shows only the first part of an address (before its first comma). */
    private fun LocalRemoteRepository.getAddressFormat(): Int =
        FleetInfoStore.INSTANCE.getGoogleAddress(localDataSource.database)

    /** The first initialize after the screen (re)opens resets the search. */
    @set:JvmName("setActiveFlag")
    private var isActive: Boolean
        get() = active
        set(value) {
            active = value
        }

    private fun <T> LiveData2<T>.n() {
        value = null
    }

    fun getAddressByText(context: Context, location: Location, sequence: CharSequence) {
        sequence.toString()
        showLoading()
        // Formats the position as "lat,lng", so 51.5 and -0.12 give "51.5,-0.12".
        val latLng = "${location.latitude},${location.longitude}"
        // launchRequest receives the request and a handler for its result. Suggestions are
        // published only for an AutocompleteResponse.
        launchRequest(viewModelScope, {
            getApiConfig(context).autocomplete(sequence.toString(), sessionToken!!.toUrlValue(), latLng)
        }, { result ->
            hideLoading()
            if (result is AutocompleteResponse)
                autocompleteResults.setValue(result.autocompleteList)
            else
                handleErrorResponse(result)
        })
    }
}
