package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The builder of the app's dialogs (AppCompat's, themed by the screen it is built on). */
typealias AlertDialogBuilder = AlertDialog.Builder

/**
 * Builds the app's dialogs and keeps the one shown through [showDialog] or [showProgress], so that
 * [dismissProgress] (what the dialogs' OK buttons and every toast call) closes it.
 */
object DialogFactory {

    /** The dialog or progress indicator on screen, if any. */
    internal var current: Dialog? = null

    @JvmStatic
    fun createBuilder(context: Context): AlertDialogBuilder = AlertDialog.Builder(context)

    @JvmStatic
    fun createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

    @JvmStatic
    fun createAlertBuilder(context: Context): AlertDialogBuilder = createBuilder(context)

    @JvmStatic
    fun createBottomSheet(context: Context): BottomSheetDialog = createBottomSheetDialog(context)

    /** A note row of the booking screens: [iconRes] at the text's start, and a tap calls [listener] (TextView.setIconClick). */
    @JvmStatic
    fun setNoteClick(view: TextView, iconRes: Int, listener: () -> Unit) = view.setIconClick(iconRes) { listener() }

    @JvmStatic
    fun bindClick(view: View, iconRes: Int, listener: () -> Unit) = setNoteClick(view as TextView, iconRes, listener)
}

fun getBuilder(activity: Context): AlertDialogBuilder = DialogFactory.createBuilder(activity)

fun createBottomSheetDialog(context: Context): BottomSheetDialog = DialogFactory.createBottomSheetDialog(context)

/** Shows the dialog in place of the one on screen. */
fun showDialog(builder: AlertDialogBuilder): AlertDialog {
    dismissProgress()
    val dialog = builder.show()
    DialogFactory.current = dialog
    return dialog
}

/** A spinner over the screen that the user can't dismiss; [dismissProgress] takes it away. */
fun showProgress(activity: FragmentActivity) {
    if (activity.isFinishing) return
    dismissProgress()
    val frame = FrameLayout(activity)
    frame.addView(ProgressBar(activity), FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    val dialog = Dialog(activity)
    dialog.setContentView(frame)
    dialog.setCancelable(false)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
    DialogFactory.current = dialog
}

/** Closes the dialog or progress indicator on screen, if any. */
fun dismissProgress() {
    val dialog = DialogFactory.current ?: return
    DialogFactory.current = null
    runCatching { if (dialog.isShowing) dialog.dismiss() }
}

/** What a view model's `showLoading()` shows on its screen while a request runs (the progress indicator). */
fun markConnected(activity: FragmentActivity) {
    showProgress(activity)
}
