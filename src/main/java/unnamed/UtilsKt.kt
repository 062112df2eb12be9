/*
 * Gathers the Android UI helpers the screens share. The helpers build navigation-app intents, each
 * returned with a flag saying whether it resolves, and inflate dialog and toast layouts whose
 * buttons call hideProgress before any caller callback. Others throttle clicks, toggle visibility,
 * draw detached layouts into bitmaps for markers and exports, and run fetches in coroutines. The
 * only state kept is each click listener's own last-click time. The top-level aliases at the end
 * only forward to these helpers, and @file:JvmName fixes the facade class name Java code calls
 * them through.
 */
@file:JvmName("UtilsKt")

package unnamed

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.transition.Slide
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.woma.driver.R
import com.woma.driver.R.id as ViewIds
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Routes from the current location to geo with the HERE directions action. The Pair's first value
 * is true only when some installed activity resolves the intent, and the second is the intent
 * itself. Callers must check the first value before startActivity, which throws
 * ActivityNotFoundException when nothing handles the intent.
 */
fun Context.openHereMap(geo: String): Pair<Boolean, Intent> {
    return with(Intent(
        "com.here.maps.DIRECTIONS",
        "here.directions://v1.0/mylocation/$geo?ref=<Referrer>&m=d".toUri()
    		)) {
        // Inside with, this is the Intent, so resolveActivity is the Intent's method, while
        // packageManager comes from the Context receiver.
        Pair(resolveActivity(packageManager) != null, this)
    }
}

/**
 * The mode check ignores case, so "Cycling" or "CYCLING" selects bike, while null or any other
 * mode such as "walking" falls back to drive.
 */
fun Context.openTencent(geo: String, mode: String?): Pair<Boolean, Intent> {
    val vehicle = if ("cycling".equals(mode, ignoreCase = true)) "bike" else "drive"

    return with(
        Intent(
            Intent.ACTION_VIEW,
            "qqmap://map/routeplan?type=$vehicle&fromcoord=CurrentLocation&tocoord=$geo&referer=YOUR_TENCENT_MAP_KEY".toUri()
    	)
    ) {
        Pair(resolveActivity(packageManager) != null, this)
    }
}

/**
 * geo goes in as the ll parameter and navigate=yes is always sent. No travel mode is passed,
 * unlike the Google Maps and Tencent variants.
 */
fun Context.openWaze(geo: String): Pair<Boolean, Intent> {
    val uri = "waze://?ll=$geo&navigate=yes".toUri()
    return with(Intent(Intent.ACTION_VIEW, uri)) {
        Pair(resolveActivity(packageManager) != null, this)
    }
}

/**
 * Animates the view's rotation property from its value at call time to toRotate, using
 * ObjectAnimator's default duration. For example, at 0 degrees rotation(180f) turns the view half
 * a turn, and calling it again with 180f animates from 180 to 180, so nothing visibly moves.
 */
fun View.rotation(
    toRotate: Float
) {
    ObjectAnimator.ofFloat(
        this,
        "rotation",
        rotation,
        toRotate
    )
        .start()
}

/**
 * Gives each direct child of the TabLayout the same start and end padding and zero top and bottom
 * padding. Relative padding means start and end swap sides under right-to-left layouts.
 */
fun TabLayout.setCenterContent(padding: Int) {
    (0 until childCount).forEach {
        ViewCompat.setPaddingRelative(getChildAt(it), padding, 0, padding, 0)
    }
}

/**
 * Shows a one-button dialog for a string resource. setCancelable(false) keeps back presses and
 * outside taps from dismissing it, so the OK button, which runs hideProgress, is the only control
 * wired here.
 */
fun FragmentActivity.showMessage(message: Int) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_inform, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnOK)
    messageView.setText(message)
    // showDialog(it) takes the builder here, so it resolves to a different overload than the
    // FragmentActivity.showDialog(Int, Int, Int, ...) declared later in this file.
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        btnYes.addOnClick { hideProgress() }
        showDialog(it)
    }
}

/**
 * Like the plain resource overload, but OK runs hideProgress first and then listener. A listener
 * that opens another dialog therefore runs after the progress call.
 */
fun FragmentActivity.showMessage(message: Int, listener: () -> Unit) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_inform, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnOK)
    messageView.setText(message)
    btnYes.addOnClick {
        hideProgress()
        listener()
    }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)

        showDialog(it)
    }
}

/**
 * The string is set as plain text, so any HTML tags appear literally.
 */
fun FragmentActivity.showMessage(message: String) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_inform, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnOK)
    messageView.setText(message)
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        btnYes.addOnClick { hideProgress() }
        showDialog(it)
    }
}

/**
 * Only this overload fills tvTitle and makes it visible. The other informational dialogs leave the
 * title view as the layout declares it.
 */
fun FragmentActivity.showMessage(title: String, message: String) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_inform, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnOK)
    val tvTitle = templateView.findViewById<TextView>(R.id.tvTitle)
    messageView.setText(message)
    tvTitle.setText(title)
    // visibility() is this file's extension that sets VISIBLE, not the View.visibility property.
    tvTitle.visibility()
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        btnYes.addOnClick { hideProgress() }
        showDialog(it)
    }
}

fun FragmentActivity.showMessage(message: String, listener: () -> Unit) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_inform, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnOK)
    messageView.setText(message)
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        btnYes.addOnClick {
            hideProgress()
            listener()
        }
        showDialog(it)
    }
}

/**
 * The title resource becomes the dialog body, while messageNo and messageYes relabel the two
 * buttons. Both buttons run hideProgress, but only Yes runs listener.
 */
fun FragmentActivity.showMessageConfirm(title: Int, messageNo: Int, messageYes: Int, listener: () -> Unit) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.setText(title)
    btnYes.setText(messageYes)
    btnYes.addOnClick {
        hideProgress()
        listener()
    }
    btnNo.setText(messageNo)
    btnNo.addOnClick { hideProgress() }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)

        showDialog(it)
    }
}

/**
 * The parameter order is listenerBottom before listenerTop. Yes runs listenerTop and No runs
 * listenerBottom, and showDialog near the end of this file swaps its arguments to match that
 * order.
 */
fun FragmentActivity.showMessageConfirm(
    title: Int,
    messageNo: Int,
    messageYes: Int,
    listenerBottom: () -> Unit,
    listenerTop: () -> Unit
) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.setText(title)
    btnYes.setText(messageYes)
    btnYes.addOnClick {
        hideProgress()
        listenerTop()
    }
    btnNo.setText(messageNo)
    btnNo.addOnClick {
        hideProgress()
        listenerBottom()
    }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)

        showDialog(it)
    }
}

/**
 * Keeps the layout's default button labels. Only Yes calls listener.
 */
fun FragmentActivity.showMessageConfirm(title: Int, listener: () -> Unit) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.setText(title)
    btnYes.addOnClick {
        hideProgress()
        listener()
    }
    btnNo.addOnClick { hideProgress() }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        showDialog(it)
    }
}

/**
 * Here listenerTop comes before listenerBottom, the reverse of the five-argument overloads, so
 * callers passing lambdas by position must mind which overload they hit.
 */
fun FragmentActivity.showMessageConfirm(
    message: Int,
    listenerTop: () -> Unit,
    listenerBottom: () -> Unit
) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.setText(message)
    btnYes.addOnClick {
        hideProgress()
        listenerTop()
    }
    btnNo.addOnClick {
        hideProgress()
        listenerBottom()
    }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)

        showDialog(it)
    }
}

/**
 * The string body is set as plain text, while both button labels come from resources.
 */
fun FragmentActivity.showMessageConfirm(message: String, messageNo: Int, messageYes: Int, listener: () -> Unit) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.text = message
    btnYes.setText(messageYes)
    btnYes.addOnClick {
        hideProgress()
        listener()
    }
    btnNo.setText(messageNo)
    btnNo.addOnClick { hideProgress() }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        showDialog(it)
    }
}

/**
 * String-body form of the five-argument confirm dialog. listenerBottom goes to No and listenerTop
 * goes to Yes.
 */
fun FragmentActivity.showMessageConfirm(
    message: String, messageNo: Int, messageYes: Int, listenerBottom: () -> Unit,
    listenerTop: () -> Unit
) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.text = message
    btnYes.setText(messageYes)
    btnYes.addOnClick {
        hideProgress()
        listenerTop()
    }
    btnNo.setText(messageNo)
    btnNo.addOnClick {
        hideProgress()
        listenerBottom()
    }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)

        showDialog(it)
    }
}

/**
 * The only confirm overload that parses its message as compact HTML. For example, "Delete
 * <b>trip</b>?" shows a bold word here but the raw tags in the String overload that takes two
 * listeners.
 */
fun FragmentActivity.showMessageConfirm(message: String, listener: () -> Unit) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
    btnYes.addOnClick {
        hideProgress()
        listener()
    }
    btnNo.addOnClick { hideProgress() }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        showDialog(it)
    }
}

/**
 * Plain-text body. Yes runs listenerTop and No runs listenerBottom, each after hideProgress.
 */
fun FragmentActivity.showMessageConfirm(
    message: String,
    listenerTop: () -> Unit,
    listenerBottom: () -> Unit
) {
    val templateView =
        layoutInflater.inflate(R.layout.dialog_confirm, null)
    val messageView = templateView.findViewById<TextView>(R.id.tv_content_mess)
    val btnYes = templateView.findViewById<Button>(R.id.btnYes)
    val btnNo = templateView.findViewById<Button>(R.id.btnNo)
    messageView.text = message
    btnYes.addOnClick {
        hideProgress()
        listenerTop()
    }
    btnNo.addOnClick {
        hideProgress()
        listenerBottom()
    }
    getBuilder(this).let {
        it.setView(templateView)
        it.setCancelable(false)
        showDialog(it)
    }
}

/**
 * The one-argument call resolves to a separate showProgress function that takes the activity, so
 * this extension does not call itself.
 */
fun FragmentActivity.showProgress() {
    showProgress(this)
}

/**
 * Shows the custom notification layout as a toast 40 px below the top, long or short as asked.
 * Nothing happens once the activity is finishing, and runCatching swallows any inflation or
 * display error, so the caller gets no sign of failure. The close button cancels the toast early.
 */
fun FragmentActivity.showToast(
    message: Int,
    isLongMessage: Boolean
) {
    if (!isFinishing) {
        runCatching {
            val toast = Toast(this)
            val templateView =
                layoutInflater.inflate(R.layout.transient_notification, null, false)
            val btnClose = templateView.findViewById<ImageButton>(R.id.btn_close)
            btnClose.addOnClick {
                toast.cancel()
            }
            // On Android 11 and later, a toast with a custom view is not shown while the app is in
            // the background.
            toast.view = templateView
            toast.setGravity(Gravity.TOP, 0, 40)
            toast.duration = if (isLongMessage) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            // Writes into android.R.id.message, the text view inside the inflated layout.
            templateView.findViewById<TextView>(android.R.id.message).setText(message)
            // From API 30 the platform refuses text on a custom-view toast; the view above shows it.
            runCatching { toast.setText(message) }
            hideProgress()
            toast.show()
        }
    }
}

/**
 * String form of the same toast. The text is shown as is, with no HTML parsing.
 */
fun FragmentActivity.showToast(
    message: String,
    isLongMessage: Boolean
) {
    if (!isFinishing) {
        runCatching {
            val toast = Toast(this)
            val templateView =
                layoutInflater.inflate(R.layout.transient_notification, null, false)
            val btnClose = templateView.findViewById<ImageButton>(R.id.btn_close)
            btnClose.addOnClick {
                toast.cancel()
            }
            toast.view = templateView
            toast.setGravity(Gravity.TOP, 0, 40)
            toast.duration = if (isLongMessage) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            templateView.findViewById<TextView>(android.R.id.message).setText(message)
            runCatching { toast.setText(message) }
            hideProgress()
            toast.show()
        }
    }
}

/**
 * Same flow as showToast, but it inflates transient_notification_p, so only the layout differs.
 */
fun FragmentActivity.showToastP(
    message: Int,
    isLongMessage: Boolean
) {
    if (!isFinishing) {
        runCatching {
            val toast = Toast(this)
            val templateView =
                layoutInflater.inflate(R.layout.transient_notification_p, null, false)
            val btnClose = templateView.findViewById<ImageButton>(R.id.btn_close)
            btnClose.addOnClick {
                toast.cancel()
            }
            toast.view = templateView
            toast.setGravity(Gravity.TOP, 0, 40)
            toast.duration = if (isLongMessage) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            templateView.findViewById<TextView>(android.R.id.message).setText(message)
            runCatching { toast.setText(message) }
            hideProgress()
            toast.show()
        }
    }
}

/**
 * Parses the message as compact HTML and sets the same Spanned on both the view and the toast, so
 * tags render. The String showToast shows tags literally.
 */
fun FragmentActivity.showToastP(
    message: String,
    isLongMessage: Boolean
) {
    if (!isFinishing) {
        runCatching {
            val toast = Toast(this)
            val templateView =
                layoutInflater.inflate(R.layout.transient_notification_p, null, false)
            val btnClose = templateView.findViewById<ImageButton>(R.id.btn_close)
            btnClose.addOnClick {
                toast.cancel()
            }
            toast.view = templateView
            toast.setGravity(Gravity.TOP, 0, 40)
            toast.duration = if (isLongMessage) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            val text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
            templateView.findViewById<TextView>(android.R.id.message).text = text
            runCatching { toast.setText(text) }
            hideProgress()
            toast.show()
        }
    }
}

/**
 * beginDelayedTransition records the group's current state and animates the difference at the next
 * layout pass. Visibility or child changes made before this call are therefore not animated.
 */
fun Context.slideFromBottom(viewGroup: ViewGroup) {
    val slide = TransitionInflater.from(this)
        .inflateTransition(R.transition.slide_from_bottom)
    TransitionManager.beginDelayedTransition(viewGroup, slide)
    // make changes to the view after this
}

/**
 * Slide(Gravity.START) moves views in and out along the start edge, which is the left in
 * left-to-right layouts and the right in right-to-left ones.
 */
fun ViewGroup.slideFromLeft() {
    val slide = Slide(Gravity.START)
    TransitionManager.beginDelayedTransition(this, slide)
    // make changes to the view after this
}

/**
 * Uses the end edge, which mirrors under right-to-left layouts just as START does.
 */
fun ViewGroup.slideFromRight() {
    val slide = Slide(Gravity.END)
    TransitionManager.beginDelayedTransition(this, slide)
    // make changes to the view after this
}

/**
 * setBottomSheetCallback replaces any callback set earlier, so calling addCallBack twice keeps
 * only the second listener. Only state constants such as STATE_EXPANDED are forwarded, and slide
 * offsets are dropped.
 */
fun BottomSheetBehavior<*>.addCallBack(listener: (Int) -> Unit) {
    setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            listener(newState)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    })
}

fun View.visibility() {
    visibility = View.VISIBLE
}

/**
 * lastClickTime is a local captured by the lambda, so each addOnClick call owns its own timer.
 * Calling it again on the same view replaces the listener and starts a fresh timer. With a null
 * listener, accepted clicks still advance the timer but do nothing else.
 */
fun View.addOnClick(listener: ((View) -> Unit)? = null) {
    var lastClickTime = 0L
    // Ignores clicks that arrive within one second of the previous accepted click.
    this.setOnClickListener {
        // elapsedRealtime counts from boot and ignores wall-clock changes. For example, after a
        // click accepted at 5000 ms, a tap at 5600 gives 600 and is dropped without moving the
        // timer, while a tap at 6100 gives 1100 and is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return@setOnClickListener
        }
        lastClickTime = SystemClock.elapsedRealtime()
        listener?.invoke(it)
    }
}

/**
 * Passes the whole current text to listener on every change, because onTextChanged receives the
 * full sequence as p0. A null p0 turns into the string "null" through the template.
 */
fun TextView.addTextChange(listener: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            listener("$p0")
        }
    })
}

/**
 * Splits the screen width into columns after subtracting spacing once per span, then truncates.
 * For example, with 1080 px, 3 spans and 16 spacing, the result is (1080 - 48) / 3 = 344. A
 * spanCount of 0 divides by zero to Infinity, which toInt turns into Int.MAX_VALUE.
 */
fun Context.calculateWidth(spanCount: Float, spacing: Float): Int {
    val resources: Resources = resources
    val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
    val screenWidth: Int = displayMetrics.widthPixels
    return ((screenWidth - spacing * spanCount) / spanCount).toInt()
}

fun String.checkPhotoUrl(): Int {
    return when {
        isEmpty() -> -1

        startsWith("http") && (endsWith("png") || endsWith("jpg")) -> {
            0
        }

        startsWith("http") && (endsWith("3gp") || endsWith("m4p")) -> {
            1
        }

        else -> -1
    }
}

/**
 * Parameterless wrapper around dismissProgress, called by every dialog button and toast above.
 */
fun hideProgress() {
    dismissProgress()
}

/**
 * Forwards to createBottomSheetDialog with this context.
 */
fun Context.createDialog(): BottomSheetDialog {
    return createBottomSheetDialog(this)
}

/**
 * Renders the referral export layout (logo, QR code, name, code, website, description) into a bitmap.
 * */
@SuppressLint("InflateParams")
fun FragmentActivity.createImage2(
    codeBitmap: Bitmap,
    logo: Bitmap?,
    website: String,
    description: String,
    code: String,
    name: String
): Bitmap {

    val layoutInflater = this.layoutInflater


    val inflatedCodeView = layoutInflater.inflate(
        R.layout.referral_export_image_view_2,
        null,
        false
    )

    val imvCode = inflatedCodeView.findViewById<ImageView>(R.id.imvCodeToExport)
    val tvDriverName = inflatedCodeView.findViewById<TextView>(R.id.tvDriverName)
    val tvCode = inflatedCodeView.findViewById<TextView>(R.id.tvCode)
    val tvWebsite = inflatedCodeView.findViewById<TextView>(R.id.tvWebsite)
    val tvDescription = inflatedCodeView.findViewById<TextView>(R.id.tvDescription)
    val imvLogo = inflatedCodeView.findViewById<ImageView>(R.id.imvLogo)
    // When logo is null, imvLogo keeps whatever image the layout gives it.
    if (logo != null) {
        imvLogo.setImageBitmap(logo)
    }
    imvCode.setImageBitmap(codeBitmap)
    tvDriverName.text = name
    // Puts the avatar drawable on the left at its intrinsic size. The zeros mean no drawable on
    // the other three sides.
    tvDriverName.setCompoundDrawablesWithIntrinsicBounds(
        R.drawable.ic_avatar_export,
        0,
        0,
        0
    )
    tvCode.text = code
    tvWebsite.text = website
    // The description is parsed as compact HTML, while name, code and website are set as plain
    // text.
    tvDescription.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT)
    // The inflated view is never attached to a window, so it must be measured and laid out by hand
    // before drawing. UNSPECIFIED lets it take its natural content size, and without these steps
    // its size stays 0 and createBitmap throws for a zero width.
    val spec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )
    inflatedCodeView.measure(spec, spec)
    val measuredWidth = inflatedCodeView.measuredWidth
    val measuredHeight = inflatedCodeView.measuredHeight
    inflatedCodeView.layout(0, 0, measuredWidth, measuredHeight)
    val r = Bitmap.createBitmap(
        measuredWidth,
        measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    // Clears the bitmap to fully transparent so areas the layout leaves undrawn stay see-through.
    r.eraseColor(0)
    val c = Canvas(r)
    inflatedCodeView.draw(c)
    return r
}

/**
 * Reads the locale from the context argument rather than the activity receiver. On Android 7.0 and
 * later it takes the first entry of the locale list, and earlier it uses the single deprecated
 * locale field.
 */
fun FragmentActivity.currentLocale(context: Context): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales[0]
    } else {
        context.resources.configuration.locale
    }
}

/**
 * With a non-null number it returns the numbered marker from getIcon, using drawableId as the pin.
 * Otherwise it draws the drawable alone at its intrinsic size. It returns null only when the
 * drawable resource cannot be loaded.
 */
fun Context.getBitmapFromVectorDrawable(drawableId: Int, number: Int?): Bitmap? {
    if (number != null) {
        return getIcon(drawableId, number)
    }

    var drawable: Drawable = ContextCompat.getDrawable(this, drawableId) ?: return null

    // Before Lollipop the drawable is wrapped for compat tinting and mutated, so changes to it do
    // not spread to other users of the same resource.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable = DrawableCompat.wrap(drawable).mutate()
    }

    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
    ) ?: return null
    // Sets the bounds to the whole bitmap so the drawable fills it before drawing.
    Canvas(bitmap).apply {
        drawable.setBounds(0, 0, width, height)
        drawable.draw(this)
    }

    return bitmap
}

/**
 * Parameterless form that forwards the activity to getBuilder.
 */
fun FragmentActivity.getBuilder(): AlertDialogBuilder {
    return getBuilder(this)
}

/**
 * Lowercasing with Locale.US keeps locale-specific case rules, such as the Turkish dotted i, from
 * changing the match, and a null receiver reaches the else branch. Only exact strings match:
 * "Visa" and "MasterCard" map to their icons, but "Master Card" with a space falls to the default,
 * while "american express" and "diners club" need their spaces.
 */
@DrawableRes
fun String?.getCardIcon(): Int {
    return when (this?.lowercase(Locale.US)) {
        "mastercard",
        "master" -> R.drawable.ic_master_in_app

        "amex",
        "americanexpress",
        "american express" -> R.drawable.ic_amex_in_app

        "unionpay" -> R.drawable.ic_union_in_app

        "visa" -> R.drawable.ic_visa_in_app

        "discover" -> R.drawable.ic_discover_in_app

        "diners club" -> R.drawable.ic_diner_club_in_app

        "jcb" -> R.drawable.ic_jcb_in_app

        "paxwallet" -> R.drawable.ic_wallet

        "prepaid" -> R.drawable.ic_pre_paid

        "tngewallet" -> R.drawable.ic_tng_wallet

        "verve" -> R.drawable.ic_verve

        "directbilling" -> R.drawable.ic_direct
        "fleetcard" -> R.drawable.ic_extenal

        "cashbysender",
        "cash", "cashbyrecipient" -> R.drawable.ic_cash

        else -> R.drawable.ic_payment_method
    }
}

/**
 * ContextCompat.getColor resolves the color resource on every API level and applies the context
 * theme where the platform supports it.
 */
@ColorInt
fun Context.getColors(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}

fun Context.getDrawables(drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableRes)
}

/**
 * Draws the qup_marker layout, with the pin image and the number, into a bitmap through the same
 * measure, layout and draw steps as createImage2. A null number leaves the number view with empty
 * text.
 */
@SuppressLint("InflateParams")
fun Context.getIcon(drawableId: Int, number: Int?): Bitmap {
    val layoutInflater = LayoutInflater.from(this)
    val inflatedView = layoutInflater.inflate(R.layout.qup_marker, null, false)
    inflatedView.findViewById<ImageView>(ViewIds.pinView).setImageResource(drawableId)
    val tvNumber = inflatedView.findViewById<TextView>(ViewIds.tvNumber)
    tvNumber.text = number?.toString()
    val spec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )
    inflatedView.measure(spec, spec)
    val measuredWidth = inflatedView.measuredWidth
    val measuredHeight = inflatedView.measuredHeight
    inflatedView.layout(0, 0, measuredWidth, measuredHeight)
    val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    r.eraseColor(0)
    val c = Canvas(r)
    inflatedView.draw(c)
    return r
}

/**
 * Same steps as getIcon, but with the qup_marker_address layout.
 */
@SuppressLint("InflateParams")
fun Context.getIconAddress(drawableId: Int, number: Int?): Bitmap {
    val layoutInflater = LayoutInflater.from(this)
    val inflatedView = layoutInflater.inflate(R.layout.qup_marker_address, null, false)
    inflatedView.findViewById<ImageView>(ViewIds.pinView).setImageResource(drawableId)
    val tvNumber = inflatedView.findViewById<TextView>(ViewIds.tvNumber)
    tvNumber.text = number?.toString()
    val spec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )
    inflatedView.measure(spec, spec)
    val measuredWidth = inflatedView.measuredWidth
    val measuredHeight = inflatedView.measuredHeight
    inflatedView.layout(0, 0, measuredWidth, measuredHeight)
    val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    r.eraseColor(0)
    val c = Canvas(r)
    inflatedView.draw(c)
    return r
}

/**
 * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it is
 * absent, so the result is then 0.
 */
@SuppressLint("DiscouragedApi", "InternalInsetResource")
fun Resources.getStatusBarHeight(): Int {
    var result = 0
    val resourceId = getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = getDimensionPixelSize(resourceId)
    }
    return result
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Steps the backgroundResource setter through three drawable ids over 2000 ms, ending back on
 * border_receipt. onAnimationEnd also fires after a cancel, so listener runs whether the animation
 * finishes or is cancelled.
 */
fun View.highLight(listener: () -> Unit) {
    val animator: ObjectAnimator =
        ObjectAnimator.ofInt(
            this,
            "backgroundResource",
            R.drawable.border_receipt,
            R.drawable.border_receipt_highlight,
            R.drawable.border_receipt
        )
    animator.duration = 2000
    animator.setEvaluator(ArgbEvaluator())
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            listener()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
    animator.start()
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Loads the URL as a GIF when it ends in lowercase "gif", and as a bitmap otherwise, so ".GIF"
 * takes the bitmap path. The loaded resource is discarded, and listener only signals a non-null
 * result. The targets override only onResourceReady, so a failed load never calls listener.
 */
fun Context.loadImageUrl(url: String, listener: () -> Unit) {
    if (url.endsWith("gif")) {
        Glide.with(this)
            .load(url)
            .asGif()
            .into(object : SimpleTarget<GifDrawable>() {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    transition: GlideAnimation<in GifDrawable>?
                ) {
                    if (resource != null) {
                        listener()
                    }
                }
            })
    } else {
        Glide.with(this)
            .load(url)
            .asBitmap()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap?,
                    transition: GlideAnimation<in Bitmap>?
                ) {
                    if (resource != null) {
                        listener()
                    }
                }
            })
    }
}

// Runs the request and returns null if it fails.
suspend fun <Response> networkBoundResource(
    fetch: suspend () -> Response
): Response? {
    // Any exception from fetch other than a cancellation becomes a null result,
    // so null cannot be told apart from a failure.
    return runCatching {
        // A CancellationException is rethrown so a cancelled caller still stops, instead of
        // receiving null.
        fetch()
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()
}

/**
 * fetch and saveCallResult run on Dispatchers.IO, then success or error runs on Main. For example,
 * a response r goes through saveCallResult(r) and then success(r), while a throw from fetch skips
 * both and calls error. Because success sits inside the try, an exception from it or from
 * saveCallResult also reaches error. The returned Job lets the caller cancel the work.
 */
fun <Response> networkBoundResource2(
    viewModelScope: CoroutineScope,
    fetch: suspend () -> Response,
    success: (Response) -> Unit = {}, // handle network success
    saveCallResult: (Response) -> Unit = {}, // save network response to local
    error: (Throwable) -> Unit = {}
): Job {
    return viewModelScope.launch(context = Dispatchers.IO) {
        try {
            val response = fetch()
            saveCallResult(response)
            withContext(Dispatchers.Main) {
                success(response)
            }
        } catch (err: Throwable) {
            withContext(Dispatchers.Main) { error(err) }
        }
    }
}




/**
 * setPackage limits the intent to the Google Maps app, so the flag is false when that app is
 * missing rather than letting another handler take it. "cycling" in any case maps to b, and
 * everything else, including null, maps to d.
 */
fun Context.openGoogleMap(geo: String, mode: String?): Pair<Boolean, Intent> {
    val vehicle = if ("cycling".equals(mode, ignoreCase = true)) "b" else "d"

    return with(
        Intent(
            Intent.ACTION_VIEW,
            "google.navigation:q=$geo&mode=$vehicle".toUri()
    	).setPackage("com.google.android.apps.maps")
    ) {
        Pair(resolveActivity(packageManager) != null, this)
    }
}

// The other names the screens call the view helpers above by.
fun View.show() = visibility()
fun View.visible() = visibility()
fun View.hide() = gone()
/**
 * setOnClick, onClick and the forwarders below all reach addOnClick, so each one applies the same
 * one-second throttle.
 */
fun View.setOnClick(listener: (View) -> Unit) = addOnClick(listener)
fun View.onClick(listener: (View) -> Unit) = addOnClick(listener)
@JvmName("setOnClickOf")
fun setOnClick(view: View, listener: (View) -> Unit) = view.addOnClick(listener)
fun setClickListener(view: View, listener: (View) -> Unit) = view.addOnClick(listener)

object ViewUtils {
    @JvmStatic fun show(view: View) = view.visibility()
    @JvmStatic fun showView(view: View) = view.visibility()
    @JvmStatic fun hide(view: View) = view.gone()
    @JvmStatic fun hideView(view: View) = view.gone()
    @JvmStatic fun getDrawable(context: Context, drawableRes: Int) = context.getDrawables(drawableRes)
    @JvmStatic fun setClickListener(view: View, listener: (View) -> Unit) = view.addOnClick(listener)
    // Unlike the activity-only builders below, this one accepts any Context.
    @JvmStatic fun createAlertDialogBuilder(context: Context): AlertDialogBuilder = getBuilder(context)
}

// The message helpers the intercity screens (and TripDetailFragment) call with the activity first: errors on the
// app's red notification, successes on its positive one, both kept on screen long when asked.
fun showErrorDialog(activity: FragmentActivity, message: String, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)
fun showSuccessDialog(activity: FragmentActivity, message: String, isLongMessage: Boolean) = activity.showToastP(message, isLongMessage)
fun showSuccessMessage(activity: FragmentActivity, message: String, isLongMessage: Boolean) = activity.showToastP(message, isLongMessage)
fun showMessage(activity: FragmentActivity, message: String, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)
/**
 * Despite its name, showMessage(activity, String, Boolean) above shows a toast. showMessageThen
 * shows the one-button dialog and runs listener after OK.
 */
fun showMessageThen(activity: FragmentActivity, message: String, listener: () -> Unit) = activity.showMessage(message, listener)
fun showConfirmDialog(activity: FragmentActivity, message: String, listener: () -> Unit) = activity.showMessageConfirm(message, listener)
fun createBottomSheet(context: Context): BottomSheetDialog = createBottomSheetDialog(context)
fun dismissLoading() = dismissProgress()
fun View.setGone() = gone()
fun View.setVisible() = visibility()
fun View.setInvisible() = invisible()
/**
 * One-button dialog for a string resource, with listener run after OK.
 */
fun FragmentActivity.showActionDialog(message: Int, listener: () -> Unit) = showMessage(message, listener)
/**
 * The arguments are reordered to match showMessageConfirm(title, messageNo, messageYes,
 * listenerBottom, listenerTop). negativeText labels No and onNegative runs there, while
 * positiveText labels Yes and onPositive runs there.
 */
fun FragmentActivity.showDialog(message: Int, positiveText: Int, negativeText: Int, onPositive: () -> Unit, onNegative: () -> Unit) =
    showMessageConfirm(message, negativeText, positiveText, onNegative, onPositive)

// The message helper with a string resource that Java screens call as UtilsKt.showMessage(activity, res, long).
fun showMessage(activity: FragmentActivity, message: Int, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)

// Names the Java screens of reports, receipts, referral and about call these helpers by (UtilsKt.x(...)).
fun createAlertDialogBuilder(activity: FragmentActivity): AlertDialogBuilder = getBuilder(activity)
/**
 * Same as createAlertDialogBuilder(activity), which forwards to getBuilder.
 */
fun createDialogBuilder(activity: FragmentActivity): AlertDialogBuilder = getBuilder(activity)
fun addTextChangedListener(view: TextView, listener: (String) -> Unit) = view.addTextChange(listener)
fun onTextChanged(view: TextView, listener: (String) -> Unit) = view.addTextChange(listener)
fun showToastRes(activity: FragmentActivity, message: Int, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)
fun setOnThrottleClickListener(view: View, listener: (View) -> Unit) = view.addOnClick(listener)
/**
 * Same as dismissLoading and hideProgress. All three call dismissProgress.
 */
fun hideLoading() = dismissProgress()

// The drawable loader under the names the booking list rows call it by (UtilsKt.getDrawable/getTagDrawable(context, res)).
fun getDrawable(context: Context, drawableRes: Int) = context.getDrawables(drawableRes)
/**
 * Same as getDrawable. Returns null when the resource cannot be loaded.
 */
fun getTagDrawable(context: Context, drawableRes: Int) = context.getDrawables(drawableRes)
/**
 * One-button dialog with no callback beyond hideProgress.
 */
fun showAlert(activity: FragmentActivity, message: String) = activity.showMessage(message)

// Names the booking, reservation and intercity detail screens (Java) call these helpers by (UtilsKt.x(...)).
fun click(view: View, listener: (View) -> Unit) = view.addOnClick(listener)
/**
 * Always uses the short toast duration.
 */
fun showToast(activity: FragmentActivity, message: Int) = activity.showToast(message, false)
fun showResMessage(activity: FragmentActivity, message: Int, listener: () -> Unit) = activity.showMessage(message, listener)
fun showTextMessage(activity: FragmentActivity, message: String, listener: () -> Unit) = activity.showMessage(message, listener)
fun showMessageAlert(activity: FragmentActivity, message: String, listener: () -> Unit) = activity.showMessage(message, listener)
fun showAlert(activity: FragmentActivity, message: Int, listener: () -> Unit) = activity.showMessage(message, listener)
fun showConfirm(activity: FragmentActivity, message: String, listener: () -> Unit) = activity.showMessageConfirm(message, listener)
/**
 * Positional mapping onto the five-argument resource overload: noRes and onNo go to the No button,
 * and yesRes and onYes go to the Yes button.
 */
fun showConfirmDialog(activity: FragmentActivity, message: Int, noRes: Int, yesRes: Int, onNo: () -> Unit, onYes: () -> Unit) =
    activity.showMessageConfirm(message, noRes, yesRes, onNo, onYes)
fun showErrorDialogRes(activity: FragmentActivity, message: Int, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)
fun createAlertBuilder(activity: FragmentActivity): AlertDialogBuilder = getBuilder(activity)
fun showNote(activity: FragmentActivity, title: String, note: String) = activity.showMessage(title, note)
/**
 * A null note becomes an empty body through orEmpty, while the title is still shown.
 */
fun showNoteDialog(activity: FragmentActivity, title: String, note: String?) = activity.showMessage(title, note.orEmpty())
/**
 * loadBitmap, getBitmap and createNumberedBitmap behave alike: a numbered marker when number is
 * non-null, otherwise the plain drawable or null.
 */
fun loadBitmap(context: Context, drawableId: Int, number: Int?) = context.getBitmapFromVectorDrawable(drawableId, number)
fun getBitmap(context: Context, drawableId: Int, number: Int?) = context.getBitmapFromVectorDrawable(drawableId, number)
fun createNumberedBitmap(context: Context, drawableId: Int, number: Int?) = context.getBitmapFromVectorDrawable(drawableId, number)
/**
 * Each of these returns the Pair of the resolvable flag and the intent, and callers must check the
 * flag before starting the intent.
 */
fun getGoogleMapsIntent(context: Context, geo: String, mode: String?) = context.openGoogleMap(geo, mode)
fun getWazeIntent(context: Context, geo: String) = context.openWaze(geo)
fun getHereMapIntent(context: Context, geo: String) = context.openHereMap(geo)
fun getTencentIntent(context: Context, geo: String, mode: String?) = context.openTencent(geo, mode)
/**
 * Two-string dialog that shows and fills the title view, the same as showNote.
 */
fun showMessageDialog(activity: FragmentActivity, title: String, message: String) = activity.showMessage(title, message)
/** Glide's request manager for [context] (Java callers: Glide.with's support-library overloads are not on the class path). */
fun imageLoader(context: Context): com.bumptech.glide.RequestManager = Glide.with(context)
