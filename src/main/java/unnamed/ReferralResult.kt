package unnamed

import java.io.Serializable

/** Outcome of editing the referral code: the new code, or the server's error code (CodeUpdatedAlready, CodeAlreadyExists). */
data class ReferralResult(var code: String? = null) : Serializable
