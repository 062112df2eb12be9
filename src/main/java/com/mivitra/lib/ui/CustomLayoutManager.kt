// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: a vertical LinearLayoutManager for lists whose data is replaced in place before
// notifyDataSetChanged; it skips predictive animations and survives the RecyclerView "inconsistency
// detected" IndexOutOfBoundsException of such a swap by laying out again on the next pass.
package com.mivitra.lib.ui

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("CustomLayoutManager", "layout skipped while the adapter data changed", e)
            requestLayout()
        }
    }
}
