// Stand-in for AndroidSwipeLayout (com.daimajia.swipe:library, not served by the registry): a FrameLayout
// whose last child (the surface) can be dragged aside to reveal the bottom view added for that edge with
// addDrag. In PullOut mode the bottom view moves in with the surface, in LayDown mode it lies still under
// it. Listeners hear start-open/open/start-close/close, every position change and the hand release.
// (Kotlin, not Java: Java sources in stubs/lib cannot see AAR classes during kapt.)
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import java.util.EnumMap
import kotlin.math.abs

/**
 * The attrs given here reach only FrameLayout. This stub reads none of the library's own
 * SwipeLayout attributes, such as drag edge or show mode, which the library takes from XML. So
 * edges must be set in code with addDrag, and the mode with showMode.
 */
open class SwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    enum class DragEdge { Left, Top, Right, Bottom }

    enum class ShowMode { LayDown, PullOut }

    enum class Status { Close, Open, Middle }

    interface SwipeListener {
        fun onStartOpen(layout: SwipeLayout?)
        fun onOpen(layout: SwipeLayout?)
        fun onStartClose(layout: SwipeLayout?)
        fun onClose(layout: SwipeLayout?)
        fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int)
        fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float)
    }

    private val dragEdges = EnumMap<DragEdge, View>(DragEdge::class.java)
    private val listeners = mutableListOf<SwipeListener>()
    private var currentEdge: DragEdge? = null
    private var lastStatus = Status.Close
    private var downX = 0f
    private var downY = 0f

    var showMode: ShowMode = ShowMode.PullOut
        set(value) {
            field = value
            requestLayout()
        }

    /** The view that covers the bottom views: the last child. */
    val surfaceView: View
        get() = surface ?: throw IllegalStateException("SwipeLayout has no children")

    private val surface: View?
        get() = if (childCount == 0) null else getChildAt(childCount - 1)

    private val callback = object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            val edge = currentEdge ?: return false
            return child === surface || child === dragEdges[edge]
        }

        override fun getViewHorizontalDragRange(child: View): Int =
            currentEdge?.takeIf { horizontal(it) }?.let { revealSize(it) } ?: 0

        override fun getViewVerticalDragRange(child: View): Int =
            currentEdge?.takeIf { !horizontal(it) }?.let { revealSize(it) } ?: 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val edge = currentEdge
            if (edge == null || !horizontal(edge)) return child.left
            return clamp(child, left - paddingLeft, dx) + paddingLeft
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val edge = currentEdge
            if (edge == null || horizontal(edge)) return child.top
            return clamp(child, top - paddingTop, dy) + paddingTop
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            moved(changedView, dx, dy)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            listeners.forEach { it.onHandRelease(this@SwipeLayout, xvel, yvel) }
            val edge = currentEdge ?: return
            val vel = if (horizontal(edge)) xvel else yvel
            val open = when {
                vel * sign(edge) > 500 -> true
                vel * sign(edge) < -500 -> false
                else -> abs(offset()) > revealSize(edge) / 4
            }
            settle(open)
        }
    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, callback)

    fun addDrag(dragEdge: DragEdge, child: View) {
        if (child.parent == null) addView(child, 0)
        dragEdges[dragEdge] = child
        if (currentEdge == null) currentEdge = dragEdge
        requestLayout()
    }

    fun addSwipeListener(listener: SwipeListener) {
        listeners.add(listener)
    }

    fun removeAllSwipeListener() {
        listeners.clear()
    }

    val openStatus: Status
        get() {
            val edge = currentEdge ?: return Status.Close
            val o = offset()
            return when {
                o == 0 -> Status.Close
                abs(o) >= revealSize(edge) -> Status.Open
                else -> Status.Middle
            }
        }

    fun open() = settle(true)

    fun close() = settle(false)

    // --- geometry ---------------------------------------------------------------------------

    private fun horizontal(edge: DragEdge) = edge == DragEdge.Left || edge == DragEdge.Right

    /** +1 when the surface moves right/down to reveal the edge (Left/Top), -1 otherwise. */
    private fun sign(edge: DragEdge) = if (edge == DragEdge.Left || edge == DragEdge.Top) 1 else -1

    private fun revealSize(edge: DragEdge): Int {
        val b = dragEdges[edge] ?: return 0
        return if (horizontal(edge)) b.measuredWidth else b.measuredHeight
    }

    private fun offset(): Int {
        val s = surface ?: return 0
        val edge = currentEdge ?: return 0
        return if (horizontal(edge)) s.left - paddingLeft else s.top - paddingTop
    }

    /** Clamps the surface offset to the reveal range; a dragged bottom view moves by the same amount. */
    private fun clamp(child: View, pos: Int, d: Int): Int {
        val edge = currentEdge!!
        val surface = surface!!
        val surfaceOffset = if (child === surface) pos else offset() + d
        val size = revealSize(edge)
        val clamped = if (sign(edge) > 0) surfaceOffset.coerceIn(0, size) else surfaceOffset.coerceIn(-size, 0)
        if (child === surface) return clamped
        val current = if (horizontal(edge)) child.left - paddingLeft else child.top - paddingTop
        return current + (clamped - offset())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val surface = surface ?: return
        val keep = offset()
        val l = paddingLeft
        val t = paddingTop
        val w = right - left - paddingLeft - paddingRight
        val h = bottom - top - paddingTop - paddingBottom
        val edge = currentEdge
        val dx = if (edge != null && horizontal(edge)) keep else 0
        val dy = if (edge != null && !horizontal(edge)) keep else 0
        surface.layout(l + dx, t + dy, l + dx + w, t + dy + h)
        for ((e, b) in dragEdges) {
            if (b.parent !== this) continue
            val sl = if (e == edge) surface.left else l
            val st = if (e == edge) surface.top else t
            val bw = b.measuredWidth
            val bh = b.measuredHeight
            val pullOut = showMode == ShowMode.PullOut
            when (e) {
                DragEdge.Left -> if (pullOut) b.layout(sl - bw, t, sl, t + h) else b.layout(l, t, l + bw, t + h)
                DragEdge.Right -> if (pullOut) b.layout(sl + w, t, sl + w + bw, t + h) else b.layout(l + w - bw, t, l + w, t + h)
                DragEdge.Top -> if (pullOut) b.layout(l, st - bh, l + w, st) else b.layout(l, t, l + w, t + bh)
                DragEdge.Bottom -> if (pullOut) b.layout(l, st + h, l + w, st + h + bh) else b.layout(l, t + h - bh, l + w, t + h)
            }
        }
    }

    // --- moving -----------------------------------------------------------------------------

    private fun moved(changedView: View, dx: Int, dy: Int) {
        val surface = surface ?: return
        if (changedView !== surface) {
            ViewCompat.offsetLeftAndRight(surface, dx)
            ViewCompat.offsetTopAndBottom(surface, dy)
        }
        val bottom = currentEdge?.let { dragEdges[it] }
        if (showMode == ShowMode.PullOut && bottom != null && changedView !== bottom) {
            ViewCompat.offsetLeftAndRight(bottom, dx)
            ViewCompat.offsetTopAndBottom(bottom, dy)
        }
        dispatchSwipe(surface.left - paddingLeft, surface.top - paddingTop)
        invalidate()
    }

    private fun settle(open: Boolean) {
        val surface = surface ?: return
        val edge = currentEdge ?: return
        val target = if (open) sign(edge) * revealSize(edge) else 0
        val x = paddingLeft + if (horizontal(edge)) target else 0
        val y = paddingTop + if (horizontal(edge)) 0 else target
        if (isLaidOut && dragHelper.smoothSlideViewTo(surface, x, y)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            val dx = x - surface.left
            val dy = y - surface.top
            ViewCompat.offsetLeftAndRight(surface, dx)
            ViewCompat.offsetTopAndBottom(surface, dy)
            moved(surface, dx, dy)
        }
    }

    private fun dispatchSwipe(leftOffset: Int, topOffset: Int) {
        val status = openStatus
        if (status == Status.Middle && lastStatus == Status.Close) listeners.forEach { it.onStartOpen(this) }
        if (status == Status.Middle && lastStatus == Status.Open) listeners.forEach { it.onStartClose(this) }
        listeners.forEach { it.onUpdate(this, leftOffset, topOffset) }
        if (status == Status.Open && lastStatus != Status.Open) {
            if (lastStatus == Status.Close) listeners.forEach { it.onStartOpen(this) }
            listeners.forEach { it.onOpen(this) }
        } else if (status == Status.Close && lastStatus != Status.Close) {
            if (lastStatus == Status.Open) listeners.forEach { it.onStartClose(this) }
            listeners.forEach { it.onClose(this) }
        }
        lastStatus = status
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    /** Moving left/up reveals Right/Bottom, moving right/down Left/Top (when such an edge was added). */
    private fun pickEdge(dx: Float, dy: Float) {
        if (openStatus != Status.Close) return
        val edge = if (abs(dx) >= abs(dy)) {
            if (dx < 0) DragEdge.Right else DragEdge.Left
        } else {
            if (dy < 0) DragEdge.Bottom else DragEdge.Top
        }
        if (dragEdges.containsKey(edge)) currentEdge = edge
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragEdges.isEmpty()) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> pickEdge(ev.x - downX, ev.y - downY)
        }
        val intercept = dragHelper.shouldInterceptTouchEvent(ev)
        if (intercept) parent?.requestDisallowInterceptTouchEvent(true)
        return intercept
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragEdges.isEmpty()) return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && dragHelper.viewDragState == ViewDragHelper.STATE_IDLE) {
            pickEdge(event.x - downX, event.y - downY)
        }
        dragHelper.processTouchEvent(event)
        return true
    }
}
