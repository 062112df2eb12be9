package com.ralvalix.driver

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar

/**
 * The screens' header (layout id `header`): a toolbar that [AppActivity2.setHeader] installs as the
 * action bar, showing the screen's title and subtitle.
 */
class Header @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val toolBar: Toolbar = Toolbar(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(title: CharSequence) {
        toolBar.title = title
    }

    fun setSubTitle(subTitle: CharSequence) {
        toolBar.subtitle = subTitle
    }

    /** Clears what the screen showed under its title; the title the screen has just set stays. */
    fun reset() {
        toolBar.subtitle = null
    }
}
