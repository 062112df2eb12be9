package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** An amount in one currency: the per-currency limits of the fleet settings and the driver's wallet balances. */
data class Balance(
    var currencyISO: String? = null,
    var value: Double = 0.0
) : Serializable {
    companion object {
        /** A JSON array of balances; null for text that is not one. */
        @JvmStatic
        fun parseList(json: String): List<Balance>? = try {
            Gson().fromJson<List<Balance>>(json, object : TypeToken<List<Balance>>() {}.type)
        } catch (e: RuntimeException) {
            null
        }
    }
}
