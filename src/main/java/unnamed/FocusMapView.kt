package unnamed

import android.content.Context
import android.graphics.Point
import com.tencent.tencentmap.mapsdk.maps.MapView

/**
 * The Tencent map view with a focus point: the screen point that stands for "here" (the driver's
 * marker sits there when the bottom sheet covers the real centre). TencentMapFragment reads the
 * camera position under it.
 */
class FocusMapView(context: Context) : MapView(context) {

    var focus: Point? = null
        private set

    fun setFocus(point: Point?) {
        focus = point
    }
}
