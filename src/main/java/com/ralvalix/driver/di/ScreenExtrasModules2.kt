package com.ralvalix.driver.di

import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import com.ralvalix.driver.ui.topup.TopupActivity
import dagger.Module
import dagger.Provides
import unnamed.Booking2
import unnamed.CreditWalletData
import unnamed.ForceQueueModel
import unnamed.HomeFragment
import unnamed.Instructions
import unnamed.QueueAction
import unnamed.QueueKickModel
import unnamed.ReferralReport

/* More intent extras that fragments inject, each read under the key its screen's createIntent/newIntent writes. */

/** Delivery: the booking (`DeliveryActivity.createIntent`, extra "book"). */
@Module
object DeliveryExtrasModule {
    @Provides
    fun provideBook(activity: DeliveryActivity): Booking2? = activity.intent?.getSerializableExtra("book") as? Booking2
}

/** Top-up: the credit wallet and its minimum balance (`TopupActivity.newIntent`, extra "MinimumBalance"). */
@Module
object TopupExtrasModule {
    @Provides
    fun provideWallet(activity: TopupActivity): CreditWalletData? =
        activity.intent?.getSerializableExtra("MinimumBalance") as? CreditWalletData
}

/** Note: the passenger's note and pictures (`NoteActivity`'s intent, extra "imageData"). */
@Module
object NoteExtrasModule {
    @Provides
    fun provideInstructions(activity: NoteActivity): Instructions? =
        activity.intent?.getSerializableExtra("imageData") as? Instructions
}

/** Fare report booking: the report's currency (extra "Currency"). */
@Module
object ReportBookingDetailExtrasModule {
    @Provides
    fun provideCurrency(activity: ReportBookingDetailActivity): String? = activity.intent?.getStringExtra("Currency")
}

/** Referral report detail: the report row (extra "intentReferralReport"). */
@Module
object ReferralReportDetailExtrasModule {
    @Provides
    fun provideReferralReport(activity: ReferralReportDetailActivity): ReferralReport =
        activity.intent.getSerializableExtra("intentReferralReport") as ReferralReport
}

/**
 * The map tab: the queue step the main screen was opened with (extras "EnterQueueIntentModel",
 * "modelForceEnterQueue", "KickoutQueue" of its intent), read from the host activity when the fragment is injected.
 */
@Module
object HomeFragmentExtrasModule {
    @Provides
    fun provideQueueAction(fragment: HomeFragment): QueueAction? =
        fragment.activity?.intent?.getSerializableExtra("EnterQueueIntentModel") as? QueueAction

    @Provides
    fun provideForceQueue(fragment: HomeFragment): ForceQueueModel? =
        fragment.activity?.intent?.getSerializableExtra("modelForceEnterQueue") as? ForceQueueModel

    @Provides
    fun provideKickOut(fragment: HomeFragment): QueueKickModel? =
        fragment.activity?.intent?.getSerializableExtra("KickoutQueue") as? QueueKickModel
}

/** Referral report: the report's currency (`ReferralReportActivity.createIntent`, extra "Currency"). */
@Module
object ReferralReportExtrasModule {
    @Provides
    fun provideCurrency(activity: com.ralvalix.driver.ui.referral.report.ReferralReportActivity): String? =
        activity.intent?.getStringExtra("Currency")
}

/** Trip detail: the reservation's booking id (extra "eventAssignReservation"; none gives ""). */
@Module
object TripDetailExtrasModule {
    @Provides
    fun provideBookId(activity: com.ralvalix.driver.ui.trip_detail.TripDetailActivity): String =
        activity.intent?.getStringExtra("eventAssignReservation") ?: ""
}
