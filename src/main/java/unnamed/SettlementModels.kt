package unnamed

import java.io.Serializable

/** One page of the settlement history: [start] (offset), [number] (page size) and [currency]. */
data class SettlementIntentModel @JvmOverloads constructor(
    var start: Int? = null,
    var number: Int? = null,
    var currency: String? = null
) : Serializable

/** One settlement: the period it covers ([rangeFrom] to [rangeTo]), when it was paid and how much. */
class SettlementItem : Serializable {
    var rangeFrom: String? = null
    var rangeTo: String? = null
    var settledDate: String? = null
    var paidAmount: Double = 0.0
}

/** The sum of the settlements the history holds. */
class TotalSummary : Serializable {
    var totalAmount: Double = 0.0
}

/** Reply of report `get-settlement-history`: the settlements of the page asked for and their total. */
open class ReportResponse2 : BaseResponse() {
    var response: Data? = null

    class Data : Serializable {
        var settlement: List<SettlementItem> = emptyList()
        var total: TotalSummary? = null
    }
}
