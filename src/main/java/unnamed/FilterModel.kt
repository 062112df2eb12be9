package unnamed

import java.io.Serializable

/** What the marketplace filter screen edits: [mode] 1 zones, services and payments, 2 the date range. */
class FilterModel(val mode: Int, val currentSetting: CurrentMarketFilter?) : Serializable
