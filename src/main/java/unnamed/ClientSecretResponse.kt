package unnamed

import java.io.Serializable

/** Reply of `api/v3/payment/get_client_secret`: the SetupIntent a new card is confirmed with. */
class ClientSecretResponse : BaseResponse() {
    var response: Response? = null

    class Response : Serializable {
        var clientSecret: String? = null
    }
}
