package unnamed

import com.google.android.gms.maps.model.LatLng

/** The points of a route's encoded polyline (the directions' overview_polyline, encoded polyline format). */
object PolylineDecoder {

    @JvmStatic
    fun decode(encoded: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            val (dLat, afterLat) = next(encoded, index)
            val (dLng, afterLng) = next(encoded, afterLat)
            index = afterLng
            lat += dLat
            lng += dLng
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }

    /** One signed value starting at [start], and where the next one starts. */
    private fun next(encoded: String, start: Int): Pair<Int, Int> {
        var result = 0
        var shift = 0
        var index = start
        var b: Int
        do {
            b = encoded[index++].code - 63
            result = result or ((b and 0x1f) shl shift)
            shift += 5
        } while (b >= 0x20 && index < encoded.length)
        val value = if (result and 1 != 0) (result shr 1).inv() else result shr 1
        return value to index
    }
}
