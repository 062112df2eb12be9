/*
 * Feeds ViewModelFactory: each @Binds @IntoMap method adds one entry to the Map<Class<out
 * ViewModel>, Provider<ViewModel>> that Dagger builds, keyed by the class in its @ViewModelKey and
 * backed by the bound class's @Inject constructor. A screen's request goes from ViewModelProvider
 * to ViewModelFactory.create, which looks the requested class up in this map and calls the
 * provider it finds. The binding methods are abstract and never called: Dagger's processor reads
 * their parameters and annotations to generate the graph. The first method exposes the factory
 * itself under the framework's Factory type.
 */
package com.ralvalix.driver.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import unnamed.AboutViewModel
import unnamed.AddCardViewModel
import unnamed.BankingInfoViewModel
import unnamed.BooksViewModel
import unnamed.CashHistoryViewModel
import unnamed.CashWalletViewModel
import unnamed.ChangePasswordViewModel
import unnamed.CreditWalletViewModel
import unnamed.DeliveryViewModel
import unnamed.DispatchViewModel
import unnamed.DocumentDetailPresenter
import unnamed.DocumentsViewModel
import unnamed.EarningViewModel
import unnamed.EmergencyAddViewModel
import unnamed.EmergencyViewModel
import unnamed.FaceMaskViewModel
import unnamed.FleetViewModel
import unnamed.HistoryViewModel
import unnamed.ReceiptDetailViewModel
import unnamed.LauncherViewModel
import unnamed.LicensePlateViewModel
import unnamed.ListRequestsTripViewModel
import unnamed.LocationAdviceViewModel
import unnamed.LocationViewModel
import unnamed.MainViewModel
import unnamed.MarketPlaceDetailViewModel
import unnamed.MessagesViewModel
import unnamed.NotePresenter
import unnamed.NotificationDetailViewModel
import unnamed.NotificationViewModel
import unnamed.PackageInfoViewModel
import unnamed.PreferredViewModel
import unnamed.ProfileViewModel
import unnamed.ReferralHistoryViewModel
import unnamed.ReferralPresenter
import unnamed.ReferralReportViewModel
import unnamed.ReferralViewModel
import unnamed.ReportSettlementViewModel
import unnamed.ReportBookingDetailViewModel
import unnamed.ReportFareDetailViewModel
import unnamed.ScheduleDetailViewModel
import unnamed.ScheduleViewModel
import unnamed.ServerViewModel
import unnamed.SettingViewModel
import unnamed.ShiftViewModel
import unnamed.SignInViewModel
import unnamed.SignatureViewModel
import unnamed.TermViewModel
import unnamed.ThirdPartyViewModel
import unnamed.TopUpCustomerViewModel
import unnamed.TopupViewModel
import unnamed.TransactionHistoryViewModel
import unnamed.TripDetailViewModel
import unnamed.UpdateViewModel
import unnamed.WalletBalanceViewModel
import unnamed.WithdrawViewModel

/**
 * The view models, keyed by class, one for each view-model type that a screen (`AppActivity2<VM>`) names, and the
 * factory that makes them. Each has an `@Inject` constructor; `AppViewModel.repository` is injected with it.
 */
@Module
abstract class ViewModelModule {

    /**
     * Lets code that injects ViewModelProvider.Factory receive the singleton ViewModelFactory, and
     * with it this module's map; without this binding Dagger has nothing to supply for the
     * framework type, and the build fails wherever that type is requested.
     */
    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * In every entry the key's class equals the parameter type; the factory casts the provider's
     * result to the requested class without a check, so a key naming a different class would
     * surface later as a ClassCastException where the screen uses the view model.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AboutViewModel::class)
    abstract fun bindAboutViewModel(viewModel: AboutViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AddCardViewModel::class)
    abstract fun bindAddCardViewModel(viewModel: AddCardViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BankingInfoViewModel::class)
    abstract fun bindBankingInfoViewModel(viewModel: BankingInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BooksViewModel::class)
    abstract fun bindBooksViewModel(viewModel: BooksViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CashHistoryViewModel::class)
    abstract fun bindCashHistoryViewModel(viewModel: CashHistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CashWalletViewModel::class)
    abstract fun bindCashWalletViewModel(viewModel: CashWalletViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ChangePasswordViewModel::class)
    abstract fun bindChangePasswordViewModel(viewModel: ChangePasswordViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CreditWalletViewModel::class)
    abstract fun bindCreditWalletViewModel(viewModel: CreditWalletViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DeliveryViewModel::class)
    abstract fun bindDeliveryViewModel(viewModel: DeliveryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DispatchViewModel::class)
    abstract fun bindDispatchViewModel(viewModel: DispatchViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DocumentDetailPresenter::class)
    abstract fun bindDocumentDetailPresenter(viewModel: DocumentDetailPresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DocumentsViewModel::class)
    abstract fun bindDocumentsViewModel(viewModel: DocumentsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EarningViewModel::class)
    abstract fun bindEarningViewModel(viewModel: EarningViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyAddViewModel::class)
    abstract fun bindEmergencyAddViewModel(viewModel: EmergencyAddViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyViewModel::class)
    abstract fun bindEmergencyViewModel(viewModel: EmergencyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FaceMaskViewModel::class)
    abstract fun bindFaceMaskViewModel(viewModel: FaceMaskViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FleetViewModel::class)
    abstract fun bindFleetViewModel(viewModel: FleetViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HistoryViewModel::class)
    abstract fun bindHistoryViewModel(viewModel: HistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LauncherViewModel::class)
    abstract fun bindLauncherViewModel(viewModel: LauncherViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LicensePlateViewModel::class)
    abstract fun bindLicensePlateViewModel(viewModel: LicensePlateViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ListRequestsTripViewModel::class)
    abstract fun bindListRequestsTripViewModel(viewModel: ListRequestsTripViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LocationAdviceViewModel::class)
    abstract fun bindLocationAdviceViewModel(viewModel: LocationAdviceViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LocationViewModel::class)
    abstract fun bindLocationViewModel(viewModel: LocationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    abstract fun bindMainViewModel(viewModel: MainViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MarketPlaceDetailViewModel::class)
    abstract fun bindMarketPlaceDetailViewModel(viewModel: MarketPlaceDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MessagesViewModel::class)
    abstract fun bindMessagesViewModel(viewModel: MessagesViewModel): ViewModel

    /**
     * The factory first tries an exact map lookup, so a screen naming NotePresenter gets this
     * provider directly; a screen naming a supertype falls through to the factory's scan for an
     * assignable key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(NotePresenter::class)
    abstract fun bindNotePresenter(viewModel: NotePresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(NotificationDetailViewModel::class)
    abstract fun bindNotificationDetailViewModel(viewModel: NotificationDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(NotificationViewModel::class)
    abstract fun bindNotificationViewModel(viewModel: NotificationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PackageInfoViewModel::class)
    abstract fun bindPackageInfoViewModel(viewModel: PackageInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PreferredViewModel::class)
    abstract fun bindPreferredViewModel(viewModel: PreferredViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileViewModel::class)
    abstract fun bindProfileViewModel(viewModel: ProfileViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReferralHistoryViewModel::class)
    abstract fun bindReferralHistoryViewModel(viewModel: ReferralHistoryViewModel): ViewModel

    /**
     * ReferralPresenter and ReferralViewModel are separate keys with separate providers: a request
     * for one returns the other only through the factory's fallback scan, and only if the
     * requested class is a supertype of the other's key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ReferralPresenter::class)
    abstract fun bindReferralPresenter(viewModel: ReferralPresenter): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReferralReportViewModel::class)
    abstract fun bindReferralReportViewModel(viewModel: ReferralReportViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReferralViewModel::class)
    abstract fun bindReferralViewModel(viewModel: ReferralViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReportBookingDetailViewModel::class)
    abstract fun bindReportBookingDetailViewModel(viewModel: ReportBookingDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReportFareDetailViewModel::class)
    abstract fun bindReportFareDetailViewModel(viewModel: ReportFareDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleDetailViewModel::class)
    abstract fun bindScheduleDetailViewModel(viewModel: ScheduleDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleViewModel::class)
    abstract fun bindScheduleViewModel(viewModel: ScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ServerViewModel::class)
    abstract fun bindServerViewModel(viewModel: ServerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SettingViewModel::class)
    abstract fun bindSettingViewModel(viewModel: SettingViewModel): ViewModel

    /**
     * Entries follow no strict order. Order has no effect on exact lookups, but in the fallback
     * scan the first assignable key in the map's iteration order decides which provider is used;
     * for example, a request for ViewModel itself matches whichever entry comes first.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ReportSettlementViewModel::class)
    abstract fun bindReportSettlementViewModel(viewModel: ReportSettlementViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ShiftViewModel::class)
    abstract fun bindShiftViewModel(viewModel: ShiftViewModel): ViewModel

    /**
     * The map holds providers rather than instances: ViewModelProvider calls the factory only when
     * the screen's store has no view model of that class yet, so this constructor runs once per
     * store and the instance outlives configuration changes.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SignInViewModel::class)
    abstract fun bindSignInViewModel(viewModel: SignInViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SignatureViewModel::class)
    abstract fun bindSignatureViewModel(viewModel: SignatureViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TermViewModel::class)
    abstract fun bindTermViewModel(viewModel: TermViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ThirdPartyViewModel::class)
    abstract fun bindThirdPartyViewModel(viewModel: ThirdPartyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TopUpCustomerViewModel::class)
    abstract fun bindTopUpCustomerViewModel(viewModel: TopUpCustomerViewModel): ViewModel

    /**
     * TopUpCustomerViewModel and TopupViewModel are distinct keys despite their similar names;
     * keys are compared by class, so each screen must name the exact one it means.
     */
    @Binds
    @IntoMap
    @ViewModelKey(TopupViewModel::class)
    abstract fun bindTopupViewModel(viewModel: TopupViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TransactionHistoryViewModel::class)
    abstract fun bindTransactionHistoryViewModel(viewModel: TransactionHistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TripDetailViewModel::class)
    abstract fun bindTripDetailViewModel(viewModel: TripDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UpdateViewModel::class)
    abstract fun bindUpdateViewModel(viewModel: UpdateViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(WalletBalanceViewModel::class)
    abstract fun bindWalletBalanceViewModel(viewModel: WalletBalanceViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(WithdrawViewModel::class)
    abstract fun bindWithdrawViewModel(viewModel: WithdrawViewModel): ViewModel

    /**
     * If a screen's view-model class has no entry here and is no supertype of any key, the factory
     * throws IllegalArgumentException naming that class, so each new view model needs a binding in
     * this form.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ReceiptDetailViewModel::class)
    abstract fun bindReceiptDetailViewModel(viewModel: ReceiptDetailViewModel): ViewModel
}
