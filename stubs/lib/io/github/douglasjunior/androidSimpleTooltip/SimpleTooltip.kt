// Stand-in for android-simpletooltip (io.github.douglasjunior.androidSimpleTooltip, not served by the registry):
// the called members of its builder; the bubble is the given layout (its TextView gets the text) in a PopupWindow
// above or below the anchor, closed by a touch outside it or by dismiss(); the screen behind is dimmed unless the
// overlay is transparent (the library's default).
package io.github.douglasjunior.androidSimpleTooltip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

class SimpleTooltip private constructor(private val builder: Builder) {

    private var popup: PopupWindow? = null

    fun show() {
        // A missing anchor makes show() do nothing in this stub; in the library, build() throws
        // for a builder with no anchor view.
        val anchor = builder.anchorView ?: return
        if (anchor.windowToken == null) return
        val content = LayoutInflater.from(builder.context).inflate(builder.contentViewId, null)
        val textView = content as? TextView ?: content.findViewById(builder.textViewId)
        textView?.text = builder.text
        builder.backgroundColor?.let { content.setBackgroundColor(it) }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(0))
        if (builder.animated) window.animationStyle = android.R.style.Animation_Dialog
        if (builder.dismissOnInsideTouch) content.setOnClickListener { dismiss() }
        val margin = builder.margin.toInt()
        val yOff = if (builder.gravity == Gravity.TOP) -(anchor.height + content.measuredHeight + margin) else margin
        // This stub draws no arrow, while the library adds one pointing at the anchor unless
        // showArrow(false) is set.
        window.showAsDropDown(anchor, (anchor.width - content.measuredWidth) / 2, yOff)
        if (!builder.transparentOverlay) dimBehind(window)
        popup = window
    }

    /** The library's dark overlay: the screen behind the bubble is dimmed while it shows. */
    private fun dimBehind(window: PopupWindow) {
        val root = window.contentView.rootView
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.5f
        (builder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(root, params)
    }

    fun isShowing(): Boolean = popup?.isShowing == true

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    class Builder(val context: Context) {
        internal var anchorView: View? = null
        internal var text: CharSequence? = null
        internal var contentViewId: Int = 0
        internal var textViewId: Int = android.R.id.text1
        internal var gravity: Int = Gravity.BOTTOM
        internal var backgroundColor: Int? = null
        internal var animated: Boolean = false
        internal var margin: Float = 0f
        /**
         * This stub leaves it off until set, while the library closes the bubble on a touch inside
         * it by default.
         */
        internal var dismissOnInsideTouch: Boolean = false
        internal var transparentOverlay: Boolean = true

        fun anchorView(view: View?) = apply { anchorView = view }

        fun text(text: CharSequence) = apply { this.text = text }

        fun contentView(layoutId: Int) = apply { contentViewId = layoutId }

        fun contentView(layoutId: Int, textId: Int) = apply {
            contentViewId = layoutId
            textViewId = textId
        }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun backgroundColor(color: Int) = apply { backgroundColor = color }

        fun animated(animated: Boolean) = apply { this.animated = animated }

        fun margin(margin: Float) = apply { this.margin = margin }

        fun dismissOnInsideTouch(dismiss: Boolean) = apply { dismissOnInsideTouch = dismiss }

        fun transparentOverlay(transparent: Boolean) = apply { transparentOverlay = transparent }

        fun build(): SimpleTooltip = SimpleTooltip(this)
    }
}
