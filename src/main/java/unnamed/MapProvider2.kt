/*
 * Fetches place autocomplete, place details, directions and geocoding results. Each call first
 * tries a direct request to the Google Maps web service, or to the custom server. If that request
 * is skipped, throws, or returns a status other than "OK", the call goes to the same operation on
 * the fleet server's mapProvider paths. Each public method builds an ordered parameter map and
 * hands two suspend lambdas to retryIO, which picks the one that runs and turns failures into
 * MapError values. Directions and geocoding requests are signed when keys holds client
 * credentials. A shared useProxy flag sends later autocomplete and details calls straight to the
 * fallback once it has been used.
 */
package unnamed

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Holds the connection settings passed to every ApiFactory.create call. server is the fallback
 * host and, when customServer is true, also the primary host for autocomplete and details.
 */
class MapProvider2(
    private var customServer: Boolean,
    private var server: String,
    private var fleetId: String,
    private var token: String,
    private var channel: String,
    key: String
) {

    /**
     * Credential slots: index 5 supplies the autocomplete and details key, index 4 the signing
     * secret and index 3 the client id. Only indexes 0 and 5 are filled here, both from key.
     */
    private var keys = arrayOfNulls<String>(6)
    init {
        keys[0] = key
        keys[5] = key
    }

    companion object{
        /**
         * Shared by every instance. Once any autocomplete or details fallback runs, it stays true,
         * and later such calls skip the direct request.
         */
        private var useProxy = false
    }

    fun clear() {}

    suspend fun autocomplete(query: String, sessionToken: String, location: String): ApiError {
        val params = LinkedHashMap<String, Any>()
        params["input"] = query
        params["radius"] = "10000"
        params["sessiontoken"] = sessionToken
        params["location"] = location
        // useProxy is read when retryIO is called, so the call that first sets it has still tried
        // the direct request.
        return retryIO({
            var baseUrl = getBaseUrlValue()
            // A missing key sends an empty key value rather than leaving the parameter out.
            params["key"] = if(keys[5]==null) "" else keys[5]!!
            ApiFactory.create(customServer, baseUrl, fleetId, token, channel)
                .autocomplete("/maps/api/place/autocomplete/json", params)

        }, {
            useProxy=true
            ApiFactory.create(customServer, server, fleetId, token, channel)
                .autocomplete("/api/mapProvider/place/autocomplete", params)
        },useProxy)


    }

    suspend fun getPlaceDetail(placeId: String, sessionToken: String): ApiError {
        val params = LinkedHashMap<String, Any>()
        params["placeid"] = placeId
        params["sessiontoken"] = sessionToken
        return retryIO({
            var baseUrl =getBaseUrlValue()
            params["key"] = if(keys[5]==null) "" else keys[5]!!
            ApiFactory.create(customServer, baseUrl, fleetId, token, channel)
                .detail("/maps/api/place/details/json", params)
        }, {
            useProxy=true
            ApiFactory.create(customServer, server, fleetId, token, channel)
                .detail("/api/mapProvider/place/details", params)
        },useProxy)


    }

    suspend fun getDirections(origin: String, destination: String, provideRouteAlternatives: Boolean, mode: String): ApiError {
        val params = LinkedHashMap<String, Any>()
        params["origin"] = origin
        params["destination"] = destination
        params["alternatives"] = provideRouteAlternatives
        params["mode"] = getTravelMode(mode)


        // With no signing secret, locked is true and retryIO goes straight to the fleet server's
        // directions path.
        val locked = keys[4].isNullOrEmpty()

        return retryIO({
                // addSignature changes params in place, so if the direct request fails, the
                // fallback also receives the added client, channel and signature fields.
                addSignature(params, "/maps/api/directions/json")
                ApiFactory.create(customServer, "https://maps.googleapis.com", fleetId, token, channel)
                .directions("/maps/api/directions/json", params)
        }, {
            requestDirections(params)
        }, locked)

    }

    suspend fun getDirectionsWithWaypoints(origin: String, waypoints:Array<String>, provideRouteAlternatives: Boolean, mode: String): ApiError {
        val waypointsStr = StringBuilder()
        // waypoints[0] is the destination and the rest become via points. For ["D","A","B"] the
        // destination is D and waypoints is "optimize:true|A|B". An empty array fails at
        // waypoints[0], and a single element sends no waypoints parameter.
        if (waypoints.size > 1) {
            for (i in 1 until waypoints.size) {
                if (i == 1) {
                    waypointsStr.append("optimize:true|")
                }
                waypointsStr.append(waypoints[i])
                if (i != waypoints.size - 1) {
                    waypointsStr.append("|")
                }
            }
        }
        val params = LinkedHashMap<String, Any>()
        params["origin"] = origin
        params["destination"] = waypoints[0]
        params["alternatives"] = provideRouteAlternatives

        if (waypointsStr.isNotEmpty()) {
            params["waypoints"] = waypointsStr.toString()
        }
        params["mode"] = getTravelMode(mode)
        val locked = keys[4].isNullOrEmpty()
        return retryIO({
                addSignature(params, "/maps/api/directions/json")
                ApiFactory.create(customServer, "https://maps.googleapis.com", fleetId, token, channel)
                .directions("/maps/api/directions/json", params)
        }, {
            requestDirections(params)
        }, locked)

    }

    suspend fun requestDirections(params: LinkedHashMap<String, Any>): DirectionsRoute {
        return ApiFactory.create(customServer, server, fleetId, token, channel)
            .directions("/api/mapProvider/directions", params)
    }

    suspend fun geoCoding(latLng: String): ApiError {
        val params = LinkedHashMap<String, Any>()
        params["latlng"] = latLng

        val locked = keys[4].isNullOrEmpty()
        return retryIO({
                addSignature(params, "/maps/api/geocode/json")
                ApiFactory.create(customServer, "https://maps.googleapis.com", fleetId, token, channel)
                .geoCoding("/maps/api/geocode/json", params)

        }, {
            requestGeoCoding(params)
        }, locked)

    }

    suspend fun requestGeoCoding(params: LinkedHashMap<String, Any>): DetailResponse {
        return ApiFactory.create(customServer, server, fleetId, token, channel).geoCoding("/api/mapProvider/geoCoding",params)
    }

    suspend fun geocodeDetail(placeId: String, sessionToken: String): ApiError {
        val params = LinkedHashMap<String, Any>()
        params["place_id"] = placeId
        // The id goes under both place_id and placeId. The fallback here is the fleet server's
        // geocoding path, not its details path.
        params["placeId"] = placeId
        params["sessiontoken"] = sessionToken
        val locked = keys[4].isNullOrEmpty()
        return retryIO({
                addSignature(params, "/maps/api/geocode/json")
                ApiFactory.create(customServer, "https://maps.googleapis.com", fleetId, token, channel)
                .detail("/maps/api/geocode/json", params)
        }, {
            requestGeoCoding(params)
        }, locked)

    }

    /** The address at "lat,lng" (reverse geocoding). */
    suspend fun getAddress(latLng: String): ApiError = geoCoding(latLng)

    /** The geocoded address of a place, for a place whose details hold only its vicinity. */
    suspend fun getPlaceAddress(placeId: String, sessionToken: String): ApiError = geocodeDetail(placeId, sessionToken)

    /** [getDirectionsWithWaypoints] with the destination first among [points]. */
    @JvmName("getDirectionsWithWaypointsOf")
    suspend fun getDirectionsWithWaypoints(start: String, vararg points: String, legIsLastItem: Boolean,
                                           source: String): ApiError =
        getDirectionsWithWaypoints(start, arrayOf(*points), legIsLastItem, source)

    fun getTravelMode(mode: String): String {
        // Only "cycling", in any letter case, maps to "bicycling"; every other mode, walking
        // included, becomes "driving".
        return when("cycling".equals(mode, ignoreCase = true)){
            true->"bicycling"
            false->"driving"
        }
    }




    /**
     * Used as the primary host only by autocomplete and details; directions and geocoding always
     * call the Google host directly.
     */
    fun getBaseUrlValue(): String{
        return if (customServer) server else "https://maps.googleapis.com"
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ApiError> toErrorResult(e: Throwable): T {
        if (e is HttpException) {
            val response = e.response()
            val result = when {
                response?.code() == 401 -> MapError(1, "")
                else -> MapError(2, "%s;%s".format(response?.code(), "1"))
            }
            return result as T
        } else {
            return MapError(3, "") as T
        }
    }

    /**
     * Runs input unless skipPrimary is set, and returns its result only when status is "OK"; a
     * throw or any other status falls through to output. An "OK" result from output is returned.
     * Any other status is looked up in MapErrorCodes.errorCodes, defaulting to 2007, and wrapped
     * as MapError(2, "code;1"). A throw from output goes to toErrorResult.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : ApiError> retryIO(
        input: suspend () -> T,
        output: suspend () -> T,
        skipPrimary: Boolean
    ): T {
        if(!skipPrimary){
            try {
                var result: T = input.invoke()
                if(result.status=="OK"){
                    return result
                }
            } catch (originDirectionsException: Throwable) {
                // CancellationException is rethrown so coroutine cancellation is not swallowed
                // into the fallback or an error result.
                if (originDirectionsException is CancellationException) throw originDirectionsException
                // fall through to the fallback request
            }

        }
        try {
            var result: T = output.invoke()
            if (result.status == "OK") {
                return result
            } else {

                val errorCode = MapErrorCodes.errorCodes[ result.status ] ?: 2007
                return MapError(2, "%s;%s".format(errorCode, "1")) as T
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            return toErrorResult(e)
        }

    }

    private fun addSignature(params: LinkedHashMap<String, Any>, url: String) {

        val secretKey = keys[4]
        val clientId = keys[3]

        // Without both a secret and a client id, the request goes unsigned and params is left
        // untouched.
        if (secretKey.isNullOrEmpty() || clientId.isNullOrEmpty()) {
            return
        }

        // Add the clientId.
        params["channel"] = channel
        params["client"] = clientId

        // The signature covers the path plus the query built from params in insertion order. It
        // must therefore be computed after client and channel are added, and appended last so it
        // stays outside the signed string.
        val signature = UrlSigner(secretKey).sign(url, buildQuery(params))

        params["signature"] = signature
    }

    private fun urlEncode(toEncode: String): String {
        try {
            // Every JVM supports UTF-8, so the catch only converts the checked exception.
            return URLEncoder.encode(toEncode, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw UnsupportedOperationException(e)
        }
    }

    private fun buildQuery(params: Map<*, *>): String {
        val query = StringBuilder()
        val entries: Iterator<Any> = params.entries.iterator()

        while (entries.hasNext()) {
            val param = entries.next() as Map.Entry<*, *>
            if (query.isNotEmpty()) {
                query.append("&")
            }

            // Keys are written raw and values are URL-encoded. For example, latlng=1,2 becomes
            // "latlng=1%2C2", and spaces become "+".
            query.append("%s=%s".format(param.key.toString(), urlEncode(param.value.toString())))
        }

        return query.toString()
    }

}
