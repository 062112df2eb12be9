package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An advertising banner of `api/v3/setting/get_banner_ads`: its image (a path on the image server), the screen
 * it is for, whether it is on, how long it shows, and what a tap does with [actionContent].
 */
data class Banner(
    @SerializedName(value = "imageUrl", alternate = ["image"])
    var imageUrl: String? = null,
    @SerializedName(value = "apply", alternate = ["applyTo"])
    var apply: BannerType? = null,
    var activate: Boolean? = null,
    /** Seconds on screen before the next banner. */
    @SerializedName(value = "duration", alternate = ["interval"])
    var duration: Long = 5,
    @SerializedName(value = "action", alternate = ["actionType"])
    var action1: ActionType? = null,
    @SerializedName(value = "actionContent", alternate = ["link", "url"])
    var actionContent: String? = null
) : Serializable {

    enum class BannerType {
        @SerializedName("home") HOME,
        @SerializedName("other") OTHER
    }

    enum class ActionType {
        @SerializedName("phone") PHONE,
        @SerializedName("website") WEB_SITE,
        @SerializedName("mailto") MAIL_TO,
        @SerializedName("referral") REFERRAL
    }
}
