package com.ralvalix.driver.di

import dagger.Module
import dagger.android.ContributesAndroidInjector
import unnamed.AdjustFeesFragment
import unnamed.BookDetailFragment
import unnamed.BookingListFragment
import unnamed.CreateRouteFragment
import unnamed.FaceMaskFragment
import unnamed.HomeFragment
import unnamed.IntercityRequestFragment
import unnamed.IntercityScheduleFragment
import unnamed.MoreFragment
import unnamed.MyTripsFragment
import unnamed.ReportFragment
import unnamed.NearbyTripsFragment
import unnamed.PaymentCompletedDoneFragment
import unnamed.ReceiptDeliveryFragment
import unnamed.ReceiptListFragment
import unnamed.ReceiptListFragment2
import unnamed.TripsFragment

/**
 * Injectors of the fragments that screens make with plain constructors (the main screen's tabs, the booking,
 * face-mask, route and receipt pieces) and that need nothing of their screen's intent: `BaseFragment.onAttach`
 * injects them (the bus) through these. Fragments that a screen gets from Dagger have their injector in that
 * screen's module instead (see [ActivityBindingModule]).
 */
@Module
abstract class FragmentBindingModule {

    @ContributesAndroidInjector
    abstract fun adjustFeesFragment(): AdjustFeesFragment

    @ContributesAndroidInjector
    abstract fun bookDetailFragment(): BookDetailFragment

    @ContributesAndroidInjector
    abstract fun bookingListFragment(): BookingListFragment

    @ContributesAndroidInjector
    abstract fun createRouteFragment(): CreateRouteFragment

    @ContributesAndroidInjector
    abstract fun faceMaskFragment(): FaceMaskFragment

    @ContributesAndroidInjector(modules = [HomeFragmentExtrasModule::class])
    abstract fun homeFragment(): HomeFragment

    @ContributesAndroidInjector
    abstract fun intercityRequestFragment(): IntercityRequestFragment

    @ContributesAndroidInjector
    abstract fun intercityScheduleFragment(): IntercityScheduleFragment

    @ContributesAndroidInjector
    abstract fun moreFragment(): MoreFragment

    @ContributesAndroidInjector
    abstract fun myTripsFragment(): MyTripsFragment

    @ContributesAndroidInjector
    abstract fun nearbyTripsFragment(): NearbyTripsFragment

    @ContributesAndroidInjector
    abstract fun paymentCompletedDoneFragment(): PaymentCompletedDoneFragment

    @ContributesAndroidInjector
    abstract fun receiptDeliveryFragment(): ReceiptDeliveryFragment

    @ContributesAndroidInjector
    abstract fun receiptListFragment(): ReceiptListFragment

    @ContributesAndroidInjector
    abstract fun receiptListFragment2(): ReceiptListFragment2

    @ContributesAndroidInjector
    abstract fun tripsFragment(): TripsFragment

    @ContributesAndroidInjector
    abstract fun reportFragment(): ReportFragment

    // The face-mask result (FaceMaskActivity) and the jobs tab's intercity page (TripsFragment) are made plainly too.
    @ContributesAndroidInjector
    abstract fun faceMaskResultFragment(): unnamed.FaceMaskResultFragment

    @ContributesAndroidInjector
    abstract fun intercityTripsFragment(): unnamed.IntercityTripsFragment
}
