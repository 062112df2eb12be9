/*
 * Handles a location result: when it is non-null and the fragment is attached, asks the user to
 * confirm a no-show, reporting it only after confirmation.
 */
package unnamed

import android.location.Location
import com.woma.driver.R
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class NoShowLocationHandler(private val fragment: BookDetailFragment) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        if (location != null && fragment.isAdded) {
            val activity = fragment.activity ?: return
            val message = fragment.getString(R.string.confirm_no_show)
            activity.showMessageConfirm(message, NoShowConfirmAction(location))
        }
    }

    inner class NoShowConfirmAction(private val location: Location) : () -> Unit {
        override fun invoke() {
            // Nothing is reported when the presenter is null; the location sent is the one
            // captured when the prompt was shown.
            fragment.presenter?.reportNoShow(fragment.bookId, fragment.tripId, location)
        }
    }

}
