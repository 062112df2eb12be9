package unnamed

import android.graphics.Color
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions

/**
 * Colours of the Tencent heat layer, the same scale as the Google one (HeatmapMapFragment):
 * green at 0.1, yellow at 0.3, orange at 0.6, red at 1.0, blended between the stops; values
 * under the first stop fade out to transparent.
 */
class HeatColorMapper : HeatOverlayOptions.IColorMapper {

    private val stops = floatArrayOf(0.1f, 0.3f, 0.6f, 1.0f)
    private val colors = intArrayOf(
        Color.parseColor("#00FF00"),
        Color.parseColor("#F6FD00"),
        Color.parseColor("#FFA21C"),
        Color.parseColor("#FF2A39")
    )

    override fun colorForValue(value: Double): Int {
        val v = value.toFloat().coerceIn(0f, 1f)
        if (v <= 0f) return Color.TRANSPARENT
        if (v < stops[0]) {
            val alpha = (255 * v / stops[0]).toInt()
            return (colors[0] and 0x00FFFFFF) or (alpha shl 24)
        }
        for (i in 1 until stops.size) {
            if (v <= stops[i]) {
                val t = (v - stops[i - 1]) / (stops[i] - stops[i - 1])
                return blend(colors[i - 1], colors[i], t)
            }
        }
        return colors.last()
    }

    private fun blend(from: Int, to: Int, t: Float): Int = Color.argb(
        255,
        (Color.red(from) + (Color.red(to) - Color.red(from)) * t).toInt(),
        (Color.green(from) + (Color.green(to) - Color.green(from)) * t).toInt(),
        (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t).toInt()
    )
}
