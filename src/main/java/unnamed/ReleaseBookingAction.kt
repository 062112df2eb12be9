/*
 * Deferred action that, when invoked, updates the fragment's status info for the captured booking
 * at the captured index.
 */
package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ReleaseBookingAction(
    private val index: Int,
    private val fragment: BookDetailFragment,
    private val formatAddress: Int,
    private val size: Int,
    private val book: Booking2
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        BookDetailFragment.updateStatusInfo(fragment, book, index)
    }
}
