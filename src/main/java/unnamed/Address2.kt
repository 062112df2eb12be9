/*
 * Address2 holds one location record and turns it to and from JSON with Gson. Companion helpers
 * parse the toString() of any object into one address or a list, and return null on any failure;
 * they also encode a list. The geo array is stored longitude first, and the LatLng and string
 * helpers swap the two values into the order each caller needs. The display helpers build short
 * and remaining address text from addressDetails, falling back to the raw address string. Equality
 * and hashing depend only on the two geo coordinates.
 */
package unnamed

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

class Address2() : Serializable {
    companion object {
        const val TYPE_FROM = 1
        const val TYPE_TO = 2
        const val TYPE_HOME = 3
        const val TYPE_FREQUENT = 4

        @JvmStatic
        fun get(any: Any): Address2? {
            return parseLocation(any)
        }
        @JvmStatic
        fun getList(any: Any?): ArrayList<Address2>? {
            return parseLocationList(any)
        }
        @JvmStatic
        fun to(addresses: List<Address2>): String {
            return encodeList(addresses)
        }

        /**
         * Any Throwable, such as malformed JSON, is swallowed and reported as null.
         */
        private fun parseLocation(any: Any): Address2? {
            return try {
                Gson().fromJson(any.toString(), Address2::class.java)
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * A null input gives a null string, which Gson turns into a null result instead of an
         * exception.
         */
        private fun parseLocationList(any: Any?): ArrayList<Address2>? {
            return try {
                Gson().fromJson(any?.toString(), LocationListToken().type)
            } catch (t: Throwable) {
                null
            }
        }

        private fun encodeList(extraDestination: List<Address2>): String {
            return Gson().toJson(extraDestination, DestinationListToken().type)
        }

        /**
         * The subclasses keep the generic ArrayList<Address2> type at runtime so Gson can read
         * element types lost to erasure.
         */
        class LocationListToken : TypeToken<ArrayList<Address2>>()
        class DestinationListToken : TypeToken<ArrayList<Address2>>()
    }

    enum class LocationType(val value: String) {
        SINGLE("single"),
        MULTIPLE("multiple"),
        CHILD("child");

        companion object
    }

    class AddressDetail() : Serializable {
        var political: String? = ""
        var route: String? = ""
        var streetNumber: String? = ""
        var pointOfInterest: String? = ""
        var room: String? = ""
        var floor: String? = ""
        var cityName: String? = ""
        var postalCode: String? = ""
        var country: String? = ""

        /**
         * Compares every field, so null and "" count as different values.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as AddressDetail

            if (political != other.political) return false
            if (route != other.route) return false
            if (streetNumber != other.streetNumber) return false
            if (pointOfInterest != other.pointOfInterest) return false
            if (room != other.room) return false
            if (floor != other.floor) return false
            if (cityName != other.cityName) return false
            if (postalCode != other.postalCode) return false
            if (country != other.country) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses multiplier 11, and null fields add 0, which keeps the hash consistent with
            // equals.
            var result = political?.hashCode() ?: 0
            result = 11 * result + (route?.hashCode() ?: 0)
            result = 11 * result + (streetNumber?.hashCode() ?: 0)
            result = 11 * result + (pointOfInterest?.hashCode() ?: 0)
            result = 11 * result + (room?.hashCode() ?: 0)
            result = 11 * result + (floor?.hashCode() ?: 0)
            result = 11 * result + (cityName?.hashCode() ?: 0)
            result = 11 * result + (postalCode?.hashCode() ?: 0)
            result = 11 * result + (country?.hashCode() ?: 0)
            return result
        }
    }

    var address: String? = null

    var name: String? = null

    /**
     * geo[0] => Longitude
     * geo[1] => Latitude
     * */
    @SerializedName(value = "geo", alternate = ["coordinates"])
    var geo: DoubleArray? = null

    var zipCode: String? = null

    var city: String? = null

    /**
     * Both "country" and "countryCode" keys fill this field. The setter uppercases with Locale.US,
     * so checkCountry's "hk" is stored as "HK". Gson writes fields directly, so parsed values skip
     * the setter.
     */
    @SerializedName(value = "country", alternate = ["countryCode"])
    var country: String? = null
        set(value) {
            field = value?.uppercase(Locale.US)
        }

    /**
     * When the stored value is null or empty, the getter returns the device's default zone id.
     */
    var timezone: String? = null
        get() = if (field.isNullOrEmpty()) {
            TimeZone.getDefault().id
        } else field

    var locationType: LocationType? = null

    var vicinity: String? = null

    var customerPhone: String? = null

    var customerName: String? = null

    var addressDetails: AddressDetail? = null

    var cityName: String? = null

    var instructionLink: String? = null

    var locationDetails: String? = null

    var geoGps: DoubleArray? = null

    var from: String? = null

    var id: String = ""

    var distanceTour: Double? = 0.0

    var savedAddress: Boolean? = false

    var isHistory: Boolean? = false

    var isDropped: Boolean? = false

    var type: String? = ""

    var zoneId: String? = null

    var bookId: String? = null

    /**
     * Joins the detail parts into one line, and the replace collapses the ", ," that an empty
     * country leaves.
     */
    private fun fullShortAddress(): String? {
        return if (addressDetails == null) {
            address
        } else {
            addressDetails!!.run {
                "$streetNumber $route $cityName, $country, $postalCode".replace(
                    ", ,",
                    ", "
                )
            }
        }
    }

    /**
     * Returns "streetNumber route" only when both parts are non-empty, otherwise the full address.
     */
    private fun shortAddress1(): String? {
        return if (addressDetails == null) {
            address
        } else {
            addressDetails!!.run {
                if (streetNumber.isNullOrEmpty() || route.isNullOrEmpty()) address
                else "$streetNumber $route"
            }
        }
    }

    /**
     * Prefers the point-of-interest name, then falls back to shortAddress1's rule.
     */
    private fun shortAddress2(): String? {
        return if (addressDetails == null) {
            address
        } else {
            addressDetails!!.run {
                if (pointOfInterest.isNullOrEmpty()) shortAddress1()
                else pointOfInterest
            }
        }
    }

    /**
     * 0 selects the street form; any other value selects the point-of-interest form.
     */
    fun shortAddress(addressType: Int): String? {
        return if (addressType == 0) {
            shortAddress1()
        } else {
            shortAddress2()
        }
    }

    /**
     * Removes every occurrence of the short form from address to leave the rest. Example: "12 Main
     * St, Springfield" with short form "12 Main St" becomes ", Springfield", then "Springfield". A
     * null address returns null.
     */
    fun subAddress(addressType: Int): String? = address?.run {
        val removeStr = if (addressType == 0) {
            shortAddress1()
        } else {
            shortAddress2()
        }
        replace(removeStr ?: "", "")
            .removePrefix(",")
            .trim()
    }

    constructor(address: String) : this() {
        this.address = address
    }

    /**
     * A from value of "3rd" is preserved; all other values are relabeled from the flag.
     */
    fun setFrom(isTencent: Boolean) {
        // Third-party locations keep their source
        if ("3rd" != from) {
            from = if (isTencent) "tencent" else "gg"
        }
    }

    /**
     * Runs only for a "cn" country, ignoring case, whose point lies outside the boundary. It needs
     * a non-null geo because getLatLng dereferences it.
     */
    fun checkCountry(context: Context) {
        if ("cn".equals(country, ignoreCase = true) && !ChinaBoundary.isInChina(context, getLatLng())) {
            country = "hk"
        }
    }

    /**
     * Two addresses are equal only if they are the same instance, or if both have geo and the
     * first two values match exactly. A null geo on either side makes distinct instances unequal.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? Address2)?.let {
            it === this || (geo != null && it.geo != null &&
                geo!![0] == it.geo!![0] && geo!![1] == it.geo!![1])
        } ?: false
    }

    /**
     * Index 1 is latitude and index 0 is longitude; a null geo throws.
     */
    fun getLatLng() = LatLng(geo!![1], geo!![0])

    /**
     * Latitude first, for example "48.1,11.5".
     */
    fun getLatLngString() = "${geo!![1]},${geo!![0]}"

    /**
     * Longitude first, the same order as the geo array.
     */
    fun getLngLatString() = "${geo!![0]},${geo!![1]}"

    fun getToLocation(): Location = Location("GPS").apply {
        geo.let {
            latitude = it!![1]
            longitude = it[0]
        }
    }

    /**
     * MULTIPLE or a null locationType cannot be selected.
     */
    fun isSelectable() = locationType == LocationType.SINGLE || locationType == LocationType.CHILD

    override fun hashCode(): Int {
        // Hashes the two coordinates that equals compares, rather than the array's identity.
        return geo?.let { 31 * it.getOrNull(0).hashCode() + it.getOrNull(1).hashCode() } ?: 0
    }
}
