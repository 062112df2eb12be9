/*
 * Moves and turns a single map marker, held as Any, which may be a Google Maps Marker or a Tencent
 * map Marker. animate converts the current and target coordinates to Locations. getObjectAnimator
 * builds a rotation toward the travel bearing, and startAnimate plays that rotation followed by a
 * linear position move, cancelling any set still running from an earlier call. rotation only turns
 * the marker, instantly, between two coordinate pairs, and setUrl replaces the marker's icon with
 * a bitmap loaded through Glide. Coordinates arriving as Gson JsonArray are read as [longitude,
 * latitude]. Equality and hashing depend on userId alone.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.gson.JsonArray
import java.io.Serializable

/**
 * marker must be one of the two Marker types: the casts in getObjectAnimator and animate throw
 * ClassCastException for anything else, while makeFinalIcon just ignores other types.
 */
class MarkerAnimator(var userId: String?, private var marker: Any) : Serializable {
    /**
     * Last icon url requested, kept so a repeated setUrl with the same url starts no second load.
     */
    private var url: String? = null
    /**
     * Set started by the previous startAnimate, kept so the next call can cancel it.
     */
    private var animatorSet: AnimatorSet? = null

    constructor(marker: Any) : this(null, marker)

    @SuppressLint("ObjectAnimatorBinding")
    private fun getObjectAnimator(currentLocation: Location, newLocation: Location): ObjectAnimator? {
        if (currentLocation.latitude != newLocation.latitude || currentLocation.longitude != newLocation.longitude) {
            // Location.bearingTo gives degrees east of true north, between -180 and 180.
            val bearing = currentLocation.bearingTo(newLocation)
            var oldAngle: Float
            oldAngle = if (marker is Marker) {
                (marker as Marker).rotation
            } else {
                (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).rotation
            }

            oldAngle = ChinaBoundary.toRadians(oldAngle)
            val targetAngle = ChinaBoundary.toRadians(bearing)
            var oldAngleNorm = ChinaBoundary.normalizeRadian(oldAngle)
            var targetAngleNorm = ChinaBoundary.normalizeRadian(targetAngle)

            // Shift one angle by a full turn so the marker rotates the shorter way round
            when {
                // Example: with oldAngleNorm 0.5 and targetAngleNorm 6.0 the gap of 5.5 exceeds π,
                // so the target becomes 6.0 - 2π ≈ -0.28 and the marker turns about 0.78 rad
                // backwards instead of 5.5 rad forwards. The second branch does the same by
                // lowering the old angle.
                targetAngleNorm > oldAngleNorm && targetAngleNorm - oldAngleNorm > Math.PI -> targetAngleNorm = (targetAngleNorm - 2 * Math.PI).toFloat()
                targetAngleNorm < oldAngleNorm && oldAngleNorm - targetAngleNorm > Math.PI -> oldAngleNorm = (oldAngleNorm - 2 * Math.PI).toFloat()
            }

            // Back to degrees for the marker's rotation property, which ObjectAnimator drives
            // through the marker's setRotation.
            val from = ChinaBoundary.toDegrees(oldAngleNorm)
            val to = ChinaBoundary.toDegrees(targetAngleNorm)
            return if (marker is Marker) {
                ObjectAnimator.ofFloat(marker as Marker, "rotation", from, to)
            } else {
                ObjectAnimator.ofFloat(marker as com.tencent.tencentmap.mapsdk.maps.model.Marker, "rotation", from, to)
            }
        }
        return null
    }

    /**
     * Straight-line interpolation of latitude and longitude; a fraction of 0.25 from (10, 20) to
     * (14, 28) gives (11, 22).
     */
    private fun linear(f: Float, latLng1: LatLng, latLng2: LatLng): LatLng {
        val dLat = f * (latLng2.latitude - latLng1.latitude)
        val dLon = f * (latLng2.longitude - latLng1.longitude)
        return LatLng(latLng1.latitude + dLat, latLng1.longitude + dLon)
    }

    @Synchronized
    private fun makeFinalIcon(resource: Bitmap) {
        try {
            if (marker is Marker) {
                val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource)
                (marker as Marker).setIcon(bitmapDescriptor)
            } else if (marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
                val bitmapDescriptor = com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(resource)
                (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setIcon(bitmapDescriptor)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * With only an end value, ObjectAnimator reads the start position from the marker's
     * getPosition when the animation starts and writes frames through setPosition. AnimatorSet's
     * duration of 1000 ms applies to each child, so the turn takes about a second and the move
     * another second after it.
     */
    private fun <T> startAnimate(newPosition: T, objectAnimator: ObjectAnimator?, typeEvaluator: TypeEvaluator<T>) {
        val markerObject: ObjectAnimator
        markerObject = ObjectAnimator.ofObject(
            marker,
            "position",
            typeEvaluator,
            newPosition
        )
        val animatorSet = AnimatorSet().apply {
            duration = 1000
            interpolator = LinearInterpolator()
            play(objectAnimator).before(markerObject)
        }
        // Stops the previous set so two sets never drive the same marker's rotation and position
        // at once.
        if (this.animatorSet != null) {
            if (this.animatorSet!!.isRunning) {
                this.animatorSet!!.cancel()
            }
        }
        this.animatorSet = animatorSet
        animatorSet.start()
    }

    /**
     * Two animators are equal when their userId matches, both null included, which agrees with
     * hashCode returning 0 for a null id.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MarkerAnimator) {
            (other as MarkerAnimator).userId == userId
        } else false
    }

    override fun hashCode(): Int {
        return userId?.hashCode() ?: 0
    }

    /**
     * Both arrays are read as [longitude, latitude]. The duration of 0 makes the marker snap to
     * the bearing from the first point to the second, and its position is left unchanged.
     */
    fun rotation(fLocation: JsonArray, tLocation: JsonArray) {
        val fLat = fLocation[1].asDouble
        val fLng = fLocation[0].asDouble
        val tLat = tLocation[1].asDouble
        val tLng = tLocation[0].asDouble
        val firstLatLng = LatLng(fLat, fLng)
        val secondLatLng = LatLng(tLat, tLng)

        val firstLocation = Location(
            "GPS"
        )
        firstLocation.latitude = firstLatLng.latitude
        firstLocation.longitude = firstLatLng.longitude
        val secondLocation = Location(
            "GPS"
        )
        secondLocation.latitude = secondLatLng.latitude
        secondLocation.longitude = secondLatLng.longitude
        val objectAnimator = getObjectAnimator(firstLocation, secondLocation)
        if (objectAnimator != null) {
            val animatorSet = AnimatorSet()
            animatorSet.duration = 0
            animatorSet.interpolator = LinearInterpolator()
            animatorSet.play(objectAnimator)
            animatorSet.start()
        }
    }


    @Synchronized
    fun setUrl(url: String, glide: RequestManager) {
        // Skips empty urls and the url already requested. The url is stored before the load
        // finishes, so repeated calls during a load do not start another.
        if (!TextUtils.isEmpty(url) && url != this.url) {
            this.url = url
            glide.load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    makeFinalIcon(resource)
                }
            })
        }
    }

    /**
     * Index 1 is latitude and index 0 is longitude, the same order as in rotation.
     */
    fun animate(toLocation: JsonArray) {
        val pLat = toLocation[1].asDouble
        val pLng = toLocation[0].asDouble
        animate(LatLng(pLat, pLng))
    }

    fun animate(toLatLng: LatLng) {
        if (marker is Marker) {
            val currentPosition = (marker as Marker).position
            val currentLocation = Location("GPS")
            currentLocation.latitude = currentPosition.latitude
            currentLocation.longitude = currentPosition.longitude
            val newLocation = Location("GPS")
            newLocation.latitude = toLatLng.latitude
            newLocation.longitude = toLatLng.longitude
            // When the target equals the current position, nothing is animated, neither rotation
            // nor movement.
            val objectAnimator = getObjectAnimator(currentLocation, newLocation) ?: return
            startAnimate(toLatLng, objectAnimator, object : TypeEvaluator<LatLng> {
                override fun evaluate(
                    fraction: Float,
                    startValue: LatLng,
                    endValue: LatLng): LatLng {
                    return linear(fraction, startValue, endValue)
                }
            })
        } else {
            // The Tencent branch builds a Tencent LatLng because the marker's position property
            // takes that type, and the evaluator must produce the same type.
            val currentPosition =
                (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).position
            val newPosition =
                com.tencent.tencentmap.mapsdk.maps.model.LatLng(
                    toLatLng.latitude,
                    toLatLng.longitude
                )
            val currentLocation = Location("GPS")
            currentLocation.latitude = currentPosition.latitude
            currentLocation.longitude = currentPosition.longitude
            val newLocation = Location("GPS")
            newLocation.latitude = newPosition.latitude
            newLocation.longitude = newPosition.longitude
            val objectAnimator = getObjectAnimator(currentLocation, newLocation)
            if (objectAnimator != null) {
                startAnimate(newPosition, objectAnimator, object :
                    TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng> {
                    override fun evaluate(
                        fraction: Float,
                        startValue: com.tencent.tencentmap.mapsdk.maps.model.LatLng,
                        endValue: com.tencent.tencentmap.mapsdk.maps.model.LatLng
                    ): com.tencent.tencentmap.mapsdk.maps.model.LatLng {
                        return linear(fraction, startValue, endValue)
                    }
                })
            }
        }

    }

    /**
     * Same interpolation as the Google LatLng overload, applied to Tencent coordinates.
     */
    private fun linear(
        f: Float,
        latLng1: com.tencent.tencentmap.mapsdk.maps.model.LatLng,
        latLng2: com.tencent.tencentmap.mapsdk.maps.model.LatLng
    ): com.tencent.tencentmap.mapsdk.maps.model.LatLng {
        val dLat = f * (latLng2.latitude - latLng1.latitude)
        val dLon = f * (latLng2.longitude - latLng1.longitude)
        return com.tencent.tencentmap.mapsdk.maps.model.LatLng(
            latLng1.latitude + dLat,
            latLng1.longitude + dLon
        )
    }
}
