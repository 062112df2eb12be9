/*
 * Supplies the receipt screen's Booking from the "ReceiptIntent" extra of ReceiptDetailActivity's
 * intent; the cast throws when the extra is missing.
 */
package unnamed

import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReceiptModule {
    @Module
    companion object ReceiptProvidesModule {
        @JvmStatic
        @Provides
        fun provideReceipt(activity: ReceiptDetailActivity): Booking {
            return activity.intent.getSerializableExtra("ReceiptIntent") as Booking
        }
    }
}
