package unnamed

/** The "topupSuccessful" push: the wallet top-up's result. */
class TopupResult {
    var id: String? = null
    var status: String? = null
    var from: String? = null
    var errorCode: Int = 0
    var errorMessage: String? = null
}
