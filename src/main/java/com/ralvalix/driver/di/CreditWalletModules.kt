package com.ralvalix.driver.di

import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import unnamed.CreditWalletData
import unnamed.MoreWalletFragment

/** The credit wallet's balances that opened the screen (`CreditWalletActivity.createIntent`, extra "CreditWalletBalance"), if any. */
@Module
object CreditWalletExtrasModule {
    @Provides
    fun provideCreditWalletData(activity: CreditWalletActivity): CreditWalletData? =
        activity.intent?.getSerializableExtra("CreditWalletBalance") as? CreditWalletData
}

/** CreditWalletActivity's fragment, with the extras the fragment injects. */
@Module(includes = [CreditWalletExtrasModule::class])
abstract class CreditWalletScreenModule {
    @ContributesAndroidInjector
    abstract fun moreWalletFragment(): MoreWalletFragment
}
