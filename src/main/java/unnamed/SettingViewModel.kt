package unnamed

import javax.inject.Inject

/**
 * The settings screen: the push notification switch the store keeps, and whether the driver has
 * vehicles to choose from.
 */
class SettingViewModel @Inject constructor() : AppViewModel() {

    fun isPushEnabled(): Boolean = repository.isPushEnabled()

    fun setPushEnabled(enabled: Boolean) = repository.setPushEnabled(enabled)

    fun hasVehicles(): Boolean = repository.getVehicleTotal() > 0
}
