/*
 * Builds a PopupWindow from a Builder's settings and shows it next to an anchor view. show
 * inflates the layout, puts the text into it and paints a GradientDrawable background. It then
 * adds padding, measures the view and works out the offsets from the anchor. The window is shown
 * later, in a post on the anchor. The window is kept in popup so that dismiss can close it
 * afterwards.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A hint shown next to a view (the booking screen's "show more" over its panel handle): the [Builder]'s text in the
 * given layout (a TextView, or a layout holding android:id/text1), on a [Builder.color] background with rounded
 * corners if asked, placed above ([Gravity.TOP]) or below the anchor, centred on it when [Builder.align]. A tap closes it.
 */
class Tooltip private constructor(private val builder: Builder) {

    /**
     * Null until show has created a window. dismiss does nothing before then.
     */
    private var popup: PopupWindow? = null

    fun show(): Tooltip {
        // Without an anchor, show returns at once and nothing is displayed.
        val anchor = builder.anchor ?: return this
        val context = builder.context
        val view = LayoutInflater.from(context).inflate(builder.layoutResId, null)
        val text = (view as? TextView) ?: view.findViewById(android.R.id.text1)
        text?.text = builder.text
        // Sizes are given in dp and converted with the screen density. At density 2 the rounded
        // corner radius is 16 pixels.
        val density = context.resources.displayMetrics.density
        view.background = GradientDrawable().apply {
            setColor(builder.color)
            cornerRadius = if (builder.roundedCorners) 8 * density else 0f
        }
        // The builder's padding is added to whatever padding the layout already has on each side.
        // A padding of 6 at density 2.5 adds 15 pixels.
        val padding = (builder.padding * density).toInt()
        view.setPadding(view.paddingLeft + padding, view.paddingTop + padding, view.paddingRight + padding, view.paddingBottom + padding)
        // Created as not focusable, so the screen behind keeps its input while the hint shows.
        val window = PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false)
        window.isOutsideTouchable = true
        view.setOnClickListener { window.dismiss() }
        // Measuring before showing gives the hint's natural size, which the offsets below need.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Centring offset: an anchor 200 pixels wide and a hint 120 wide give x = 40.
        val x = if (builder.align) (anchor.width - view.measuredWidth) / 2 else 0
        // showAsDropDown puts the hint under the anchor's bottom edge. Moving it up by both
        // heights places it above: an anchor of 100 and a hint of 60 give y = -160.
        val y = if (builder.gravity == Gravity.TOP) -(anchor.height + view.measuredHeight) else 0
        // Showing is deferred to the anchor's message queue. It is skipped when the anchor has no
        // window token by then, as a popup needs an attached window.
        anchor.post {
            if (anchor.windowToken != null) window.showAsDropDown(anchor, x, y)
        }
        popup = window
        return this
    }

    fun dismiss() {
        popup?.dismiss()
    }

    /**
     * Each setter returns the builder itself, so calls chain. The values can be read by Tooltip
     * but changed only through the setters.
     */
    class Builder(val context: Context) {
        var anchor: View? = null
            private set
        var text: CharSequence? = null
            private set
        var layoutResId: Int = android.R.layout.simple_list_item_1
            private set
        var gravity: Int = Gravity.BOTTOM
            private set
        var color: Int = 0xFF333333.toInt()
            private set
        var roundedCorners: Boolean = false
            private set
        var padding: Float = 0f
            private set
        var align: Boolean = false
            private set

        fun anchor(view: View?) = apply { anchor = view }
        fun text(value: CharSequence?) = apply { text = value }
        fun layoutResId(value: Int) = apply { layoutResId = value }
        fun gravity(value: Int) = apply { gravity = value }
        fun color(value: Int) = apply { color = value }
        fun roundedCorners(value: Boolean) = apply { roundedCorners = value }
        fun padding(value: Float) = apply { padding = value }
        fun align(value: Boolean) = apply { align = value }
        fun build(): Tooltip = Tooltip(this)
    }
}
