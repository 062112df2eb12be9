// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: a BottomSheetBehavior (set with app:layout_behavior) whose dragging can be switched off, so the
// sheet then moves only through setState. setSwipeEnabled and setDragEnabled are the same switch.
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class QUpBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {
    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setSwipeEnabled(enabled: Boolean) {
        isDraggable = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        isDraggable = enabled
    }
}
