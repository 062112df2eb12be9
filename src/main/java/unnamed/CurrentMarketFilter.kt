package unnamed

import java.io.Serializable
import java.util.Date

/**
 * The driver's marketplace filter: picked zones, a custom date range (one or two days), and the services and
 * payment options with their on/off state. The filter screen returns it as "newFilterModel".
 */
class CurrentMarketFilter(
    var zones: ArrayList<Zone> = arrayListOf(),
    var arrayDate: ArrayList<Date> = arrayListOf(),
    var arrayServices: ArrayList<FilterOption> = arrayListOf(),
    var arrayAddl: ArrayList<FilterOption> = arrayListOf()
) : Serializable

/** The filter screen's name for [CurrentMarketFilter]. */
typealias DriverSetting = CurrentMarketFilter
