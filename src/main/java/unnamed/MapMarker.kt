package unnamed

import android.graphics.Bitmap

/**
 * A marker as the screens describe it, for either map: position, icon (a drawable resource or a
 * bitmap), anchor, alpha and z-index. QUpMap.getMarkerData adds it to the map and returns the
 * SDK's marker, kept in markerData so that the marker can be moved or removed later.
 */
class MapMarker<T> private constructor(builder: Builder<T>) {

    var latitude: Double = builder.latitude
        private set
    var longitude: Double = builder.longitude
        private set
    var iconResId: Int = builder.iconResId
        private set
    val iconBitmap: Bitmap? = builder.iconBitmap
    val anchorX: Float = builder.anchorX
    val anchorY: Float = builder.anchorY
    val alpha: Float = builder.alpha
    val zIndex: Float? = builder.zIndex

    /** The SDK marker (Google or Tencent) once the marker is on a map. */
    var markerData: Any? = null

    /** [latitude, longitude]. */
    val position: DoubleArray
        get() = doubleArrayOf(latitude, longitude)

    /** Changes the icon to a drawable resource, on the map too when the marker is there. */
    fun setIcon(resId: Int) {
        iconResId = resId
        when (val m = markerData) {
            is com.google.android.gms.maps.model.Marker ->
                m.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resId))
            is com.tencent.tencentmap.mapsdk.maps.model.Marker ->
                m.setIcon(com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromResource(resId))
        }
    }

    /** Moves the marker, on the map too when it is there. */
    fun setPosition(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        when (val m = markerData) {
            is com.google.android.gms.maps.model.Marker ->
                m.position = com.google.android.gms.maps.model.LatLng(latitude, longitude)
            is com.tencent.tencentmap.mapsdk.maps.model.Marker ->
                m.position = com.tencent.tencentmap.mapsdk.maps.model.LatLng(latitude, longitude)
        }
    }

    /** Takes the marker off the map it was added to. */
    fun remove() {
        when (val m = markerData) {
            is com.google.android.gms.maps.model.Marker -> m.remove()
            is com.tencent.tencentmap.mapsdk.maps.model.Marker -> m.remove()
        }
        markerData = null
    }

    class Builder<T> {
        internal var latitude = 0.0
        internal var longitude = 0.0
        internal var iconResId = 0
        internal var iconBitmap: Bitmap? = null
        internal var anchorX = 0f
        internal var anchorY = 0f
        internal var alpha = 1f
        internal var zIndex: Float? = null

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        /** A drawable resource; it wins over a bitmap icon. */
        fun iconResId(resId: Int) = apply { this.iconResId = resId }
        fun icon(bitmap: Bitmap?) = apply { this.iconBitmap = bitmap }
        /** Applied only when both are above 0; (0.5, 0.5) centres the icon on the position. */
        fun anchor(u: Float, v: Float) = apply { anchorX = u; anchorY = v }
        fun alpha(alpha: Float) = apply { this.alpha = alpha }
        fun zIndex(zIndex: Float?) = apply { this.zIndex = zIndex }
        fun build(): MapMarker<T> = MapMarker(this)
    }
}
