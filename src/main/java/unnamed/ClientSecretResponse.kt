package unnamed

/** Reply of `api/v3/payment/get_client_secret`. */
class ClientSecretResponse : BaseResponse()
