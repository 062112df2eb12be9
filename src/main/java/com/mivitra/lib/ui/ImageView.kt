// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the ImageView the app's layouts use (an AppCompatImageView).
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class ImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
