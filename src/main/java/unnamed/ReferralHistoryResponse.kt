package unnamed

import java.io.Serializable

/** Reply of the report server's `app-referral-history`: one page of referrals. */
data class ReferralHistoryResponse(
    var list: List<ReferralItem>? = null,
    var total: Int = 0
) : Serializable
