/*
 * Shows an injected Instructions object in one of two ways: a single full-screen image taken from
 * urlChat, or a row of image thumbnails plus instruction text. Tapping a thumbnail switches to the
 * same full-screen image view, where the image can be pinch-zoomed and dragged. Images load
 * through Glide into an ImageTarget, which hides the matching progress view once the bitmap
 * arrives. Touch events reach the detectors only through handleTouch, which the host must call,
 * and only after onViewCreated has run initGestures. isLoadingEnabled also acts as a back step
 * from the full-screen image: it restores the thumbnail row and the instructions and returns true.
 */
package unnamed

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.woma.driver.R
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import com.woma.driver.R.id as ViewIds

class NoteFragment @Inject constructor() : BaseFragment<NotePresenter>() {

    @JvmField
    @Inject
    var instructions: Instructions? = null

    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null

    /**
     * Set when urlChat was opened directly; isLoadingEnabled then returns false, because there is
     * no list or text screen to return to.
     */
    private var urlShown = false
    /**
     * Source list for populateImages, cleared and refilled from instructions.images in
     * onViewCreated; the capacity of 3 only presizes the list and does not cap it.
     */
    private var imageUrls = ArrayList<String>(3)

    // for image manipulation
    private var scaleFactor = 1f

    /**
     * Must run before handleTouch has any effect: both detectors stay null until this method runs.
     */
    private fun initGestures() {
        scaleDetector = ScaleGestureDetector(activity, ScaleListener())
        gestureDetector = GestureDetector(
            activity,
            object : GestureDetector.SimpleOnGestureListener() {
                // Offset between the finger's raw position and the image translation at
                // touch-down, so the image keeps its place under the finger. Example: translationX
                // 50 and rawX 300 give startX 250; moving the finger to rawX 320 sets translationX
                // to 70.
                var startX = 0f
                var startY = 0f

                override fun onDown(e: MotionEvent): Boolean {
                    startX = e.rawX - requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationX
                    startY = e.rawY - requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationY
                    return true
                }

                // Uses the absolute position minus the start offset instead of summing
                // distanceX/distanceY, so rounding errors from repeated steps do not build up.
                override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    val x2 = e2.rawX - startX
                    val y2 = e2.rawY - startY
                    requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationX = x2
                    requireView().findViewById<ImageView>(ViewIds.imvImageDetail).translationY = y2
                    requireView().findViewById<ImageView>(ViewIds.imvImageDetail).invalidate()
                    return true
                }
            }
        )
    }

    /**
     * The urlShown check comes first, so a note opened straight to its image never falls through
     * to restoring the list.
     */
    override fun isLoadingEnabled(): Boolean {

        if (urlShown) {
            return false
        }

        // While the full-screen image is visible, this counts as handled: the thumbnail row and
        // the instructions come back, showInstructions hides the image, and true is returned.
        if (requireView().findViewById<ImageView>(ViewIds.imvImageDetail).isShown) {
            val layout = requireView().findViewById<LinearLayout>(ViewIds.llImages)
            layout.show()
            showInstructions()

            return true
        }

        return super.isLoadingEnabled()
    }

    /**
     * Any URL starting with "http", which includes "https", is used as is. Other URLs are prefixed
     * with the presenter's imageBaseUrl, so presenter must be set, or the !! throws.
     */
    private fun loadImage(url: String, imageView: ImageView, progressBar: View?) {
        var url = url

        // relative paths are resolved against the presenter's base URL
        if (!url.startsWith("http")) {
            url = presenter!!.imageBaseUrl() + url
        }

        // In the shown code the progress view is hidden only on success, through
        // ImageTarget.onResourceReady.
        Glide.with(context)
            .load(url)
            .asBitmap()
            .into(ImageTarget(imageView, progressBar))
    }

    @SuppressLint("InflateParams")
    private fun populateImages() {
        // Each URL gets one inflated item with weight 1.0, so the thumbnails share the row width
        // equally.
        if (imageUrls.isNotEmpty()) {
            val linearLayout = requireView().findViewById<LinearLayout>(ViewIds.llImages)
            linearLayout.show()

            // Clearing first keeps repeated calls from stacking duplicate thumbnails.
            requireView().findViewById<LinearLayout>(ViewIds.llImages).removeAllViews()

            for (url in imageUrls) {
                val layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                // The margin is in raw pixels, not dp, so its visual size changes with screen
                // density.
                layoutParams.marginEnd = 20

                // Inflated without a parent, which is why InflateParams is suppressed; this is
                // also why layout params are assigned by hand below.
                val viewItem = layoutInflater.inflate(R.layout.note_image_item, null, false)
                val imageView: ImageView = viewItem.findViewById(R.id.imvNote)
                val progressBar: View? = viewItem.findViewById(R.id.pbImage)
                viewItem.layoutParams = layoutParams

                loadImage(url, imageView, progressBar)
                requireView().findViewById<LinearLayout>(ViewIds.llImages).addView(viewItem)

                // Each click listener captures its own loop url, so it opens that thumbnail's
                // image.
                viewItem.onClick {
                    showImage(url)
                }
            }
        } else {
            val layout = requireView().findViewById<LinearLayout>(ViewIds.llImages)
            layout.hide()
        }
    }

    private fun showInstructions() {
        val layout = requireView().findViewById<NestedScrollView>(ViewIds.ns_instruction)
        layout.show()
        val imageView = requireView().findViewById<ImageView>(ViewIds.imvImageDetail)
        imageView.hide()
        val progressBar = requireView().findViewById<View>(ViewIds.pbImageDetail)
        progressBar.hide()

        val noteTitle = getString(R.string.items_to_get)

        setActivityTitle(noteTitle)
    }

    /**
     * Hides the text and the thumbnail row, shows the detail image with its progress view, and
     * blanks the title before loading, so the spinner is visible while Glide fetches.
     */
    private fun showImage(url: String) {
        val instructionLayout = requireView().findViewById<NestedScrollView>(ViewIds.ns_instruction)
        instructionLayout.hide()

        val imagesLayout = requireView().findViewById<LinearLayout>(ViewIds.llImages)
        imagesLayout.hide()

        val imageView = requireView().findViewById<ImageView>(ViewIds.imvImageDetail)
        imageView.show()

        val progressView = requireView().findViewById<View>(ViewIds.pbImageDetail)
        progressView.show()

        setActivityTitle("")

        loadImage(url, requireView().findViewById(ViewIds.imvImageDetail), requireView().findViewById(ViewIds.pbImageDetail))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // A non-empty urlChat wins: images and content are then ignored entirely.
        if (instructions != null) {
            if (!instructions?.urlChat.isNullOrEmpty()) {
                showImage(instructions?.urlChat!!)
                urlShown = true
            } else {
                if (!instructions?.images.isNullOrEmpty()) {
                    imageUrls.clear()
                    imageUrls.addAll(instructions!!.images!!)
                    populateImages()
                }

                if (!instructions?.content.isNullOrEmpty()) {
                    view.findViewById<TextView>(ViewIds.tvInstruction).text = instructions?.content
                }
            }

            // Runs only when instructions is non-null; otherwise the detectors stay null and
            // handleTouch does nothing.
            initGestures()
        }
    }

    /**
     * Every event goes to both detectors, so a pinch and a drag can be handled from the same
     * stream.
     */
    fun handleTouch(event: MotionEvent?) {
        if (event != null) {
            scaleDetector?.onTouchEvent(event)
            gestureDetector?.onTouchEvent(event)
        }
    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // The scale builds up across gestures and is clamped to 0.1–10. Example: 8 × 1.5 = 12,
            // which becomes 10.
            scaleFactor *= scaleGestureDetector.scaleFactor
            scaleFactor = max(0.1f, min(scaleFactor, 10f))
            // The safe calls make the scale step a no-op if the view has already been destroyed.
            view?.findViewById<ImageView>(ViewIds.imvImageDetail)?.scaleX = scaleFactor
            view?.findViewById<ImageView>(ViewIds.imvImageDetail)?.scaleY = scaleFactor
            return true
        }
    }

    /**
     * Puts the loaded bitmap into the given ImageView and hides the optional progress view.
     */
    private class ImageTarget(private val imageView: ImageView, private val progressView: View?) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            progressView?.hide()
        }
    }

    override val layoutResId: Int get() {
        return R.layout.note_frag
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
