package unnamed

import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import dagger.Module
import dagger.Provides

@Module
abstract class TopupCustomerModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideCreditWalletBalance(activity: TopupCustomerActivity) : CreditWalletData {
           // Requires the launching intent to carry a CreditWalletData under "CreditBalance";
           // if the extra is missing, the cast throws.
           return activity.intent.getSerializableExtra("CreditBalance") as CreditWalletData
        }
    }
}
