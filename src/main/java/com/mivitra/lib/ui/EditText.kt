// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the EditText the app's layouts use (an AppCompatEditText).
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class EditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr)
