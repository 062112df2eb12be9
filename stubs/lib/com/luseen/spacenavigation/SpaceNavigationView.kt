// Stand-in for Space-Navigation-View (com.github.armcha:Space-Navigation-View, package
// com.luseen.spacenavigation, not served by the registry), as the app's fork uses it: a bottom bar with
// the added items split left and right of a round centre button. It builds itself once it has a size,
// then runs the ready callbacks given to initWithSaveInstanceState; until then centreButton is null.
// A tap on an item selects it (onItemClick, or onItemReselected when already selected); a tap on the
// centre button calls onCentreButtonClick with the button. Items can carry a numeric badge.
package com.luseen.spacenavigation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Only RelativeLayout sees attrs here. The library reads its app: attributes (item colours, centre
 * button colour and icon, sizes) from them, while this stub ignores them and starts from the fixed
 * colours below.
 */
class SpaceNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val items = mutableListOf<SpaceItem>()
    private val itemViews = mutableListOf<View>()
    private val iconViews = mutableListOf<ImageView>()
    private val nameViews = mutableListOf<TextView>()
    private val badgeViews = mutableListOf<TextView>()
    private val badges = mutableMapOf<Int, BadgeItem>()
    private val readyCallbacks = mutableListOf<() -> Unit>()
    private var listener: SpaceOnClickListener? = null
    private var iconOnly = false
    private var centreIconColorFilter = true
    private var currentIndex = 0
    private var built = false

    var activeColor: Int = Color.parseColor("#2196F3")
    var inactiveColor: Int = Color.parseColor("#8A8A8A")
    var centreButtonColor: Int = Color.parseColor("#2196F3")

    /** The round button in the middle; null until the bar is built. */
    var centreButton: ImageButton? = null
        private set

    private fun dp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics).toInt()

    /** Restores the selected item from state saved by onSaveInstanceState; onReady runs once the bar is built. */
    @JvmOverloads
    fun initWithSaveInstanceState(savedInstanceState: Bundle?, onReady: (() -> Unit)? = null) {
        savedInstanceState?.let { currentIndex = it.getInt(CURRENT_ITEM_KEY, currentIndex) }
        if (onReady != null) {
            if (built) onReady() else readyCallbacks.add(onReady)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(CURRENT_ITEM_KEY, currentIndex)
    }

    fun addSpaceItem(item: SpaceItem) {
        items.add(item)
        // Items added after the bar got its size (the app adds them a moment after the screen opens) build it then.
        if (built) build() else if (width > 0) post(::buildWhenReady)
    }

    /** Shows the icons without their names (the fork's switch; true by default). */
    @JvmOverloads
    fun showIconOnly(iconOnly: Boolean = true) {
        this.iconOnly = iconOnly
        nameViews.forEach { it.visibility = if (iconOnly) View.GONE else View.VISIBLE }
    }

    fun setCentreButtonIconColorFilterEnabled(enabled: Boolean) {
        centreIconColorFilter = enabled
        applyCentreIconFilter()
    }

    fun setSpaceOnClickListener(listener: SpaceOnClickListener) {
        this.listener = listener
    }

    /** Selects the item at index as a tap on it would. */
    fun changeCurrentItem(index: Int) {
        require(index in items.indices) { "Index $index is out of the bar's ${items.size} items" }
        selectItem(index)
    }

    val currentItem: Int
        get() = currentIndex

    fun showBadgeAtIndex(itemIndex: Int, badgeText: Int, badgeColor: Int) {
        require(itemIndex in items.indices) { "Index $itemIndex is out of the bar's ${items.size} items" }
        badges[itemIndex] = BadgeItem(itemIndex, badgeText, badgeColor)
        bindBadge(itemIndex)
    }

    fun hideBadgeAtIndex(index: Int) {
        badges.remove(index)
        bindBadge(index)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val hSpec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) heightMeasureSpec
        else MeasureSpec.makeMeasureSpec(dp(BAR_HEIGHT_DP), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, hSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!built && w > 0) post(::buildWhenReady)
    }

    private fun buildWhenReady() {
        if (!built && items.size >= 2) build()
    }

    private fun build() {
        if (items.size < 2) throw IllegalStateException("The bar needs at least two items, it has ${items.size}")
        removeAllViews()
        itemViews.clear(); iconViews.clear(); nameViews.clear(); badgeViews.clear()
        if (background == null) setBackgroundColor(Color.WHITE)

        // The library's centre button is a FloatingActionButton that carries the icon the app
        // configures. This stub uses a plain ImageButton on a tinted oval with a fixed platform
        // icon, so no icon chosen by the app is shown.
        val centre = ImageButton(context).apply {
            id = View.generateViewId()
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.WHITE) }
            backgroundTintList = ColorStateList.valueOf(centreButtonColor)
            setImageResource(android.R.drawable.ic_menu_mylocation)
            setOnClickListener { v -> listener?.onCentreButtonClick(v) }
        }
        val size = dp(CENTRE_SIZE_DP)
        addView(centre, LayoutParams(size, size).apply { addRule(CENTER_IN_PARENT) })
        centreButton = centre
        applyCentreIconFilter()

        val half = (items.size + 1) / 2
        val left = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val right = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        addView(left, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { addRule(START_OF, centre.id) })
        addView(right, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { addRule(END_OF, centre.id) })
        items.forEachIndexed { index, item ->
            val cell = itemView(index, item)
            (if (index < half) left else right).addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        built = true
        if (currentIndex !in items.indices) currentIndex = 0
        paintSelection()
        badges.keys.forEach { bindBadge(it) }
        val callbacks = readyCallbacks.toList()
        readyCallbacks.clear()
        callbacks.forEach { it() }
    }

    private fun itemView(index: Int, item: SpaceItem): View {
        val cell = FrameLayout(context)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        val icon = ImageView(context).apply { if (item.itemIcon != 0) setImageResource(item.itemIcon) }
        val name = TextView(context).apply {
            text = item.itemName
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            gravity = Gravity.CENTER
            visibility = if (iconOnly || item.itemName.isEmpty()) View.GONE else View.VISIBLE
        }
        column.addView(icon, LinearLayout.LayoutParams(dp(24f), dp(24f)))
        column.addView(name)
        cell.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val badge = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            gravity = Gravity.CENTER
            minWidth = dp(16f)
            setPadding(dp(3f), 0, dp(3f), 0)
            visibility = View.GONE
        }
        cell.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16f),
            Gravity.CENTER).apply { leftMargin = dp(16f); bottomMargin = dp(16f) })
        cell.setOnClickListener { selectItem(index) }
        itemViews.add(cell); iconViews.add(icon); nameViews.add(name); badgeViews.add(badge)
        return cell
    }

    private fun selectItem(index: Int) {
        val item = items[index]
        if (index == currentIndex && built) {
            listener?.onItemReselected(index, item.itemName)
            return
        }
        currentIndex = index
        paintSelection()
        listener?.onItemClick(index, item.itemName)
    }

    private fun paintSelection() {
        iconViews.forEachIndexed { i, v -> v.setColorFilter(if (i == currentIndex) activeColor else inactiveColor) }
        nameViews.forEachIndexed { i, v -> v.setTextColor(if (i == currentIndex) activeColor else inactiveColor) }
    }

    private fun applyCentreIconFilter() {
        val button = centreButton ?: return
        if (centreIconColorFilter) button.setColorFilter(Color.WHITE) else button.clearColorFilter()
    }

    private fun bindBadge(index: Int) {
        val view = badgeViews.getOrNull(index) ?: return
        val badge = badges[index]
        if (badge == null) {
            view.visibility = View.GONE
            return
        }
        view.text = badge.badgeText
        view.background = GradientDrawable().apply {
            cornerRadius = dp(8f).toFloat()
            setColor(badge.badgeColor)
        }
        view.visibility = View.VISIBLE
    }

    private companion object {
        const val CURRENT_ITEM_KEY = "com.luseen.spacenavigation.currentItem"
        const val BAR_HEIGHT_DP = 56f
        const val CENTRE_SIZE_DP = 52f
    }
}
