package unnamed

import java.io.Serializable

/**
 * Reply of the fleet check `{server}/api/fleet/info?fleetId=`: [returnCode] 200 for a known fleet (then the
 * other fields), 304 for an unknown one. [regBy] 1 = drivers sign in by user name.
 */
class FleetCheck : Serializable {
    var returnCode: Int = 0
    var isActive: Boolean = false
    var isPassword: Boolean = false
    var isSmsVerifyDriver: Boolean = false
    var regBy: Int = 0
    var country: String? = null
    var countryCode: String? = null
    var isShowSignUpLink: Boolean = false
    var termAndPolicy: TermAndPolicy? = null
    var fleetToken: String? = null
    var signUpModule: String? = null
}
