package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the AdapterDelegate's headers above the first row of each header group, and keeps the
 * header of the topmost group pinned to the top of the list until the next group pushes it up.
 */
class HeaderItemDecoration(private val delegate: AdapterDelegate<RecyclerView.ViewHolder>) : RecyclerView.ItemDecoration() {

    private val headers = HashMap<Long, RecyclerView.ViewHolder>()

    /** Drops the cached headers, so they are bound again from the adapter's current rows. */
    fun refresh() {
        headers.clear()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = header(parent, position).itemView.height
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var previousId = -1L
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val id = delegate.stableIdFor(position)
            if (id == -1L || id == previousId) continue
            previousId = id
            val headerView = header(parent, position).itemView
            var top = maxOf(child.top - headerView.height, 0)
            if (i == 0) {
                // The pinned header is pushed up by the first row of the next group.
                for (j in 1 until parent.childCount) {
                    val next = parent.getChildAt(j)
                    val nextPosition = parent.getChildAdapterPosition(next)
                    if (nextPosition != RecyclerView.NO_POSITION && delegate.stableIdFor(nextPosition) != id) {
                        top = minOf(top, next.top - 2 * headerView.height)
                        break
                    }
                }
            }
            c.save()
            c.translate(parent.paddingLeft.toFloat(), top.toFloat())
            headerView.draw(c)
            c.restore()
        }
    }

    private fun startsGroup(position: Int): Boolean {
        val id = delegate.stableIdFor(position)
        return id != -1L && (position == 0 || delegate.stableIdFor(position - 1) != id)
    }

    private fun header(parent: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val id = delegate.stableIdFor(position)
        return headers.getOrPut(id) {
            val holder = delegate.createHeaderViewHolder(parent)
            delegate.bindHeaderViewHolder(holder, position)
            val view = holder.itemView
            val width = View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY)
            val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            if (view.layoutParams == null) {
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            view.measure(width, height)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            holder
        }
    }

    /** [refresh] under the names the trips tabs call it by. */
    fun updateHeaders() = refresh()

    fun invalidate() = refresh()
}
