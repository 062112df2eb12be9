package unnamed

import android.util.Base64
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/*
 * The map web services that MapProvider2 calls: Google's Places, Directions and Geocoding JSON APIs, or the same
 * paths proxied by the dispatch server (`/api/mapProvider/...`), which answer in Google's format.
 */

/** One row of a place search: Google's prediction (`place_id`, `description`), or a known place. */
class AutocompleteItem(
    var placeId: String? = null,
    var description: String? = null,
    var location: Address2? = null
) {
    override fun toString(): String = description ?: location?.address ?: ""
}

/** Answer of place autocomplete: the predictions. */
class AutocompleteResponse : ApiError() {
    var autocompleteList: ArrayList<AutocompleteItem>? = null

    class Deserializer : JsonDeserializer<AutocompleteResponse> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AutocompleteResponse {
            val response = AutocompleteResponse()
            val o = json.asJsonObject
            response.status = o.string("status")
            response.autocompleteList = ArrayList<AutocompleteItem>().apply {
                o.getAsJsonArray("predictions")?.forEach {
                    val p = it.asJsonObject
                    add(AutocompleteItem(p.string("place_id"), p.string("description")))
                }
            }
            return response
        }
    }
}

/** Answer of place details (`result`) or geocoding (first of `results`): the place as a booking location. */
class DetailResponse : ApiError() {
    var searchDetail: Address2? = null

    class Deserializer : JsonDeserializer<DetailResponse> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DetailResponse {
            val response = DetailResponse()
            val o = json.asJsonObject
            response.status = o.string("status")
            val place = when {
                o.has("result") && o.get("result").isJsonObject -> o.getAsJsonObject("result")
                o.has("results") && o.get("results").isJsonArray && o.getAsJsonArray("results").size() > 0 ->
                    o.getAsJsonArray("results")[0].asJsonObject
                else -> null
            } ?: return response
            val location = place.getAsJsonObject("geometry")?.getAsJsonObject("location")
            response.searchDetail = Address2().apply {
                address = place.string("formatted_address")
                name = place.string("name")
                vicinity = place.string("vicinity")
                if (location != null) {
                    geo = doubleArrayOf(location.get("lng").asDouble, location.get("lat").asDouble)
                }
                place.getAsJsonArray("address_components")?.forEach {
                    val c = it.asJsonObject
                    val types = c.getAsJsonArray("types")?.map { t -> t.asString } ?: emptyList()
                    when {
                        "postal_code" in types -> zipCode = c.string("long_name")
                        "locality" in types -> city = c.string("long_name")
                        "country" in types -> country = c.string("short_name")
                    }
                }
            }
            return response
        }
    }
}

private fun JsonObject.string(name: String): String? =
    get(name)?.takeIf { it.isJsonPrimitive }?.asString

/** Google's status words as the error numbers the screens show ("2001" = no result); others are 2007. */
object MapErrorCodes {
    val errorCodes: Map<String?, Int> = mapOf(
        "ZERO_RESULTS" to 2001,
        "NOT_FOUND" to 2002,
        "INVALID_REQUEST" to 2003,
        "OVER_QUERY_LIMIT" to 2004,
        "REQUEST_DENIED" to 2005,
        "UNKNOWN_ERROR" to 2006
    )
}

/** Signs a Google web-service request with the client's URL-signing secret (HMAC-SHA1, web-safe Base64). */
class UrlSigner(secret: String) {
    private val key: ByteArray = Base64.decode(secret.replace('-', '+').replace('_', '/'), Base64.DEFAULT)

    fun sign(path: String, query: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key, "HmacSHA1"))
        val signature = mac.doFinal("$path?$query".toByteArray())
        return Base64.encodeToString(signature, Base64.NO_WRAP).replace('+', '-').replace('/', '_')
    }
}

/** The map web-service calls; each names its path, which resolves against the factory's base URL. */
interface MapApi {
    @GET
    suspend fun autocomplete(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): AutocompleteResponse

    @GET
    suspend fun detail(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): DetailResponse

    @GET
    suspend fun directions(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): DirectionsRoute

    @GET
    suspend fun geoCoding(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): DetailResponse
}

object ApiFactory {
    private val gson = GsonBuilder()
        .registerTypeAdapter(DirectionsRoute::class.java, DirectionsRoute.DirectionsRouteDeserializer())
        .registerTypeAdapter(AutocompleteResponse::class.java, AutocompleteResponse.Deserializer())
        .registerTypeAdapter(DetailResponse::class.java, DetailResponse.Deserializer())
        .create()

    /**
     * A client for [baseUrl]. The fleet's own map server (the proxy, or a custom map server) is sent the fleet,
     * the map-provider token and the channel; Google is sent nothing but the query.
     */
    fun create(customServer: Boolean, baseUrl: String, fleetId: String, token: String, channel: String): MapApi {
        val google = !customServer && baseUrl.contains("maps.googleapis.com")
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(
                if (google) request
                else request.newBuilder()
                    .header("Authorization", token)
                    .header("fleetId", fleetId)
                    .header("channel", channel)
                    .build()
            )
        }.build()
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(MapApi::class.java)
    }
}
