// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the plain text field the card form uses for the billing address, postal code and e-mail.
package com.mivitra.lib.ui.payment

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PortalCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr)
