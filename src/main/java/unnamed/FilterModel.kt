package unnamed

import java.io.Serializable

/**
 * What the marketplace filter screen opens with (extra "FilterModel"): [mode] 1 edits the zones, services and
 * add-ons, 2 the custom pick-up dates; [currentSetting] is the filter in force.
 */
class FilterModel(
    var mode: Int = 0,
    var currentSetting: CurrentMarketFilter? = null
) : Serializable
