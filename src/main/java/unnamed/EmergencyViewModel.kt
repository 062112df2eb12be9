package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The emergency contacts list (`api/v3/emergency/get_contacts`).
 */
class EmergencyViewModel @Inject constructor() : AppViewModel() {

    val contacts = LiveData2<List<EmergencyContact>>()

    fun loadContacts() {
        showLoading()
        viewModelScope.launch {
            try {
                val response = repository.getEmergencyContacts()
                hideLoading()
                // Anything but a 200 reply leaves the list as it was.
                if (response != null && response.returnCode == 200) contacts.value = response.response ?: emptyList()
            } catch (e: Exception) {
                hideLoading()
                postError(e)
            }
        }
    }
}
