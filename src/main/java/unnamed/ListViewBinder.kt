package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Lets a list (or a sheet holding one) close the soft keyboard as soon as the user touches it to scroll or pick,
 * so the keyboard opened for its search field does not cover the rows.
 */
@SuppressLint("ClickableViewAccessibility")
class ListViewBinder(private val activity: Activity, view: View) {

    init {
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                hideKeyboard(v)
            }
            false
        }
    }

    private fun hideKeyboard(v: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val focus = activity.currentFocus ?: v
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
