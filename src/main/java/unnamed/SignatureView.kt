/*
 * Collects touch strokes into one Path that onDraw and toBitmap both paint with the same round
 * black stroke, so the saved image matches the screen. isEmpty turns false only when a move or a
 * lift adds a line segment, and clear resets the path and the flag together.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** Signature pad of the signature screen: the finger draws strokes; [toBitmap] renders them on white. */
class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // The width is 4 dp in pixels: at density 2.0 the stroke is 8 px wide.
        strokeWidth = 4f * context.resources.displayMetrics.density
    }

    /** No stroke drawn since the last [clear]. */
    var isEmpty = true
        private set

    fun clear() {
        path.reset()
        isEmpty = true
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Each touch starts a new subpath. A tap without a move still gets a zero-length
            // segment on ACTION_UP, which marks the pad as not empty.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                isEmpty = false
            }
            else -> return false
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    fun toBitmap(): Bitmap {
        // coerceAtLeast(1) keeps createBitmap from throwing when the view has no size yet (width
        // 0).
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }
}
