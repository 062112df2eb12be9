// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the TextView the app's layouts use (an AppCompatTextView, so tint and compat drawables work).
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class TextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
