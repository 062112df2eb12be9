/*
 * Shows a full-screen, non-cancelable banner whose image Glide loads from a URL, with indicator
 * dots and next/back controls. The host drives it by calling loadBanner, which rebuilds the
 * indicators, stores the banner and loads a GIF or bitmap. When loading ends, updateButtons runs,
 * and hideProgress later restores the controls. User input reaches the host only through callBack:
 * 0 for a tap or cancel, 1 for next or a left swipe, -1 for back or a right swipe, and -2 when the
 * dialog shows. A tap also records a display time and runs the banner's action.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.woma.driver.R

class BannerDialog(val callBack: (Int) -> Boolean) : DialogFragment() {

    private var rootView: View? = null
    private var bannerImage: ImageView? = null
    private var cancelButton: ImageButton? = null
    private var nextButton: View? = null
    private var backButton: View? = null
    private var tabsLayout: LinearLayout? = null
    private var progressView: View? = null
    /**
     * Set only by loadBanner and read by performAction and reportApply; while null, a tap still
     * fires callBack(0) but records nothing and starts nothing.
     */
    private var banner: Banner? = null

    private var viewCache: HashMap<*, *>? = null

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated without a parent, so the root's own layout params are dropped; onStart sizes
        // the window to full screen instead.
        rootView = layoutInflater.inflate(R.layout.banner_dialog, null, false)
        // Back presses and outside touches cannot close the dialog, so the cancel button is the
        // only dismissal path here.
        isCancelable = false

        progressView = rootView?.findViewById(R.id.prgNext)
        bannerImage = rootView?.findViewById(R.id.imv_banner)
        tabsLayout = rootView?.findViewById(R.id.llTabs)
        cancelButton = rootView?.findViewById(R.id.btnCancel)
        // A tap records the time first, then notifies the host, then starts the banner's action,
        // so the host sees code 0 before any activity is launched.
        bannerImage?.setOnTouchListener(object : BannerTouchListener(context) {
            override fun onTap() {
                reportApply()
                callBack(0)
                performAction()
            }

            override fun onSwipeLeft() {
                callBack(1)
            }

            override fun onSwipeRight() {
                callBack(-1)
            }
        })
        if (cancelButton != null) {
            // Sends the same code 0 as a tap, so the host cannot tell cancel from tap by the code;
            // only cancel dismisses the dialog itself.
            cancelButton?.setClickListener {
                val currentDialog = dialog
                if (currentDialog != null) {
                    currentDialog.dismiss()
                }

                reportApply()
                callBack(0)
            }
        }
        nextButton = rootView?.findViewById(R.id.btnNext)
        nextButton?.setClickListener { callBack(1) }
        backButton = rootView?.findViewById(R.id.btnBack)
        backButton?.setClickListener { callBack(-1) }

        if (dialog != null) {
            // Code -2 reaches the host each time the dialog window is shown.
            dialog!!.setOnShowListener { callBack(-2) }
        }
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.AppTheme_FullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Forces the window to fill the screen, since the inflated root carries no layout
            // params of its own.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog!!.window!!.setWindowAnimations(R.style.Slide)
        }
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Any throwable is swallowed, including a failed activity start or the MainActivity cast, so a
     * failed action just leaves the dialog as it is.
     */
    private fun performAction() {
        try {
            if (banner == null) return

            val action: String? = banner!!.actionContent

            // Inbox links have the form <scheme>://inbox/<messageId>
            if (action != null && !action.isEmpty() && action.contains("://inbox/")) {
                val scheme = action.substringBefore("://")
                if ("woma_d".replace("_", "").equals(scheme, false)) {
                    val messageId = action.substring(action.lastIndexOf("/") + 1, action.length)
                    context?.startActivity(NotificationDetailActivity.createInboxIntent(context!!, messageId))
                }
                // An inbox link never falls through to the action type handling, even when its
                // scheme does not match.
                return
            }

            // Without an action type, nothing is started.
            val type = banner!!.action1 ?: return
            when (type) {
                Banner.ActionType.PHONE -> {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$action"))
                    context?.startActivity(intent)
                }

                Banner.ActionType.WEB_SITE -> {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(action.toString())
                    )
                    context?.startActivity(intent)
                }

                Banner.ActionType.MAIL_TO -> {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf(action)
                    )
                    // Wrapped in a chooser so the user picks the mail app.
                    context?.startActivity(Intent.createChooser(intent, "Send email"))
                }

                // Works only when the hosting activity is a MainActivity; otherwise the cast
                // throws and the catch below absorbs it.
                Banner.ActionType.REFERRAL -> (context as MainActivity).openReferral()

                else -> {
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Saves the current time under the banner's apply type; any other type, or no banner, saves
     * nothing.
     */
    private fun reportApply() {
        if (banner != null) {
            when (banner?.apply) {
                Banner.BannerType.HOME -> AppActivity2.saveHomeBannerTime(
                    System.currentTimeMillis()
                )
                Banner.BannerType.OTHER -> AppActivity2.saveOtherBannerTime(
                    System.currentTimeMillis()
                )
                else -> {
                }
            }
        }
    }

    /**
     * Runs when a load succeeds or fails; duration is used as the number of indicator dots. With
     * duration 3, the progress view is shown and next/back are hidden until hideProgress runs;
     * with 1 or less, it stops after the progress view.
     */
    fun updateButtons(duration: Int) {
        progressView?.let { show(it) }
        if (duration <= 1) return
        nextButton?.let { hide(it) }
        backButton?.let { hide(it) }
    }

    @SuppressLint("InflateParams")
    fun setIndicators(duration: Int, selected: Int) {
        if (duration > 1) {
            tabsLayout?.let { makeVisible(it) }
            backButton?.let { makeVisible(it) }
            nextButton?.let { makeVisible(it) }
        } else {
            tabsLayout?.let { hide(it) }
            backButton?.let { hide(it) }
            nextButton?.let { hide(it) }
        }

        // Clearing first keeps repeated calls from piling up dots.
        if (tabsLayout != null) tabsLayout!!.removeAllViews()

        for (i in 0 until duration) {
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The margin is in raw pixels, not density-independent units.
            lp.marginEnd = 50
            val iv = layoutInflater.inflate(R.layout.indicator_select_view, null, false)
            iv.layoutParams = lp
            if (tabsLayout != null) tabsLayout!!.addView(iv)
        }

        if (tabsLayout == null) return

        val iv = tabsLayout!!.getChildAt(selected) as? ImageView
        iv?.setImageResource(R.drawable.circle_white)
    }

    fun loadBanner(url: String, banner: Banner, duration: Int, selected: Int) {
        // Returns before storing the banner if the fragment has no context, so an earlier banner
        // stays active.
        val ctx = context ?: return
        setIndicators(duration, selected)
        if (duration == 1) {
            // Re-shows back and next, which setIndicators has just hidden for a single page.
            backButton?.let { show(it) }
            nextButton?.let { show(it) }
        }
        this.banner = banner

        // The match is case-sensitive on the raw URL: "a.gif" takes the GIF path, while "a.GIF" or
        // "a.gif?v=1" is loaded as a bitmap.
        if (url.endsWith("gif")) {
            bannerImage?.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            Glide.with(ctx).load(url).asGif().into(object : SimpleTarget<GifDrawable>() {
                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    super.onLoadFailed(e, errorDrawable)
                    updateButtons(duration)
                }

                override fun onResourceReady(resource: GifDrawable?, glideAnimation: GlideAnimation<in GifDrawable>?) {
                    // A null resource skips updateButtons, so the controls stay as setIndicators
                    // left them.
                    if (resource != null) {
                        bannerImage?.setImageDrawable(resource)
                        // A very large loop count keeps the animation repeating for as long as it
                        // is shown.
                        resource.setLoopCount(Int.MAX_VALUE)
                        resource.start()
                        updateButtons(duration)
                    }
                }
            })
        } else {
            bannerImage?.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            Glide.with(ctx).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    super.onLoadFailed(e, errorDrawable)
                    updateButtons(duration)
                }

                override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    if (bitmap != null) {
                        bannerImage?.setImageBitmap(bitmap)
                        updateButtons(duration)
                    }
                }
            })
        }
    }

    /**
     * Undoes updateButtons by hiding the progress view and bringing back next and back.
     */
    fun hideProgress() {
        progressView?.let { hide(it) }
        nextButton?.let { makeVisible(it) }
        backButton?.let { makeVisible(it) }
    }

    /**
     * Routes clicks through the addOnClick extension.
     */
    private fun View.setClickListener(listener: (View) -> Unit) = addOnClick(listener)

    private fun show(view: View) = view.visibility()

    private fun makeVisible(view: View) = view.visibility()

    private fun hide(view: View) = view.gone()

    /**
     * Turns raw touches on a view into tap and swipe callbacks via a GestureDetector. Subclasses
     * must supply tap, left and right; the up and down handlers are empty and cannot be
     * overridden, since they are not open.
     */
    abstract class BannerTouchListener(context: Context?) : View.OnTouchListener {
        protected val gestureDetector: GestureDetector

        private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Distance is in pixels and velocity in pixels per second; both must be exceeded along
             * the dominant axis.
             */
            private val SWIPE_THRESHOLD: Int = 100
            private val SWIPE_VELOCITY_THRESHOLD: Int = 100

            /**
             * Returning true claims the down event, so the view keeps getting the rest of the
             * gesture and later fling or tap events can be detected.
             */
            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                var result = false
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    // Only the larger axis counts. With diffX -150, diffY 40 and velocityX -800,
                    // it picks horizontal and calls onSwipeLeft; with diffX 80, nothing fires and
                    // false is returned.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                            result = true
                        }
                    } else {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) onSwipeDown()
                            else onSwipeUp()
                            result = true
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                return result
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                // Fires on every single tap-up, without waiting to rule out a double tap.
                onTap()
                return super.onSingleTapUp(e)
            }
        }

        abstract fun onTap()

        abstract fun onSwipeLeft()

        abstract fun onSwipeRight()

        fun onSwipeDown() {}

        fun onSwipeUp() {}

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return gestureDetector.onTouchEvent(event)
        }

        init {
            gestureDetector = GestureDetector(context, GestureListener())
        }
    }
}
