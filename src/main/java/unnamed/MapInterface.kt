package unnamed

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.mapprovider.map.QUpMap

/**
 * What QUpMap asks of the map fragment it hosts, Google (HeatmapMapFragment) or Tencent
 * (TencentMapFragment). Positions are Google LatLng on both; the Tencent side converts.
 * Returned map objects (markers, polylines, overlays) are the SDK's own, typed Any.
 */
@JvmSuppressWildcards
interface MapInterface {
    fun setMapCallback(cb: QUpMap.MapListener)
    fun zoomToBounds(target: LatLngBounds)
    /** The SDK's VisibleRegion (Google or Tencent), or null before the map is ready. */
    fun getVisibleRegion(): Any?
    fun getZoomLevel(): Float?
    fun moveToLatLng(latLng: LatLng, animate: Boolean)
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
    /** Removes every marker, polyline and overlay added so far. */
    fun clear()
    /** The camera target, or the map position under the focus point when one is set. */
    fun getCenter(): LatLng?
    fun setFocusPoint(pt: Point)
    fun setGesturesEnabled(enabled: Boolean)
    fun addPolyline(rect: PolylineOptions): Any?
    fun addHeatmap(data: List<LatLng>, heatRatio: Int): Any?
    fun setMyLocationEnabled(enabled: Boolean)
    /** Called each time the camera comes to rest. */
    fun setOnCameraIdleListener(listener: () -> Unit)
    /** Called with the SDK marker that was tapped. */
    fun setOnMarkerClick(listener: (Any) -> Unit)
    fun addMarker(mapMarker: MapMarker<*>): Any?
    fun setRotateGesturesEnabled(enabled: Boolean)
}
