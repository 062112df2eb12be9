package unnamed

import java.io.Serializable

/**
 * The credit wallet part of the `get_wallet_info` reply: balance and top-up limits. All fields
 * default to null, so an empty instance (hashCode 0) means "no data yet, fetch it".
 */
data class CreditWalletData(
    var creditWallet: Balance? = null,
    var minimum: Balance? = null,
    var maximum: Balance? = null
) : Serializable
