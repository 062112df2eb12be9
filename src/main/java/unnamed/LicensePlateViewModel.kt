/*
 * Loads the list of cars and changes the current vehicle through the repository, publishing each
 * result on a LiveData2 field. Both requests call showLoading first, and a failed request sets its
 * field to null.
 */
package unnamed

import javax.inject.Inject

import androidx.lifecycle.viewModelScope

import org.json.JSONObject

class LicensePlateViewModel @Inject constructor() : AppViewModel() {

    val cars: LiveData2<List<Car>> = LiveData2()
    val updateResult: LiveData2<SetVehicleResponse> = LiveData2()

    fun loadCars() {
        showLoading()
        launchRequest(viewModelScope,
            suspend { repository.getCars(JSONObject()) },
            {
                hideLoading()
                cars.setValue(it)
            },
            onError = {
                clearError()
                cars.value = null
            }
        )
    }

    fun getPlateSource(): Vehicle? = repository.getVehicle()

    fun updatePlate(id: String?) {
        // A null id starts no request and leaves updateResult unchanged.
        id?.let {
            showLoading()
            launchRequest(viewModelScope,
                suspend { repository.setVehicle(it) },
                {
                    hideLoading()
                    // The response's vehicle, when present, is saved to the repository before
                    // updateResult is set.
                    it.vehicle?.let { it1 -> repository.saveVehicle(it1) }
                    updateResult.setValue(it)
                },
                onError = {
                    clearError()
                    updateResult.value = null
                }
            )
        }
    }

}
