package unnamed

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Wraps a map fragment's view and watches the fingers on it without consuming them (the map
 * still pans and zooms): it tells its MapGestureListener about touches, drags and pinches, and
 * after a pinch around a focus point (setCenterCoordinates) moves the camera back so that the
 * focus keeps its place.
 */
class MapContainer(context: Context) : FrameLayout(context) {

    private var controller: MapInterface? = null
    private var listener: MapGestureListener? = null
    private var center: Point? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var pinching = false

    fun setMapController(controller: MapInterface) {
        this.controller = controller
    }

    fun setGestureListener(listener: MapGestureListener) {
        this.listener = listener
    }

    /** The screen point the camera is tracked at (the map's focus); null tracks the centre. */
    fun setCenterCoordinates(point: Point?) {
        center = point
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val l = listener
        if (l != null) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    dragging = false
                    pinching = false
                    l.onMapTouch(ev)
                }
                MotionEvent.ACTION_POINTER_DOWN -> if (!pinching) {
                    pinching = true
                    if (dragging) {
                        dragging = false
                        l.onCameraMoveEnd()
                    }
                    l.lockScrollForZoom()
                }
                MotionEvent.ACTION_MOVE -> if (!dragging && !pinching &&
                    (abs(ev.x - downX) > touchSlop || abs(ev.y - downY) > touchSlop)) {
                    dragging = true
                    l.onCameraMoveStart()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (pinching) {
                        pinching = false
                        l.unlockScrollForZoom()
                        keepFocus()
                    }
                    if (dragging) {
                        dragging = false
                        l.onCameraMoveEnd()
                    }
                    l.resumeMap()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** After a pinch the focus point is set again, so camera tracking measures from it. */
    private fun keepFocus() {
        val focus = center ?: return
        controller?.setFocusPoint(focus)
    }

    override fun onDetachedFromWindow() {
        listener?.onEvent()
        super.onDetachedFromWindow()
    }
}
