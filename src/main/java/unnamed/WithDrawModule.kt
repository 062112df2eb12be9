/*
 * Dagger module that supplies WithDrawActivity's WalletBalanceResponse, taken from a Serializable
 * extra on its launching intent.
 */
package unnamed

import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import dagger.Module
import dagger.Provides

@Module
abstract class WithDrawModule {
    @Module
    companion object{
        @Provides
        @JvmStatic
        fun provideWalletBalanceResponse(activity: WithDrawActivity) : WalletBalanceResponse {
            // If the intent lacks this extra, the cast throws.
            return  activity.intent.getSerializableExtra("WalletBalanceResponse")  as WalletBalanceResponse
        }
    }
}
