/*
 * Shows a full-width list of message templates in a popup at the bottom of the anchor's window,
 * sized to match the soft keyboard. registerLayoutListener watches the anchor's layouts and works
 * out whether the keyboard is open from how much of the screen the visible frame leaves uncovered.
 * When it is open, the listener resizes the popup to the keyboard height and tells callback. show
 * displays the popup at once only while the keyboard is known to be visible. Otherwise it sets
 * pendingShow, and the next layout that finds the keyboard open shows the popup. Tapping a row
 * hands that row's string to onTemplateSelected.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import androidx.viewpager.widget.ViewPager
import com.woma.driver.R

class MessageTemplatePopup(private val anchorView: View, private val messageTemplates: ArrayList<String>, private val onTemplateSelected: (String) -> Unit) :
    PopupWindow(ContextThemeWrapper(anchorView.context, R.style.PopupMenuOverlapAnchor)), ViewPager.OnPageChangeListener {
    private val context: Context
    private var keyboardHeight = 0
    private var keyboardVisible: Boolean = false
    /**
     * Set by show while the keyboard is hidden, and cleared by the layout listener right after it
     * shows the popup.
     */
    private var pendingShow: Boolean? = false
    var callback: MessageTemplateListener? = null

    init {
        context = anchorView.context
        contentView = createContentView()
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // This starting height comes from a dimension resource and is replaced by the measured
        // keyboard height on the first layout that sees the keyboard open.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(R.dimen.keyboard_height).toInt())
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    @SuppressLint("InflateParams")
    fun createContentView(): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.messages_temp_view, null, false)

        val lvMesssages = view.findViewById<ListView>(R.id.lvMessagesTemplate)

        val adapter = ArrayAdapter<String>(context, R.layout.message_temp_item, messageTemplates)
        lvMesssages.adapter = adapter
        // position indexes messageTemplates directly, since the adapter displays that same list in
        // the same order.
        lvMesssages.setOnItemClickListener { parent, view, position, id ->
            onTemplateSelected.invoke(messageTemplates[position])
        }
        return view
    }

    fun getScreenHeight(): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager?.defaultDisplay?.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun isKeyboardVisible(): Boolean {
        return keyboardVisible
    }

    fun setKeyboardVisible(visible: Boolean) {
        keyboardVisible = visible
    }

    fun setSize(width: Int, height: Int) {
        setWidth(width)
        setHeight(height)
    }

    fun registerLayoutListener() {
        anchorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val size = Point()
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getSize(size)
                val r = Rect()
                anchorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = getScreenHeight()
                // This is the screen height minus the visible frame's height. For example, a
                // 1920-pixel screen with a visible frame from 0 to 1100 gives 820, which passes
                // the 100-pixel threshold and counts as an open keyboard.
                val keypadHeight = screenHeight - (r.bottom - r.top)

                if (keypadHeight > 100) {
                    // keyboard is opened
                    keyboardHeight = size.y - r.bottom
                    setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight)
                    // onKeyboardShown fires only on the change from hidden to visible, while
                    // onKeyboardHidden fires on every layout that finds the keyboard closed.
                    if (!isKeyboardVisible())
                        callback?.onKeyboardShown(keyboardHeight)
                    setKeyboardVisible(true)
                    // A show requested while the keyboard was hidden happens here, after the popup
                    // has taken the keyboard's height.
                    if (pendingShow!!) {
                        showAtAnchor()
                        pendingShow = false
                    }
                } else {
                    // keyboard is closed
                    setKeyboardVisible(false)
                    callback?.onKeyboardHidden()
                }
            }
        })
    }

    fun showAtAnchor() {
        // Bottom gravity with zero offsets pins the popup to the bottom of the anchor's window,
        // over the area the keyboard occupies.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
    }

    fun show() {
        if (keyboardVisible) {
            showAtAnchor()
        } else {
            pendingShow = true
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    interface MessageTemplateListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden()
    }
}
