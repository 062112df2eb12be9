// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: a ViewPager whose swiping between pages can be switched off (setAllowSwipe(false)); pages
// then change only through setCurrentItem.
package com.mivitra.lib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class ViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.viewpager.widget.ViewPager(context, attrs) {
    private var allowSwipe = true

    fun setAllowSwipe(allow: Boolean) {
        allowSwipe = allow
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = allowSwipe && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = allowSwipe && super.onTouchEvent(ev)
}
