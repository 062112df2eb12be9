package unnamed

import com.tencent.tencentmap.mapsdk.maps.model.HeatNode
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions
import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * Paints the Tencent heat layer's tiles: each node spreads its value over a disc of the given
 * radius with a Gaussian fall-off (the fade-out matrix); the sums are scaled to the hottest
 * pixel of the tile and coloured by the mapper.
 */
class SimpleHeatTileGenerator : HeatOverlayOptions.HeatTileGenerator {

    /** (2r+1) x (2r+1) weights, 1 at the centre, about 0.01 at the radius, 0 outside it. */
    override fun generateFadeOutMatrix(radius: Int): FloatArray {
        val size = radius * 2 + 1
        val sigma = radius / 3.0
        val matrix = FloatArray(size * size)
        for (y in -radius..radius) {
            for (x in -radius..radius) {
                val d2 = (x * x + y * y).toDouble()
                if (d2 <= radius.toDouble() * radius) {
                    matrix[(y + radius) * size + (x + radius)] = exp(-d2 / (2 * sigma * sigma)).toFloat()
                }
            }
        }
        return matrix
    }

    override fun generateHeatTile(
        nodes: List<HeatNode>,
        fadeOutMatrix: FloatArray,
        radius: Int,
        tileSize: Int,
        mapper: HeatOverlayOptions.IColorMapper
    ): IntArray {
        val intensity = DoubleArray(tileSize * tileSize)
        val size = radius * 2 + 1
        for (node in nodes) {
            val cx = node.x.roundToInt()
            val cy = node.y.roundToInt()
            for (my in 0 until size) {
                val py = cy + my - radius
                if (py < 0 || py >= tileSize) continue
                for (mx in 0 until size) {
                    val px = cx + mx - radius
                    if (px < 0 || px >= tileSize) continue
                    intensity[py * tileSize + px] += node.value * fadeOutMatrix[my * size + mx]
                }
            }
        }
        val max = intensity.maxOrNull()?.takeIf { it > 0.0 } ?: 1.0
        return IntArray(intensity.size) { mapper.colorForValue(intensity[it] / max) }
    }
}
