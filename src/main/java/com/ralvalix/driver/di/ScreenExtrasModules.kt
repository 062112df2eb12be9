package com.ralvalix.driver.di

import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import dagger.Module
import dagger.Provides
import java.util.ArrayList
import javax.inject.Named
import unnamed.Booking2
import unnamed.CardModel
import unnamed.EmergencyContact
import unnamed.InboxModel
import unnamed.ServerMessage

/*
 * The intent extras that screens' fragments inject, each read under the key its screen's createIntent/newIntent
 * writes. (The screens that had such a module in the first commit keep theirs: DocumentModule,
 * EarningActivityModule, ReceiptModule, ReportIntentModule, RouteModule, TopupCustomerModule, WithDrawModule.)
 */

/** Sign-in: the server's notice that sent the driver here (`SignInActivity.newIntent`, extra "msg"), if any. */
@Module
object SignInExtrasModule {
    @Provides
    fun provideServerMessage(activity: SignInActivity): ServerMessage? =
        activity.intent?.getSerializableExtra("msg") as? ServerMessage
}

/** Update: how the screen was reached (0 forced, 1 from sign-in, 2 from the launcher), the package and what is new. */
@Module
object UpdateExtrasModule {
    @Provides
    @Named(UpdateActivity.EXTRA_FROM)
    fun provideFrom(activity: UpdateActivity): Int = activity.intent?.getIntExtra(UpdateActivity.EXTRA_FROM, 0) ?: 0

    @Provides
    @Named(UpdateActivity.EXTRA_PACKAGE_ID)
    fun providePackageId(activity: UpdateActivity): String? = activity.intent?.getStringExtra(UpdateActivity.EXTRA_PACKAGE_ID)

    @Suppress("UNCHECKED_CAST")
    @Provides
    @Named(UpdateActivity.EXTRA_WHAT_IS_NEW)
    fun provideWhatIsNew(activity: UpdateActivity): ArrayList<String>? =
        activity.intent?.getSerializableExtra(UpdateActivity.EXTRA_WHAT_IS_NEW) as? ArrayList<String>
}

/** Chat: the booking (`MessagesActivity.createIntent`, extra "bookId"; empty without one). */
@Module
object MessagesExtrasModule {
    @Provides
    fun provideBookId(activity: MessagesActivity): String = activity.intent?.getStringExtra("bookId") ?: ""
}

/** Intercity trip detail: the trip ("tripId") and where it was opened from ("from", 1 = start trip). */
@Module
object ScheduleDetailExtrasModule {
    @Provides
    fun provideTripId(activity: ScheduleDetailActivity): String = activity.intent?.getStringExtra("tripId") ?: ""

    @Provides
    fun provideTripMode(activity: ScheduleDetailActivity): Int = activity.intent?.getIntExtra("from", 0) ?: 0
}

/** Inbox item: the item itself ("notification") or, from a push, its id ("inboxId"). */
@Module
object NotificationDetailExtrasModule {
    @Provides
    fun provideNotification(activity: NotificationDetailActivity): InboxModel? =
        activity.intent?.getSerializableExtra("notification") as? InboxModel

    @Provides
    fun provideNotificationId(activity: NotificationDetailActivity): String? = activity.intent?.getStringExtra("inboxId")
}

/** Emergency contact editor: the contact to edit ("contact"), null for a new one. */
@Module
object EmergencyAddExtrasModule {
    @Provides
    fun provideContact(activity: EmergencyAddActivity): EmergencyContact? =
        activity.intent?.getSerializableExtra("contact") as? EmergencyContact
}

/** Add card: the card form's settings ("AddCardIntent"). */
@Module
object AddCardExtrasModule {
    @Provides
    fun provideCardModel(activity: AddCardActivity): CardModel? =
        activity.intent?.getSerializableExtra("AddCardIntent") as? CardModel
}

/** Settlement history: the currency ("Currency"). */
@Module
object ReportSettlementExtrasModule {
    @Provides
    fun provideCurrency(activity: ReportSettlementActivity): String = activity.intent?.getStringExtra("Currency") ?: ""
}

/** Marketplace booking detail: the booking ("book"). */
@Module
object MarketPlaceDetailExtrasModule {
    @Provides
    fun provideBook(activity: MarketPlaceDetailActivity): Booking2 = activity.intent.getSerializableExtra("book") as Booking2
}

/** Offering a trip on a route: the route (`ScheduleActivity.createIntent`, extra "routeModel"), if any. */
@Module
object ScheduleExtrasModule {
    @Provides
    fun provideRoute(activity: com.ralvalix.driver.ui.schedule.ScheduleActivity): unnamed.RouteModel? =
        activity.intent?.getSerializableExtra("routeModel") as? unnamed.RouteModel
}

/** Marketplace filter: what the screen edits (`MarketFilterActivity.createIntent`, extra "FilterModel"), if given. */
@Module
object MarketFilterExtrasModule {
    @Provides
    fun provideFilterModel(activity: com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity): unnamed.FilterModel? =
        activity.intent?.getSerializableExtra("FilterModel") as? unnamed.FilterModel
}
