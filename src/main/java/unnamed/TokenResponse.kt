package unnamed

import com.google.gson.annotations.SerializedName

/** Reply of `oauth/app/token` (OAuth 2): kept whole as JSON in device.tokenResponse. */
data class TokenResponse(
    @SerializedName("access_token") var accessToken: String? = null,
    @SerializedName("token_type") var tokenType: String? = null,
    @SerializedName("expires_in") var expiresIn: Long = 0,
    @SerializedName("refresh_token") var refreshToken: String? = null,
    var error: String? = null
)
