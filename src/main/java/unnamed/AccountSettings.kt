package unnamed

/** The fleet's VoIP network settings LinphoneManager applies to its core (from the stored voip settings). */
data class AccountSettings(
    val ipv6Enabled: Boolean,
    val stunEnabled: Boolean,
    val turnEnabled: Boolean,
    val iceEnabled: Boolean,
    val tlsEnabled: Boolean,
    val stunServer: String?,
    val turnUsername: String?,
    val turnPassword: String?
)
