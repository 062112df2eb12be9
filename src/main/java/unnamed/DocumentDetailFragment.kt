/*
 * Shows one injected document full-screen and picks a viewer from the file extension of its URL.
 * Images are loaded with Glide into an ImageView that can be pinch-zoomed and dragged, through
 * detectors fed by dispatchTouchEvent. PDF and office files go into a WebView through an online
 * viewer page, with the full address encoded as a parameter. loadDocument is triggered from
 * onCreateOptionsMenu right after the refresh item is captured, because each loader toggles that
 * item and prefixes the document URL with baseUrl set in onViewCreated. A 30-second timer started
 * on refresh and the WebView page callbacks both call gone() on the progress view.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.CountDownTimer
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.woma.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import com.woma.driver.R.id as ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.animation.GlideAnimation

class DocumentDetailFragment @Inject constructor() : BaseFragment<DocumentDetailPresenter>() {

    /**
     * Injected document. It is nullable here, but every loader dereferences it with !!, so it must
     * be set before the menu is created.
     */
    @JvmField
    @Inject
    var document: Document? = null

    /**
     * Only the latest timer from startLoadingTimer is kept, because the field is overwritten;
     * onDestroyView cancels it.
     */
    private var loadingTimer: CountDownTimer? = null

    /**
     * Captured in onCreateOptionsMenu and null before that, which the loaders' ?. calls tolerate.
     */
    private var refreshMenuItem: MenuItem? = null

    /**
     * Both detectors stay null until loadImage calls initGestureDetectors, so dispatchTouchEvent
     * ignores touches for PDF and office documents.
     */
    private var scaleDetector: ScaleGestureDetector? = null

    private var gestureDetector: GestureDetector? = null

    /**
     * These lists are compared with the lowercased extension in loadDocument, so entries must be
     * lowercase to match.
     */
    private val imageExtensions = arrayOf(
            "jpg",
            "jpeg",
            "png"
    )

    private val pdfExtensions = arrayOf(
            "pdf"
    )

    private val officeExtensions = arrayOf(
            "xls",
            "xlsx",
            "doc",
            "docx"
    )

    /**
     * Both viewer pages take the document address as an already-encoded value appended directly
     * after the final equals sign.
     */
    private val googleViewerUrl = "https://docs.google.com/gview?embedded=true&url="

    private val officeViewerUrl = "https://view.officeapps.live.com/op/view.aspx?src="

    /**
     * Prefix for every document URL; when the presenter has none it stays empty and documentUrl is
     * used as-is.
     */
    private var baseUrl = ""

    /**
     * Running zoom level kept across pinch gestures; ScaleListener multiplies into it and clamps
     * it to 0.1..10.
     */
    private var scaleFactor: Float = 1f

    override val layoutResId: Int get() = R.layout.document_detail_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        document?.let {
            // getBaseUrl is read only when a document is present; with none, baseUrl stays empty
            // and the title is not set.
            baseUrl = presenter!!.getBaseUrl() ?: ""
            setActivityTitle(it.documentName)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_refresh, menu)
        refreshMenuItem = menu.findItem(R.id.actionRefresh)
        // Runs here so that refreshMenuItem is already assigned when the loader sets its
        // visibility; if the menu is created again, the document loads again.
        loadDocument()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.actionRefresh -> {
                    // Shows progress through visibility(), starts the 30-second fallback timer and
                    // reloads the current page; the image path keeps this item invisible.
                    view?.findViewById<View>(ViewIds.prgImage)?.visibility()
                    startLoadingTimer()
                    view?.findViewById<WebView>(ViewIds.wvDocuments)?.reload()
                    true
                }

                else -> super.onOptionsItemSelected(item)
            }

    override fun onDestroyView() {
        // Cancelled so that onFinish does not fire after the view is gone; its view? lookup would
        // otherwise find nothing.
        loadingTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Public entry for touch events, which a caller must forward because the fragment attaches
     * these detectors to no view itself. Both detectors see every event, so a pinch can also move
     * the image.
     */
    fun dispatchTouchEvent(event: MotionEvent?) {
        event?.let {
            scaleDetector?.onTouchEvent(it)
            gestureDetector?.onTouchEvent(it)
        }
    }

    private fun loadDocument() {
        // Example: a documentUrl ending in "scan.JPG" gives "JPG", which is lowercased to "jpg"
        // and runs loadImage. An unknown or empty extension falls through to the alert, whose
        // callback finishes the activity.
        val extension = MimeTypeMap.getFileExtensionFromUrl(document!!.documentUrl)
                .lowercase(Locale.US)

        if (imageExtensions.contains(extension)) {
            loadImage()
        } else if (pdfExtensions.contains(extension)) {
            loadPdfViewer()
        } else if (officeExtensions.contains(extension)) {
            loadOfficeViewer()
        } else {
            activity?.showAlert(R.string.document_no_support) {
                activity?.finish()
            }
        }
    }

    private fun startLoadingTimer() {
        // 30,000 ms in total with 1,000 ms ticks that are ignored; only onFinish acts, calling
        // gone() on the progress view if the view still exists.
        loadingTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Do nothing
            }

            override fun onFinish() {
                view?.findViewById<View>(ViewIds.prgImage)?.gone()
            }
        }.start()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadPdfViewer() {
        refreshMenuItem?.isVisible = true
        requireView().findViewById<ImageView>(ViewIds.imvDocument).gone()
        requireView().findViewById<View>(ViewIds.prgImage).visibility()
        requireView().findViewById<WebView>(ViewIds.wvDocuments).visibility()
        requireView().findViewById<WebView>(ViewIds.wvDocuments).settings.javaScriptEnabled = true
        // The full address is encoded and appended to the viewer URL as its query value.
        val url = baseUrl + document!!.documentUrl
        // Example of Uri.encode: "a:b/c d.pdf" becomes "a%3Ab%2Fc%20d.pdf", so separators in the
        // document address are not read as parts of the viewer URL.
        requireView().findViewById<WebView>(ViewIds.wvDocuments).loadUrl(googleViewerUrl + Uri.encode(url))
        // Both the page-finished and SSL-error callbacks call gone() on the progress view; the SSL
        // callback otherwise leaves handling to the superclass.
        requireView().findViewById<WebView>(ViewIds.wvDocuments).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@DocumentDetailFragment.view?.findViewById<View>(ViewIds.prgImage)?.gone()
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                this@DocumentDetailFragment.view?.findViewById<View>(ViewIds.prgImage)?.gone()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadOfficeViewer() {
        // Same flow as loadPdfViewer but with the office viewer page; here the first lookups use
        // ?. while the later ones use requireView.
        refreshMenuItem?.isVisible = true
        view?.findViewById<View>(ViewIds.prgImage)?.visibility()
        view?.findViewById<WebView>(ViewIds.wvDocuments)?.visibility()
        view?.findViewById<ImageView>(ViewIds.imvDocument)?.gone()
        requireView().findViewById<WebView>(ViewIds.wvDocuments).settings.javaScriptEnabled = true
        val url = baseUrl + document!!.documentUrl
        requireView().findViewById<WebView>(ViewIds.wvDocuments).loadUrl(officeViewerUrl + Uri.encode(url))
        requireView().findViewById<WebView>(ViewIds.wvDocuments).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@DocumentDetailFragment.view?.findViewById<View>(ViewIds.prgImage)?.gone()
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                this@DocumentDetailFragment.view?.findViewById<View>(ViewIds.prgImage)?.gone()
            }
        }
    }

    private fun loadImage() {
        // Refresh is hidden for images, since its handler only reloads the WebView.
        refreshMenuItem?.isVisible = false
        requireView().findViewById<ImageView>(ViewIds.imvDocument).visibility()
        requireView().findViewById<WebView>(ViewIds.wvDocuments).gone()
        val url = baseUrl + document!!.documentUrl
        // Glide fetches baseUrl plus documentUrl as a bitmap; onResourceReady calls gone() on the
        // progress view and sets the bitmap on imvDocument.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, transition: GlideAnimation<in Bitmap?>?) {
                        this@DocumentDetailFragment.view?.findViewById<View>(ViewIds.prgImage)?.gone()
                        requireView().findViewById<ImageView>(ViewIds.imvDocument).setImageBitmap(bitmap)
                    }
                })

        // The detectors are created at once rather than after the bitmap arrives, so gestures act
        // on the view even before the image shows.
        initGestureDetectors()
    }

    private fun initGestureDetectors() {
        scaleDetector = ScaleGestureDetector(activity, ScaleListener())
        gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            private var startX = 0F
            private var startY = 0F
            override fun onScroll(firstEvent: MotionEvent, secondEvent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val newX = secondEvent.rawX - startX
                val newY = secondEvent.rawY - startY
                requireView().findViewById<ImageView>(ViewIds.imvDocument).translationX = newX
                requireView().findViewById<ImageView>(ViewIds.imvDocument).translationY = newY
                requireView().findViewById<ImageView>(ViewIds.imvDocument).invalidate()
                return true
            }

            override fun onDown(event: MotionEvent): Boolean {
                // Example: with translationX at 50 and the finger at rawX 300, startX becomes 250;
                // an onScroll at rawX 340 then sets translationX to 90, so the image keeps its
                // earlier offset and follows the finger.
                startX = event.rawX - requireView().findViewById<ImageView>(ViewIds.imvDocument).translationX
                startY = event.rawY - requireView().findViewById<ImageView>(ViewIds.imvDocument).translationY
                return true
            }
        })
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            scaleFactor *= scaleGestureDetector.scaleFactor
            // Example: a scaleFactor of 8 times a gesture factor of 1.5 gives 12, which is clamped
            // to 10; a result of 0.05 would rise to 0.1.
            scaleFactor = max(0.1f, min(scaleFactor, 10.0f))
            view?.findViewById<ImageView>(ViewIds.imvDocument)?.scaleX = scaleFactor
            view?.findViewById<ImageView>(ViewIds.imvDocument)?.scaleY = scaleFactor
            return true
        }
    }
}
