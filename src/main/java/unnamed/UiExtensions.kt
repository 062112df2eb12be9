package unnamed

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

/** The message helpers the credit wallet screen (MoreWalletFragment) calls: errors and successes on the app's notifications. */
object UiExtensions {
    @JvmStatic
    fun showError(activity: FragmentActivity, @StringRes message: Int) = activity.showToast(message, false)

    @JvmStatic
    fun showMessage(activity: FragmentActivity, @StringRes message: Int, isLongMessage: Boolean) =
        activity.showToastP(message, isLongMessage)

    @JvmStatic
    fun showTextMessage(activity: FragmentActivity, message: String, isLongMessage: Boolean) =
        activity.showToastP(message, isLongMessage)
}
