/*
 * Declares, for Dagger's annotation processor, which activities and fragments the app component
 * can inject and which extra bindings each one sees. Each abstract method marked
 * @ContributesAndroidInjector in ActivityBindingModule makes the processor generate a subcomponent
 * for that activity, built from the screen module it lists. AppComponent includes this module, so
 * the app's dispatching injector can find each activity's factory by its class. Each screen
 * module's own injector methods generate child subcomponents of that activity's subcomponent. A
 * fragment therefore sees every binding its screen has, such as those of an included extras module
 * or LocationScreenModule's String. The abstract methods are never called: only their return types
 * and annotations are read.
 */
package com.ralvalix.driver.di

import dagger.Module
import dagger.android.ContributesAndroidInjector
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.history.HistoryActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.preferred.PreferredActivity
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signature.SignatureActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.term.TermActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.ralvalix.driver.ui.topup.TopupActivity
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import unnamed.AboutFragment
import unnamed.AddCardFragment
import unnamed.BankingInfoFragment
import unnamed.BookReservationDetailFragment
import unnamed.BookingDetailFragment
import unnamed.CalendarFragment
import unnamed.CashWalletFragment
import unnamed.CashWalletHistoryFragment
import unnamed.ChangePasswordFragment
import unnamed.DeliveryDetailFragment
import unnamed.DeliveryFragment
import unnamed.DispatchFragment
import unnamed.DocumentDetailFragment
import unnamed.DocumentModule
import unnamed.DocumentsFragment
import unnamed.EarningActivityModule
import unnamed.EmergencyContactAddFragment
import unnamed.EmergencyFragment
import unnamed.FleetFragment
import unnamed.HistoryFragment
import unnamed.LauncherFragment
import unnamed.LicensePlateFragment
import unnamed.ListWalletsFragment
import unnamed.LocationAdviceFragment
import unnamed.LocationFragment
import unnamed.MarketFilterFragment
import unnamed.MessagesFragment
import unnamed.MoreProfileFragment
import unnamed.NoteFragment
import unnamed.NotificationDetailFragment
import unnamed.NotificationsFragment
import unnamed.PackageInfoFragment
import unnamed.PreferredFragment
import unnamed.ReceiptDetailFragment
import unnamed.ReceiptModule
import unnamed.ReferralFragment
import unnamed.ReferralHistoryFragment
import unnamed.ReferralReportDetailFragment
import unnamed.ReferralReportFragment
import unnamed.ReportBookingDetailFragment
import unnamed.ReportEarningsInfoFragment
import unnamed.ReportFareDetailFragment
import unnamed.ReportIntentModule
import unnamed.RouteModule
import unnamed.ScheduleFragment
import unnamed.ServerFragment
import unnamed.SettingFragment
import unnamed.SettlementHistoryFragment
import unnamed.ShiftFragment
import unnamed.SignInFragment
import unnamed.SignatureFragment
import unnamed.TermFragment
import unnamed.ThirdPartyFragment
import unnamed.TopUpCustomerFragment
import unnamed.TopUpFragment
import unnamed.TopupCustomerModule
import unnamed.TransactionHistoryFragment
import unnamed.TripDetailFragment
import unnamed.TripRequestsFragment
import unnamed.UpdateFragment
import unnamed.WithDrawModule
import unnamed.WithdrawFragment

/**
 * One injector per screen. Each screen's subcomponent holds the injectors of its fragments, so a fragment that
 * Android restores (created without Dagger) is injected in `BaseFragment.onAttach` with the same bindings as the
 * one the screen makes, including the extras of the screen's intent. `AppActivity2.MockLocationActivity` is not
 * injected.
 */
@Module
abstract class ActivityBindingModule {

    /**
     * Each injector method yields an activity subcomponent whose factory is keyed by the returned
     * class. An injected activity that has no injector method here, or in another module of the
     * component, fails in AndroidInjection.inject with an IllegalArgumentException.
     */
    @ContributesAndroidInjector(modules = [ServerScreenModule::class])
    abstract fun serverActivity(): ServerActivity

    @ContributesAndroidInjector(modules = [FleetScreenModule::class])
    abstract fun fleetActivity(): FleetActivity

    /**
     * ListRequestsTripScreenModule includes RouteModule, so RouteModule's bindings belong to this
     * activity's subcomponent and reach TripRequestsFragment, but no other screen.
     */
    @ContributesAndroidInjector(modules = [ListRequestsTripScreenModule::class])
    abstract fun listRequestsTripActivity(): ListRequestsTripActivity

    @ContributesAndroidInjector(modules = [HistoryScreenModule::class])
    abstract fun historyActivity(): HistoryActivity

    @ContributesAndroidInjector(modules = [PreferredScreenModule::class])
    abstract fun preferredActivity(): PreferredActivity

    /**
     * DeliveryScreenModule pulls in DeliveryExtrasModule; its bindings exist only inside
     * DeliveryActivity's subcomponent and the fragment subcomponent nested in it.
     */
    @ContributesAndroidInjector(modules = [DeliveryScreenModule::class])
    abstract fun deliveryActivity(): DeliveryActivity

    @ContributesAndroidInjector(modules = [TransactionHistoryScreenModule::class])
    abstract fun transactionHistoryActivity(): TransactionHistoryActivity

    @ContributesAndroidInjector(modules = [CreditWalletScreenModule::class])
    abstract fun creditWalletActivity(): CreditWalletActivity

    @ContributesAndroidInjector(modules = [CashWalletHistoryScreenModule::class])
    abstract fun cashWalletHistoryActivity(): CashWalletHistoryActivity

    @ContributesAndroidInjector(modules = [CashWalletScreenModule::class])
    abstract fun cashWalletActivity(): CashWalletActivity

    @ContributesAndroidInjector(modules = [ListWalletsScreenModule::class])
    abstract fun listWalletsActivity(): ListWalletsActivity

    @ContributesAndroidInjector(modules = [ChangePasswordScreenModule::class])
    abstract fun changePasswordActivity(): ChangePasswordActivity

    /**
     * Both NotificationDetailActivity and NotificationDetailFragment can inject what
     * NotificationDetailExtrasModule provides, because the fragment's subcomponent is a child of
     * this one.
     */
    @ContributesAndroidInjector(modules = [NotificationDetailScreenModule::class])
    abstract fun notificationDetailActivity(): NotificationDetailActivity

    @ContributesAndroidInjector(modules = [NotificationScreenModule::class])
    abstract fun notificationActivity(): NotificationActivity

    @ContributesAndroidInjector(modules = [EmergencyScreenModule::class])
    abstract fun emergencyActivity(): EmergencyActivity

    /**
     * EmergencyAddScreenModule brings EmergencyAddExtrasModule into this subcomponent; the
     * fragment it nests is EmergencyContactAddFragment.
     */
    @ContributesAndroidInjector(modules = [EmergencyAddScreenModule::class])
    abstract fun emergencyAddActivity(): EmergencyAddActivity

    @ContributesAndroidInjector(modules = [UpdateScreenModule::class])
    abstract fun updateActivity(): UpdateActivity

    @ContributesAndroidInjector(modules = [AddCardScreenModule::class])
    abstract fun addCardActivity(): AddCardActivity

    /**
     * TopupCustomerScreenModule includes TopupCustomerModule from the unnamed package rather than
     * an extras module of this package; its bindings still live only in this screen's
     * subcomponent.
     */
    @ContributesAndroidInjector(modules = [TopupCustomerScreenModule::class])
    abstract fun topupCustomerActivity(): TopupCustomerActivity

    /**
     * LocationScreenModule also provides an unqualified String read from this activity's intent;
     * see its companion below.
     */
    @ContributesAndroidInjector(modules = [LocationScreenModule::class])
    abstract fun locationActivity(): LocationActivity

    @ContributesAndroidInjector(modules = [BankingInfoScreenModule::class])
    abstract fun bankingInfoActivity(): BankingInfoActivity

    @ContributesAndroidInjector(modules = [LauncherScreenModule::class])
    abstract fun launcherActivity(): LauncherActivity

    /**
     * TopupScreenModule includes TopupExtrasModule, so TopUpFragment can inject values that
     * TopupActivity's subcomponent binds.
     */
    @ContributesAndroidInjector(modules = [TopupScreenModule::class])
    abstract fun topupActivity(): TopupActivity

    /**
     * No modules: this subcomponent adds neither bindings nor fragment injectors. FaceMaskActivity
     * can inject only what the app component binds, and a fragment it hosts needs an injector
     * declared elsewhere in that component.
     */
    @ContributesAndroidInjector
    abstract fun faceMaskActivity(): FaceMaskActivity

    /**
     * The fragment this screen hosts is BookingDetailFragment, declared in
     * MarketPlaceDetailScreenModule together with MarketPlaceDetailExtrasModule.
     */
    @ContributesAndroidInjector(modules = [MarketPlaceDetailScreenModule::class])
    abstract fun marketPlaceDetailActivity(): MarketPlaceDetailActivity

    @ContributesAndroidInjector(modules = [DispatchScreenModule::class])
    abstract fun dispatchActivity(): DispatchActivity

    @ContributesAndroidInjector(modules = [SignInScreenModule::class])
    abstract fun signInActivity(): SignInActivity

    @ContributesAndroidInjector(modules = [NoteScreenModule::class])
    abstract fun noteActivity(): NoteActivity

    /**
     * ScheduleDetailActivity's fragment is TripDetailFragment. TripDetailActivity, by contrast,
     * nests BookReservationDetailFragment (see TripDetailScreenModule).
     */
    @ContributesAndroidInjector(modules = [ScheduleDetailScreenModule::class])
    abstract fun scheduleDetailActivity(): ScheduleDetailActivity

    @ContributesAndroidInjector(modules = [ScheduleScreenModule::class])
    abstract fun scheduleActivity(): ScheduleActivity

    @ContributesAndroidInjector(modules = [CalendarScreenModule::class])
    abstract fun calendarActivity(): CalendarActivity

    @ContributesAndroidInjector(modules = [ThirdPartyScreenModule::class])
    abstract fun thirdPartyActivity(): ThirdPartyActivity

    /**
     * PackageInfoFragment also has an injector under ReceiptDetailScreenModule. Each activity's
     * subcomponent resolves its own, so the two sibling declarations do not clash.
     */
    @ContributesAndroidInjector(modules = [PackageInfoScreenModule::class])
    abstract fun packageInfoActivity(): PackageInfoActivity

    @ContributesAndroidInjector(modules = [MessagesScreenModule::class])
    abstract fun messagesActivity(): MessagesActivity

    /**
     * Like FaceMaskActivity and BooksActivity, MainActivity gets a subcomponent with no screen
     * module, hence no screen-level bindings and no fragment injectors from this file.
     */
    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    /**
     * ProfileActivity's nested fragment is MoreProfileFragment.
     */
    @ContributesAndroidInjector(modules = [ProfileScreenModule::class])
    abstract fun profileActivity(): ProfileActivity

    @ContributesAndroidInjector(modules = [SettingScreenModule::class])
    abstract fun settingActivity(): SettingActivity

    @ContributesAndroidInjector(modules = [ShiftScreenModule::class])
    abstract fun shiftActivity(): ShiftActivity

    @ContributesAndroidInjector(modules = [LicensePlateScreenModule::class])
    abstract fun licensePlateActivity(): LicensePlateActivity

    @ContributesAndroidInjector(modules = [LocationAdviceScreenModule::class])
    abstract fun locationAdviceActivity(): LocationAdviceActivity

    @ContributesAndroidInjector(modules = [AboutScreenModule::class])
    abstract fun aboutActivity(): AboutActivity

    @ContributesAndroidInjector(modules = [MarketFilterScreenModule::class])
    abstract fun marketFilterActivity(): MarketFilterActivity

    /**
     * SettlementHistoryFragment is this screen's fragment; ReportSettlementExtrasModule's bindings
     * stay inside this subcomponent.
     */
    @ContributesAndroidInjector(modules = [ReportSettlementScreenModule::class])
    abstract fun reportSettlementActivity(): ReportSettlementActivity

    @ContributesAndroidInjector(modules = [ReportBookingDetailScreenModule::class])
    abstract fun reportBookingDetailActivity(): ReportBookingDetailActivity

    /**
     * ReportFareDetailScreenModule includes ReportIntentModule, so the fare detail fragment is
     * injected with values from this screen's subcomponent.
     */
    @ContributesAndroidInjector(modules = [ReportFareDetailScreenModule::class])
    abstract fun reportFareDetailActivity(): ReportFareDetailActivity

    /**
     * EarningScreenModule includes EarningActivityModule, whose bindings
     * ReportEarningsInfoFragment receives through the nested subcomponent.
     */
    @ContributesAndroidInjector(modules = [EarningScreenModule::class])
    abstract fun earningActivity(): EarningActivity

    /**
     * BooksActivity has no screen module, the same as FaceMaskActivity and MainActivity.
     */
    @ContributesAndroidInjector
    abstract fun booksActivity(): BooksActivity

    @ContributesAndroidInjector(modules = [SignatureScreenModule::class])
    abstract fun signatureActivity(): SignatureActivity

    /**
     * This is the only screen module here that declares several fragment injectors;
     * ReceiptModule's bindings are shared by all of them.
     */
    @ContributesAndroidInjector(modules = [ReceiptDetailScreenModule::class])
    abstract fun receiptDetailActivity(): ReceiptDetailActivity

    @ContributesAndroidInjector(modules = [ReferralScreenModule::class])
    abstract fun referralActivity(): ReferralActivity

    @ContributesAndroidInjector(modules = [ReferralHistoryScreenModule::class])
    abstract fun referralHistoryActivity(): ReferralHistoryActivity

    /**
     * ReferralReportScreenModule and ReferralReportDetailScreenModule each include their own
     * extras module, so the report and its detail screen see different bindings.
     */
    @ContributesAndroidInjector(modules = [ReferralReportScreenModule::class])
    abstract fun referralReportActivity(): ReferralReportActivity

    @ContributesAndroidInjector(modules = [ReferralReportDetailScreenModule::class])
    abstract fun referralReportDetailActivity(): ReferralReportDetailActivity

    @ContributesAndroidInjector(modules = [WithDrawScreenModule::class])
    abstract fun withDrawActivity(): WithDrawActivity

    @ContributesAndroidInjector(modules = [DocumentDetailScreenModule::class])
    abstract fun documentDetailActivity(): DocumentDetailActivity

    @ContributesAndroidInjector(modules = [DocumentsScreenModule::class])
    abstract fun documentsActivity(): DocumentsActivity

    /**
     * TripDetailScreenModule includes TripDetailExtrasModule and nests
     * BookReservationDetailFragment, not TripDetailFragment.
     */
    @ContributesAndroidInjector(modules = [TripDetailScreenModule::class])
    abstract fun tripDetailActivity(): TripDetailActivity

    @ContributesAndroidInjector(modules = [TermScreenModule::class])
    abstract fun termActivity(): TermActivity
}

/** ServerActivity's fragment. */
@Module
abstract class ServerScreenModule {
    @ContributesAndroidInjector
    abstract fun serverFragment(): ServerFragment
}

/** FleetActivity's fragment. */
@Module
abstract class FleetScreenModule {
    @ContributesAndroidInjector
    abstract fun fleetFragment(): FleetFragment
}

/** ListRequestsTripActivity's fragment, with the extras the fragment injects. */
@Module(includes = [RouteModule::class])
abstract class ListRequestsTripScreenModule {
    /**
     * TripRequestsFragment is injected from a child of ListRequestsTripActivity's subcomponent, so
     * it receives RouteModule's bindings.
     */
    @ContributesAndroidInjector
    abstract fun tripRequestsFragment(): TripRequestsFragment
}

/** HistoryActivity's fragment. */
@Module
abstract class HistoryScreenModule {
    @ContributesAndroidInjector
    abstract fun historyFragment(): HistoryFragment
}

/** PreferredActivity's fragment. */
@Module
abstract class PreferredScreenModule {
    @ContributesAndroidInjector
    abstract fun preferredFragment(): PreferredFragment
}

/** DeliveryActivity's fragment. */
@Module(includes = [DeliveryExtrasModule::class])
abstract class DeliveryScreenModule {
    /**
     * DeliveryFragment sees DeliveryExtrasModule's bindings through DeliveryActivity's
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun deliveryFragment(): DeliveryFragment
}

/** TransactionHistoryActivity's fragment. */
@Module
abstract class TransactionHistoryScreenModule {
    @ContributesAndroidInjector
    abstract fun transactionHistoryFragment(): TransactionHistoryFragment
}

/** CashWalletHistoryActivity's fragment. */
@Module
abstract class CashWalletHistoryScreenModule {
    @ContributesAndroidInjector
    abstract fun cashWalletHistoryFragment(): CashWalletHistoryFragment
}

/** CashWalletActivity's fragment. */
@Module
abstract class CashWalletScreenModule {
    @ContributesAndroidInjector
    abstract fun cashWalletFragment(): CashWalletFragment
}

/** ListWalletsActivity's fragment. */
@Module
abstract class ListWalletsScreenModule {
    @ContributesAndroidInjector
    abstract fun listWalletsFragment(): ListWalletsFragment
}

/** ChangePasswordActivity's fragment. */
@Module
abstract class ChangePasswordScreenModule {
    @ContributesAndroidInjector
    abstract fun changePasswordFragment(): ChangePasswordFragment
}

/** NotificationDetailActivity's fragment, with the extras the fragment injects. */
@Module(includes = [NotificationDetailExtrasModule::class])
abstract class NotificationDetailScreenModule {
    /**
     * The notification detail fragment resolves its extras from the enclosing
     * NotificationDetailActivity subcomponent, not from its own.
     */
    @ContributesAndroidInjector
    abstract fun notificationDetailFragment(): NotificationDetailFragment
}

/** NotificationActivity's fragment. */
@Module
abstract class NotificationScreenModule {
    @ContributesAndroidInjector
    abstract fun notificationsFragment(): NotificationsFragment
}

/** EmergencyActivity's fragment. */
@Module
abstract class EmergencyScreenModule {
    @ContributesAndroidInjector
    abstract fun emergencyFragment(): EmergencyFragment
}

/** EmergencyAddActivity's fragment, with the extras the fragment injects. */
@Module(includes = [EmergencyAddExtrasModule::class])
abstract class EmergencyAddScreenModule {
    @ContributesAndroidInjector
    abstract fun emergencyContactAddFragment(): EmergencyContactAddFragment
}

/** UpdateActivity's fragment, with the extras the fragment injects. */
@Module(includes = [UpdateExtrasModule::class])
abstract class UpdateScreenModule {
    /**
     * UpdateFragment gets UpdateExtrasModule's bindings from the enclosing UpdateActivity
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun updateFragment(): UpdateFragment
}

/** AddCardActivity's fragment, with the extras the fragment injects. */
@Module(includes = [AddCardExtrasModule::class])
abstract class AddCardScreenModule {
    /**
     * AddCardFragment's values come from AddCardExtrasModule, bound one level up in
     * AddCardActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun addCardFragment(): AddCardFragment
}

/** TopupCustomerActivity's fragment, with the extras the fragment injects. */
@Module(includes = [TopupCustomerModule::class])
abstract class TopupCustomerScreenModule {
    @ContributesAndroidInjector
    abstract fun topUpCustomerFragment(): TopUpCustomerFragment
}

/** LocationActivity's fragment. */
@Module
abstract class LocationScreenModule {
    @ContributesAndroidInjector
    abstract fun locationFragment(): LocationFragment

    companion object {
        /** The destination text the place search starts from (`LocationActivity.createIntent`, extra "key_de"). */
        @dagger.Provides
        @JvmStatic
        fun provideDestination(activity: LocationActivity): String = activity.intent?.getStringExtra("key_de") ?: ""
    }
}

/** BankingInfoActivity's fragment. */
@Module
abstract class BankingInfoScreenModule {
    @ContributesAndroidInjector
    abstract fun bankingInfoFragment(): BankingInfoFragment
}

/** LauncherActivity's fragment. */
@Module
abstract class LauncherScreenModule {
    @ContributesAndroidInjector
    abstract fun launcherFragment(): LauncherFragment
}

/** TopupActivity's fragment. */
@Module(includes = [TopupExtrasModule::class])
abstract class TopupScreenModule {
    /**
     * TopUpFragment reads TopupExtrasModule's bindings from TopupActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun topUpFragment(): TopUpFragment
}

/** MarketPlaceDetailActivity's fragment, with the extras the fragment injects. */
@Module(includes = [MarketPlaceDetailExtrasModule::class])
abstract class MarketPlaceDetailScreenModule {
    /**
     * BookingDetailFragment gets MarketPlaceDetailExtrasModule's bindings from the
     * MarketPlaceDetailActivity subcomponent; those bindings exist under no other screen.
     */
    @ContributesAndroidInjector
    abstract fun bookingDetailFragment(): BookingDetailFragment
}

/** DispatchActivity's fragment. */
@Module
abstract class DispatchScreenModule {
    @ContributesAndroidInjector
    abstract fun dispatchFragment(): DispatchFragment
}

/** SignInActivity's fragment, with the extras the fragment injects. */
@Module(includes = [SignInExtrasModule::class])
abstract class SignInScreenModule {
    /**
     * SignInFragment can inject SignInExtrasModule's values because this module includes it.
     */
    @ContributesAndroidInjector
    abstract fun signInFragment(): SignInFragment
}

/** NoteActivity's fragment. */
@Module(includes = [NoteExtrasModule::class])
abstract class NoteScreenModule {
    /**
     * NoteFragment reads NoteExtrasModule's bindings through NoteActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun noteFragment(): NoteFragment
}

/** ScheduleDetailActivity's fragment, with the extras the fragment injects. */
@Module(includes = [ScheduleDetailExtrasModule::class])
abstract class ScheduleDetailScreenModule {
    /**
     * TripDetailFragment is injected here with ScheduleDetailExtrasModule's bindings;
     * TripDetailScreenModule declares no injector for this class.
     */
    @ContributesAndroidInjector
    abstract fun tripDetailFragment(): TripDetailFragment
}

/** ScheduleActivity's fragment. */
@Module(includes = [ScheduleExtrasModule::class])
abstract class ScheduleScreenModule {
    /**
     * ScheduleFragment sees ScheduleExtrasModule's bindings from ScheduleActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun scheduleFragment(): ScheduleFragment
}

/** CalendarActivity's fragment. */
@Module
abstract class CalendarScreenModule {
    @ContributesAndroidInjector
    abstract fun calendarFragment(): CalendarFragment
}

/** ThirdPartyActivity's fragment. */
@Module
abstract class ThirdPartyScreenModule {
    @ContributesAndroidInjector
    abstract fun thirdPartyFragment(): ThirdPartyFragment
}

/** MessagesActivity's fragment, with the extras the fragment injects. */
@Module(includes = [MessagesExtrasModule::class])
abstract class MessagesScreenModule {
    /**
     * MessagesFragment receives MessagesExtrasModule's bindings via MessagesActivity's
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun messagesFragment(): MessagesFragment
}

/** ProfileActivity's fragment. */
@Module
abstract class ProfileScreenModule {
    @ContributesAndroidInjector
    abstract fun moreProfileFragment(): MoreProfileFragment
}

/** SettingActivity's fragment. */
@Module
abstract class SettingScreenModule {
    @ContributesAndroidInjector
    abstract fun settingFragment(): SettingFragment
}

/** ShiftActivity's fragment. */
@Module
abstract class ShiftScreenModule {
    @ContributesAndroidInjector
    abstract fun shiftFragment(): ShiftFragment
}

/** LicensePlateActivity's fragment. */
@Module
abstract class LicensePlateScreenModule {
    @ContributesAndroidInjector
    abstract fun licensePlateFragment(): LicensePlateFragment
}

/** LocationAdviceActivity's fragment. */
@Module
abstract class LocationAdviceScreenModule {
    @ContributesAndroidInjector
    abstract fun locationAdviceFragment(): LocationAdviceFragment
}

/** AboutActivity's fragment. */
@Module
abstract class AboutScreenModule {
    @ContributesAndroidInjector
    abstract fun aboutFragment(): AboutFragment
}

/** MarketFilterActivity's fragment. */
@Module(includes = [MarketFilterExtrasModule::class])
abstract class MarketFilterScreenModule {
    /**
     * MarketFilterFragment sees MarketFilterExtrasModule's bindings from MarketFilterActivity's
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun marketFilterFragment(): MarketFilterFragment
}

/** ReportSettlementActivity's fragment, with the extras the fragment injects. */
@Module(includes = [ReportSettlementExtrasModule::class])
abstract class ReportSettlementScreenModule {
    /**
     * SettlementHistoryFragment sees ReportSettlementExtrasModule's values through the parent
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun settlementHistoryFragment(): SettlementHistoryFragment
}

/** ReportBookingDetailActivity's fragment. */
@Module(includes = [ReportBookingDetailExtrasModule::class])
abstract class ReportBookingDetailScreenModule {
    /**
     * ReportBookingDetailFragment receives ReportBookingDetailExtrasModule's bindings from its
     * activity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun reportBookingDetailFragment(): ReportBookingDetailFragment
}

/** ReportFareDetailActivity's fragment, with the extras the fragment injects. */
@Module(includes = [ReportIntentModule::class])
abstract class ReportFareDetailScreenModule {
    /**
     * ReportFareDetailFragment gets ReportIntentModule's bindings from ReportFareDetailActivity's
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun reportFareDetailFragment(): ReportFareDetailFragment
}

/** EarningActivity's fragment, with the extras the fragment injects. */
@Module(includes = [EarningActivityModule::class])
abstract class EarningScreenModule {
    /**
     * ReportEarningsInfoFragment is injected with EarningActivityModule's bindings held by
     * EarningActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun reportEarningsInfoFragment(): ReportEarningsInfoFragment
}

/** SignatureActivity's fragment. */
@Module
abstract class SignatureScreenModule {
    @ContributesAndroidInjector
    abstract fun signatureFragment(): SignatureFragment
}

/** ReceiptDetailActivity's fragments, with the extras the fragment injects. */
@Module(includes = [ReceiptModule::class])
abstract class ReceiptDetailScreenModule {
    /**
     * The injectors in this module share one activity subcomponent, so ReceiptModule's bindings
     * reach DeliveryDetailFragment, ReceiptDetailFragment and the package sheet alike.
     */
    @ContributesAndroidInjector
    abstract fun deliveryDetailFragment(): DeliveryDetailFragment

    @ContributesAndroidInjector
    abstract fun receiptFragment(): ReceiptDetailFragment

    /** The package sheet of a delivery's receipt (DeliveryDetailFragment adds it). */
    @ContributesAndroidInjector
    abstract fun packageInfoFragment(): PackageInfoFragment
}

/** PackageInfoActivity's fragment. */
@Module
abstract class PackageInfoScreenModule {
    /**
     * A second, separate injector for PackageInfoFragment. Hosted by PackageInfoActivity, it gets
     * no ReceiptModule bindings, only the app component's and the activity instance.
     */
    @ContributesAndroidInjector
    abstract fun packageInfoFragment(): PackageInfoFragment
}

/** ReferralActivity's fragment. */
@Module
abstract class ReferralScreenModule {
    @ContributesAndroidInjector
    abstract fun referralFragment(): ReferralFragment
}

/** ReferralHistoryActivity's fragment. */
@Module
abstract class ReferralHistoryScreenModule {
    @ContributesAndroidInjector
    abstract fun referralHistoryFragment(): ReferralHistoryFragment
}

/** ReferralReportActivity's fragment. */
@Module(includes = [ReferralReportExtrasModule::class])
abstract class ReferralReportScreenModule {
    /**
     * ReferralReportFragment sees ReferralReportExtrasModule's bindings from
     * ReferralReportActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun referralReportFragment(): ReferralReportFragment
}

/** ReferralReportDetailActivity's fragment. */
@Module(includes = [ReferralReportDetailExtrasModule::class])
abstract class ReferralReportDetailScreenModule {
    /**
     * ReferralReportDetailFragment reads ReferralReportDetailExtrasModule's values through its
     * activity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun referralReportDetailFragment(): ReferralReportDetailFragment
}

/** WithDrawActivity's fragment, with the extras the fragment injects. */
@Module(includes = [WithDrawModule::class])
abstract class WithDrawScreenModule {
    /**
     * WithdrawFragment receives WithDrawModule's bindings from WithDrawActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun withdrawFragment(): WithdrawFragment
}

/** DocumentDetailActivity's fragment, with the extras the fragment injects. */
@Module(includes = [DocumentModule::class])
abstract class DocumentDetailScreenModule {
    /**
     * DocumentDetailFragment gets DocumentModule's bindings from DocumentDetailActivity's
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun documentDetailFragment(): DocumentDetailFragment
}

/** DocumentsActivity's fragment. */
@Module
abstract class DocumentsScreenModule {
    @ContributesAndroidInjector
    abstract fun documentsFragment(): DocumentsFragment
}

/** TripDetailActivity's fragment. */
@Module(includes = [TripDetailExtrasModule::class])
abstract class TripDetailScreenModule {
    /**
     * BookReservationDetailFragment sees TripDetailExtrasModule's bindings from
     * TripDetailActivity's subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun bookReservationDetailFragment(): BookReservationDetailFragment
}

/** TermActivity's fragment. */
@Module
abstract class TermScreenModule {
    /**
     * TermScreenModule, like the modules without includes, only nests the fragment's injector:
     * TermFragment sees the app component's bindings and the TermActivity instance.
     */
    @ContributesAndroidInjector
    abstract fun termFragment(): TermFragment
}
