/*
 * Feeds touches over inbox rows to a GestureDetector and reports taps and long presses with the
 * row's adapter position. That position may be RecyclerView.NO_POSITION for a row being removed.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Turns taps and long presses on the inbox list's rows into ItemClickListener calls with the row's position. */
class NotificationTouchListener(
    context: Context,
    private val listener: ItemClickListener,
    private val recyclerView: RecyclerView
) : RecyclerView.OnItemTouchListener {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes the detector report the lift of a tap, which is the signal for
        // onItemClick. After a long press no tap is reported, so a row never gets both calls.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && detector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // False keeps the touch flowing to the list, so scrolling still works.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
