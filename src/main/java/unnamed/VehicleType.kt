/*
 * Holds a vehicle type's flags and options as a Serializable data holder and parses one type or a
 * list of them from JSON with Gson.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.Serializable

data class VehicleType(
    var ty: String? = null,
    var travelMode: String? = null,
    var ch: Boolean = false,
    var ea: Boolean = false,
    var eb: Boolean = false,
    var hp: Boolean = false,
    var hideDesRV: Boolean = false,
    var hideDesOD: Boolean = false,
    var hpm: Boolean = false,
    var marketplace: Boolean = false,
    var intercity: Boolean = false,
    var di: ArrayList<String>? = null,
    var maxPassengers: Int? = 0,
): Serializable {

    /**
     * Ignores the receiver's fields and builds a fresh Gson on each call, with the token keeping
     * the element type.
     */
    fun get(data: JsonElement): List<VehicleType> = Gson().fromJson(data, VehicleTypeListToken().type)

    fun get(data: String): VehicleType = Gson().fromJson(data, VehicleType::class.java)
}
