package unnamed

/** Reply of socket `refer_user`: the phone number and country a referral link stands for. */
class ReferUserResponse : BaseResponse() {
    var info: String? = null
    var number: String? = null
    var country: String? = null
}
