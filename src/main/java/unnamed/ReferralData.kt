package unnamed

import java.io.Serializable

/** Reply of `api/setting/referral_social`: the text and subject of the referral share message. */
data class ReferralData(var socialMedia: SocialMedia? = null) : Serializable {
    data class SocialMedia(
        var sendReferralsCode: String? = null,
        var sendReferralsCodeSubject: String? = null
    ) : Serializable
}
