/*
 * Decides whether a map coordinate falls inside a polygon outline loaded from the
 * china_polygon.txt asset, and adds a few small float geometry and angle helpers. isInChina reads
 * the asset into a list of LatLng vertices. isPointInPolygon then walks each edge and asks
 * rayIntersects whether a ray cast from the point crosses it; an odd crossing count means inside.
 * The asset is read again on every call, and nothing is cached or shared between calls.
 */
package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object ChinaBoundary {

    /**
     * Returns false for a null point, and also when the asset cannot be opened, because an empty
     * vertex list yields zero crossings.
     */
    @JvmStatic
    fun isInChina(context: Context, lng: LatLng?): Boolean {
        var result = false
        if (lng == null) return false

        var reader: BufferedReader? = null
        val latLngMapList = ArrayList<LatLng>()
        try {
            reader = BufferedReader(
                InputStreamReader(context.assets.open("china_polygon.txt"), "UTF-8")
            )

            // Each line holds "latitude,longitude"; the first field becomes the LatLng latitude
            // and the second its longitude, and file order decides which vertices form edges.
            for (line in reader.readLines()) {
                val lineArray = line.split(Regex(",")).dropLastWhile { it.isEmpty() }
                val array = lineArray.toTypedArray()
                latLngMapList.add(LatLng(array[0].toDouble(), array[1].toDouble()))
            }
        } catch (e: IOException) {
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }


        val intersectCount = isPointInPolygon(lng, latLngMapList)
        if (intersectCount) {
            result = true
        }
        return result
    }


    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt((x1 - x2).toDouble().pow(2.0).plus((y1 - y2).toDouble().pow(2.0)))
            .toFloat()
    }

    /**
     * Maps an angle outside [0, 2π] into that range with a modulo that also handles negatives: -1
     * gives (-1 % 6.2832 + 6.2832) % 6.2832 ≈ 5.2832, and 7 gives 0.7168. Values already in range
     * come back unchanged.
     */
    @JvmStatic
    fun normalizeRadian(angle: Float): Float {
        val max = 2 * Math.PI
        val min = 0

        if (angle < min || angle > max) {
            return (((angle % max) + max) % max).toFloat();
        }
        return angle
    }

    /**
     * Pairs each vertex with the next one and wraps the last back to index 0 so the polygon is
     * closed; with three vertices the edges are 0-1, 1-2 and 2-0.
     */
    fun isPointInPolygon(tap: LatLng, vertices: ArrayList<LatLng>): Boolean {
        var intersectCount = 0
        val listLatLng = vertices
        val vertexCount = listLatLng.size
        var j = 0
        for (vertB in listLatLng) {
            j += 1
            var j1 = j
            if (j1 >= vertexCount) j1 = 0
            val vertA = listLatLng[j1]
            if (rayIntersects(tap, vertB, vertA)) intersectCount++
        }
        return intersectCount % 2 == 1
    }

    /**
     * Treats longitude as x and latitude as y, and reports a crossing when a ray from the point
     * toward larger x meets the edge. That happens when the point lies between the edge's
     * latitudes and is west of both endpoints, or when its slope from the lower endpoint is at
     * least the edge's slope.
     */
    fun rayIntersects(point: LatLng, vertA: LatLng, vertB: LatLng): Boolean {
        var p1x = point.longitude
        var p1y = point.latitude
        var p2x = vertA.longitude
        var p2y = vertA.latitude
        var v1x = vertB.longitude
        var v1y = vertB.latitude

        // Swap points if p2.y > v1.y to simplify algorithm
        if (p2y > v1y) {
            val pt = p2y
            p2y = v1y
            v1y = pt
            val px = p2x
            p2x = v1x
            v1x = px
        }
        // Deal with 0/360 ambiguity of the longitude
        if (p1x < 0 || p2x < 0 || v1x < 0) {
            p1x += 360
            p2x += 360
            v1x += 360
        }
        // Move the point off a vertex latitude
        if (p1y == p2y || p1y == v1y) {
            // Nudging the latitude keeps a ray through a shared vertex from being counted once for
            // each of the two edges that meet there.
            p1y += 1e-08
        }
        // Check for ray intersection and return
        return !(p1y > v1y) && !(p1y < p2y) && !(p1x > max(p2x, v1x)) &&
                (p1x < min(p2x, v1x) || (if (p2x != p1x) (p1y - p2y) / (p1x - p2x) else Double.POSITIVE_INFINITY) >= (if (v1x != p2x) (v1y - p2y) / (v1x - p2x) else
                    Double.POSITIVE_INFINITY))
    }

    /**
     * Convert degrees to Radians
     *
     * @param deg the coordinate in degrees
     * @return the coordinate in radians
     */
    @JvmStatic
    fun toRadians(deg: Float): Float {
        // For example, 180 degrees gives π ≈ 3.1416.
        return (deg * kotlin.math.PI).toFloat() / 180f
    }

    /**
     * Convert Radians to degrees
     *
     * @param rad the coordinate in radians
     * @return the coordinate in degrees
     */
    @JvmStatic
    fun toDegrees(rad: Float): Float {
        return (rad * 180f / kotlin.math.PI).toFloat()
    }

}
