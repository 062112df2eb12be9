package unnamed

import java.io.Serializable

/** Reply of report `referral-earning`: one page of the bookings that earned a referral commission, and the totals. */
class ReferralReportResponse : BaseResponse() {
    var response: ReportResponseData? = null

    class ReportResponseData : Serializable {
        var ticket: List<ReferralReportItem> = emptyList()
        var total: ReferralTotal? = null
    }
}
