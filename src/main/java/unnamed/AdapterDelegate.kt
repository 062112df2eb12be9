package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The header side of a list with date (or other) headers, read by HeaderItemDecoration (bindHeaderViewHolder, not
 * RecyclerView.Adapter's final bindViewHolder of the same JVM signature): rows with
 * the same header id share one header; -1 means no header.
 */
interface AdapterDelegate<VH : RecyclerView.ViewHolder> {
    fun stableIdFor(itemPosition: Int): Long
    fun createHeaderViewHolder(parent: ViewGroup): VH
    fun bindHeaderViewHolder(holder: VH, position: Int)
}
