package unnamed

import java.io.Serializable
import java.util.Date

/**
 * The marketplace filter of the nearby tab: the zones (those with isCurrentZone set count), the pick-up dates
 * ([arrayDate]: one day or the first and last of a range), the services and the payment add-ons that are on.
 */
class CurrentMarketFilter : Serializable {
    var zones: ArrayList<ZoneResponse.Zone> = arrayListOf()
    var arrayDate: ArrayList<Date> = arrayListOf()
    var arrayServices: ArrayList<FilterOption> = arrayListOf()
    var arrayAddl: ArrayList<FilterOption> = arrayListOf()
}

/** Another name of [CurrentMarketFilter] (what the filter screen returns as "newFilterModel"). */
typealias DriverSetting = CurrentMarketFilter
