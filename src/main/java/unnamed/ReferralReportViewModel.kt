package unnamed

import javax.inject.Inject

/**
 * The referral earnings report's range screen: the fleet and driver the report is for, the
 * fleet's clock format and the incentive distribution of the session.
 */
class ReferralReportViewModel @Inject constructor() : AppViewModel() {

    val is24HourFormat: Boolean get() = FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)
    val companyId: String? get() = repository.getFleetId()
    val driverId: String? get() = repository.getDriverId()
    val userSession: UserSession? get() = repository.getUserSession()
}
