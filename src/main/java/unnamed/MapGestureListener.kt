package unnamed

import android.view.MotionEvent

/**
 * What MapContainer reports about the fingers on the map it wraps, in the order they happen:
 * a touch, the start and end of a one-finger drag, the start and end of a two-finger pinch, and
 * the map left alone after the fingers lift.
 */
interface MapGestureListener {
    /** Any finger went down. */
    fun onMapTouch(motionEvent: MotionEvent)
    /** A one-finger drag began; true when the listener handled it. */
    fun onCameraMoveStart(): Boolean
    fun onCameraMoveEnd()
    /** A second finger went down: zoom only, scrolling stops until unlockScrollForZoom. */
    fun lockScrollForZoom()
    fun unlockScrollForZoom()
    /** The last finger lifted and the camera is left to settle. */
    fun resumeMap()
    /** The container dropped its state (detached from the window). */
    fun onEvent()
}
