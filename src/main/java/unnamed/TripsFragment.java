/*
 * Hosts a pager of up to three trip pages and keeps their tab titles, dot badges, filter button
 * and account banner in step with the presenter. onViewCreated reads feature flags from the
 * presenter, registers LiveData observers and finally calls updateUnderReviewBanner, which
 * rebuilds the tabs through setupTabs. Otto bus events also rebuild the tabs or toggle dots. The
 * flags isNearbyEnabled, isIntercityEnabled and isShowMarketplace drive both the adapter's page
 * count and which fragment fills page 1, so they must be set before setupTabs runs. Views are
 * looked up through getCachedView, whose cache is emptied when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import com.woma.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class TripsFragment extends BaseFragment<MainViewModel> {
	/**
	 * Maps view ids to views found under the fragment root. It is created lazily by getCachedView
	 * and emptied in onDestroyView so views from an old hierarchy are not reused.
	 */
	public HashMap viewCache;
	/**
	 * Taken from the presenter's car-hailing status, with null read as false. It gates the filter
	 * tooltip and, together with isIntercityEnabled, the intercity page.
	 */
	public boolean isShowMarketplace;
	public boolean isIntercityEnabled;
	public boolean isNearbyEnabled;
	/**
	 * Starts true. TripListObserver sets it false after scheduling the automatic switch to page 1,
	 * which stops later data updates from switching again.
	 */
	public boolean canAutoSwitch = true;
	/**
	 * Each dot is taken from a freshly inflated custom tab view in setupTabs and is null before
	 * that, so every caller checks for null first.
	 */
	public ImageView intercityDot;
	public ImageView nearbyDot;
	public ImageView confirmedDot;
	/**
	 * Kept so setupTabs can remove the previous listener before adding a new one. Without this,
	 * each rebuild would stack another listener on the same tab strip or pager.
	 */
	private TabLayout.OnTabSelectedListener tabSelectedListener;
	private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

	/**
	 * Page content is fixed by position: 0 is MyTripsFragment, 1 is the nearby-or-intercity
	 * choice, and any higher position is IntercityTripsFragment.
	 */
	public final class TripsPagerAdapter extends TabPagerBase<Fragment> {
		/**
		 * Constructor for TripsPagerAdapter.
		 *
		 * @param mFragmentManager FragmentManager
		 */
		public TripsPagerAdapter(FragmentManager mFragmentManager) {
			super(mFragmentManager);
		}

		@Override
		public Fragment createFragment(int position) {
			// Page 1 gets NearbyTripsFragment when nearby is on. Otherwise it gets
			// IntercityTripsFragment only when intercity and marketplace are both on, and
			// NearbyTripsFragment in every other case. Position 0 and the default case replace
			// this choice.
			Fragment mFragment = isNearbyEnabled ? new NearbyTripsFragment()
					: isIntercityEnabled && isShowMarketplace ? new IntercityTripsFragment() : new NearbyTripsFragment();

			switch (position) {
				case 0:
					mFragment = new MyTripsFragment();
					break;
				case 1:
					break;
				default:
					mFragment = new IntercityTripsFragment();
					break;
			}

			return mFragment;
		}

		@Override
		public int getCount() {
			// Example: nearby on, intercity on and marketplace off gives 1 + 1 = 2 pages. With all
			// three on, the count is 3.
			int count = 1;
			if (isNearbyEnabled) {
				count++;
			}
			if (isIntercityEnabled && isShowMarketplace) {
				count++;
			}
			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String item;

			// This pick only survives for position 1. Positions 0 and 2 get fixed titles and every
			// other position an empty string.
			if (isNearbyEnabled) {
				item = getString(R.string.trips_nearby);
			}
			else if (isIntercityEnabled) {
				item = getString(R.string.book_intercity);
			}
			else {
				item = "";
			}

			switch (position) {
				case 0:
					item = getString(R.string.trips_confirmed);
					break;
				case 1:
					break;
				case 2:
					item = getString(R.string.book_intercity);
					break;
				default:
					item = "";
					break;
			}

			return item;
		}
	}

	@Inject
	public TripsFragment() {
	}

	/**
	 * These static accessors let TripListObserver and the anonymous listeners below read and
	 * change the fragment's flags and dot views.
	 */
	public static final void triggerFilterTooltip(TripsFragment fragment) {
		fragment.showFilterTooltip();
	}

	public static final boolean getCanAutoSwitch(TripsFragment fragment) {
		return fragment.canAutoSwitch;
	}

	public static final ImageView getIntercityDot(TripsFragment fragment) {
		return fragment.intercityDot;
	}

	public static final ImageView getNearbyDot(TripsFragment fragment) {
		return fragment.nearbyDot;
	}

	public static final boolean getShowMarketplace(TripsFragment fragment) {
		return fragment.isShowMarketplace;
	}

	public static final boolean getIntercityEnabled(TripsFragment fragment) {
		return fragment.isIntercityEnabled;
	}

	public static final boolean getNearbyEnabled(TripsFragment fragment) {
		return fragment.isNearbyEnabled;
	}

	public static final void setCanAutoSwitch(TripsFragment fragment, boolean canAutoSwitch) {
		fragment.canAutoSwitch = canAutoSwitch;
	}

	public final void showFilterTooltip() {
		// The tooltip appears only when these state checks pass, page 1 is selected, marketplace
		// is on, and the presenter reports that the filter tooltip is due.
		if (getLifecycleState() != 6 && getLifecycleState() != 4 && getActivityMode() != 4) {
			TabLayout tabLayout = (TabLayout) this.getCachedView(R.id.tabLayout);
			if (tabLayout.getSelectedTabPosition() == 1 && this.isShowMarketplace) {
				if (((MainViewModel) this.getPresenter()).shouldShowToolTipFilter()) {
					Context context = this.getContext();
					SimpleTooltip.Builder tooltip = new SimpleTooltip.Builder(context);
					tooltip.anchorView((ImageView) this.getCachedView(R.id.btn_filter));
					tooltip.text(this.getString(R.string.tooltip_marketplace_filter));
					tooltip.contentView(R.layout.tooltip);
					tooltip.gravity(80);
					tooltip.backgroundColor(Color.parseColor("#5891D8"));
					tooltip.animated(true);
					tooltip.margin(0.0F);
					tooltip.dismissOnInsideTouch(false);
					tooltip.build().show();
				}
			}
		}
	}

	public final void updateUnderReviewBanner() {
		// Tabs are rebuilt on every banner update, so this also resets the pager to page 0.
		this.setupTabs();
		// A null car-hailing status is not TRUE, so the banner is shown in that case as well.
		if (!Boolean.TRUE.equals(((MainViewModel) this.getPresenter()).getCarHailingStatus())) {
			if (Boolean.TRUE.equals(((MainViewModel) this.getPresenter()).isAutoAccept())) {
				TextView underReview = (TextView) this.getCachedView(R.id.tvUnderReview);
				// Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
				underReview.setText(HtmlCompat.fromHtml(this.getString(R.string.account_in_review), 0));
				underReview = (TextView) this.getCachedView(R.id.tvUnderReview);
				UtilsKt.addOnClick(underReview, null);
			} else {
				TextView underReview = (TextView) this.getCachedView(R.id.tvUnderReview);
				underReview.setText(this.getString(R.string.tap_to_completed_profile));
				underReview = (TextView) this.getCachedView(R.id.tvUnderReview);
				// For accounts without auto-accept, tapping the banner asks the presenter to mark
				// the pending notice.
				UtilsKt.setOnClick(underReview, new Function1<View, Unit>() {
					@Override
					public Unit invoke(View it) {
						((MainViewModel) TripsFragment.this.getPresenter()).markPendingNotice();
						return Unit.INSTANCE;
					}
				});
			}

			TextView underReview = (TextView) this.getCachedView(R.id.tvUnderReview);
			UtilsKt.show(underReview);
		} else {
			TextView underReview = (TextView) this.getCachedView(R.id.tvUnderReview);
			UtilsKt.hide(underReview);
		}
	}

	@SuppressLint({"InflateParams"})
	public final void setupTabs() {
		FragmentManager childFragmentManager = this.getChildFragmentManager();
		final TripsPagerAdapter adapter = new TripsPagerAdapter(childFragmentManager);
		com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager);
		// With at most three pages, a limit of 3 keeps every page alive off screen, so switching
		// tabs does not recreate them.
		pager.setOffscreenPageLimit(3);
		pager = (com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager);
		pager.setAdapter(adapter);
		pager = (com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager);
		pager.setAllowSwipe(false);
		TabLayout tabLayout = (TabLayout) this.getCachedView(R.id.tabLayout);
		// setupWithViewPager rebuilds the tabs from the adapter's count and titles, which is why
		// custom views are attached only after this call.
		tabLayout.setupWithViewPager((com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager));
		tabLayout = (TabLayout) this.getCachedView(R.id.tabLayout);
		if (this.tabSelectedListener != null) {
			tabLayout.removeOnTabSelectedListener(this.tabSelectedListener);
		}
		this.tabSelectedListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The filter button's visibility is managed only when nearby is on: it is shown on
				// page 1 and hidden on other pages.
				if (TripsFragment.getNearbyEnabled(TripsFragment.this)) {
					if (tab.getPosition() != 1) {
						ImageView filterButton = (ImageView) TripsFragment.this.getCachedView(R.id.btn_filter);
						UtilsKt.hide(filterButton);
					} else {
						ImageView filterButton = (ImageView) TripsFragment.this.getCachedView(R.id.btn_filter);
						UtilsKt.show(filterButton);
					}
				}

				// Looks up the selected page's fragment from the adapter. A nearby page is asked
				// for a one-off location request, and an intercity page is told it was selected.
				Fragment fragment = adapter.getFragment(tab.getPosition());
				if (fragment instanceof NearbyTripsFragment) {
					((NearbyTripsFragment) fragment).requestLocationOnce();
				} else if (fragment instanceof IntercityTripsFragment) {
					((IntercityTripsFragment) fragment).onPageSelected();
				}

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		};
		tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
		pager = (com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager);
		if (this.pageChangeListener != null) {
			pager.removeOnPageChangeListener(this.pageChangeListener);
		}
		// Keeps the tab indicator in step with pager scrolling. The previous instance is removed
		// above so listeners do not pile up across rebuilds.
		this.pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener((TabLayout) this.getCachedView(R.id.tabLayout));
		pager.addOnPageChangeListener(this.pageChangeListener);
		pager = (com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager);
		// Every rebuild lands on page 0, so a refresh event also resets the selected tab.
		pager.setCurrentItem(0);
		// Inflated with no parent because each view is handed to a tab as its custom view; the
		// lint warning for this is suppressed on the method.
		View confirmTabLayout = this.getLayoutInflater().inflate(R.layout.tablayout_custom, null);
		View nearbyTabLayout = this.getLayoutInflater().inflate(R.layout.tablayout_custom, null);
		View intercityTabLayout = this.getLayoutInflater().inflate(R.layout.tablayout_custom, null);
		TextView confirmTextView = (TextView) confirmTabLayout.findViewById(R.id.tvTitle);
		TextView nearbyTextView = (TextView) nearbyTabLayout.findViewById(R.id.tvTitle);
		TextView intercityTextView = (TextView) intercityTabLayout.findViewById(R.id.tvTitle);
		// The dot fields are replaced on every rebuild, so the observers and event handlers act on
		// the newest inflated dots.
		this.intercityDot = (ImageView) intercityTabLayout.findViewById(R.id.imvDot);
		this.nearbyDot = (ImageView) nearbyTabLayout.findViewById(R.id.imvDot);
		this.confirmedDot = (ImageView) confirmTabLayout.findViewById(R.id.imvDot);
		// Custom tab views are attached only when there is more than one page. With a single page
		// the strip is hidden further down.
		if (adapter.getCount() > 1) {
			TabLayout.Tab tab = ((TabLayout) this.getCachedView(R.id.tabLayout)).getTabAt(0);
			confirmTextView.setText(this.getString(R.string.trips_confirmed));
			int remainingTrips = ((MainViewModel) this.getPresenter()).getRemainingTrips();
			if (tab != null) {
				tab.setCustomView(confirmTabLayout);
			}

			// This only shows the dot. A zero count leaves the newly inflated dot as its layout
			// defines it.
			if (remainingTrips > 0) {
				ImageView dot = this.confirmedDot;
				if (dot != null) {
					UtilsKt.show(dot);
				}
			}

			// Tab 1 gets the nearby view when nearby is on, otherwise the intercity view when
			// intercity is on.
			if (this.isNearbyEnabled) {
				TabLayout.Tab secondTab = ((TabLayout) this.getCachedView(R.id.tabLayout)).getTabAt(1);
				nearbyTextView.setText(this.getString(R.string.trips_nearby));
				if (secondTab != null) {
					secondTab.setCustomView(nearbyTabLayout);
				}
			} else if (this.isIntercityEnabled) {
				TabLayout.Tab secondTab = ((TabLayout) this.getCachedView(R.id.tabLayout)).getTabAt(1);
				intercityTextView.setText(this.getString(R.string.book_intercity));
				if (secondTab != null) {
					secondTab.setCustomView(intercityTabLayout);
				}
			}

			// getTabAt returns null for an index past the last tab, so with two pages the third
			// custom view is never attached.
			TabLayout.Tab thirdTab = ((TabLayout) this.getCachedView(R.id.tabLayout)).getTabAt(2);
			intercityTextView.setText(this.getString(R.string.book_intercity));
			if (thirdTab != null) {
				thirdTab.setCustomView(intercityTabLayout);
			}
		}

		// A lone page needs no tab strip, so the strip is hidden then and shown whenever there are
		// two or three pages.
		if (adapter.getCount() == 1) {
			TabLayout tabs = (TabLayout) this.getCachedView(R.id.tabLayout);
			UtilsKt.hide(tabs);
		} else {
			TabLayout tabs = (TabLayout) this.getCachedView(R.id.tabLayout);
			UtilsKt.show(tabs);
		}

	}

	@Subscribe
	public final void onRefreshEvent(RefreshEvent event) {
		if (((MainViewModel) this.getPresenter()).getVehicle() != null) {
			Vehicle vehicle = ((MainViewModel) this.getPresenter()).getVehicle();
			if (vehicle != null) {
				vehicle.hashCode();
			}

		}

		// Each refresh event on the bus rebuilds the tabs with the flags as they currently stand.
		this.setupTabs();
	}

	@Subscribe
	public final void onUnreadCountEvent(TripsLoadedEvent event) {
		// A count of zero or less hides the confirmed dot. A positive count leaves it unchanged.
		if (event.getCount() <= 0) {
			this.hideDotIndicator();
		}

	}

	// Shows the nearby dot when the trip matches the zone, payment and job type filters.
	@Subscribe
	public final void onTripEvent(TripEvent event) {
		Booking2 booking = event.getBooking();
		boolean enablePayment = true;
		// The booking is marked as new and highlighted before any filtering, so this happens even
		// when the dot stays hidden.
		booking.setNewTips(true);
		booking.setHighLight(true);

		// Each enabled list keeps only options whose getEnable() is exactly TRUE. A null source
		// gives a null list rather than an empty one.
		ArrayList<String> zoneList = ((MainViewModel) this.getPresenter()).getZoneList();
		Iterable jobAddonList = ((MainViewModel) this.getPresenter()).getAddons();
		Boolean enableJobType = null;
		ArrayList enabledJobAddons;
		if (jobAddonList != null) {
			enabledJobAddons = new ArrayList<>();
			for (Object item : jobAddonList) {
				if (Boolean.TRUE.equals(((FilterOption) item).getEnable())) {
					enabledJobAddons.add(item);
				}
			}
		} else {
			enabledJobAddons = null;
		}

		Iterable allowList = ((MainViewModel) this.getPresenter()).getAddons();
		ArrayList enabledAllowList;
		if (allowList != null) {
			enabledAllowList = new ArrayList<>();
			for (Object item : allowList) {
				if (Boolean.TRUE.equals(((FilterOption) item).getEnable())) {
					enabledAllowList.add(item);
				}
			}
		} else {
			enabledAllowList = null;
		}

		// With no zones configured, nothing below runs and the nearby dot is left unchanged.
		if (zoneList != null && !zoneList.isEmpty()) {
			boolean enableZone = false;
			// The zone passes when any configured id equals the pickup's zone id. Objects.equals
			// treats two nulls as equal.
			for (String zoneId : zoneList) {
				Address2 pickup = booking.getPickup();
				if (Objects.equals(zoneId, pickup != null ? pickup.getZoneId() : null)) {
					enableZone = true;
					break;
				}
			}

			// The payment method is cashOnDelivery, else cashOnPickUp when that flag is set, else
			// an empty string.
			String paymentMethod;
			ShipmentOrder deliveryInfo = booking.getDeliveryInfo();
			if (deliveryInfo != null && deliveryInfo.getCashOnDelivery()) {
				paymentMethod = "cashOnDelivery";
			} else {
				ShipmentOrder pickUpInfo = booking.getDeliveryInfo();
				paymentMethod = pickUpInfo != null && pickUpInfo.getCashOnPickUp() ? "cashOnPickUp" : "";
			}

			// Payment passes by default. It fails only when enabled options exist and none has
			// text equal to the payment method; for example, enabled texts [cashOnPickUp] with a
			// cashOnDelivery booking fail.
			if (enabledJobAddons != null && !enabledJobAddons.isEmpty()) {
				ArrayList<Object> texts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabledJobAddons, 10));
				for (Object item : enabledJobAddons) {
					texts.add(((FilterOption) item).getText());
				}
				if (!texts.contains(paymentMethod)) {
					enablePayment = false;
				}
			}

			// An empty enabled list gives false because contains finds nothing. A null list leaves
			// enableJobType null, which also blocks the dot.
			if (enabledAllowList != null) {
				ArrayList<Object> texts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabledAllowList, 10));
				for (Object item : enabledAllowList) {
					texts.add(((FilterOption) item).getText());
				}
				enableJobType = texts.contains(booking.getJobType());
			}

			// The nearby dot is shown only when zone, payment and job type all pass. Nothing in
			// this handler hides it.
			if (enableZone && enablePayment && Boolean.TRUE.equals(enableJobType)) {
				ImageView dot = this.nearbyDot;
				if (dot != null) {
					UtilsKt.show(dot);
				}
			}
		}

	}

	public final void hideDotIndicator() {
		// The null check covers calls made before setupTabs has inflated the tab views.
		// showDotIndicator below uses the same guard.
		ImageView dot = this.confirmedDot;
		if (dot != null) {
			UtilsKt.hide(dot);
		}

	}

	public final void showDotIndicator() {
		ImageView dot = this.confirmedDot;
		if (dot != null) {
			UtilsKt.show(dot);
		}

	}

	// Switches to the tab named by type after a short delay.
	public final void selectTab(final String type) {
		((com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager)).postDelayed(new Runnable() {
			@Override
			public final void run() {
				// Checked when the runnable runs one second later, since the view may be gone by
				// then. A null or unrecognised type does nothing.
				if (type != null && TripsFragment.this.getCachedView(R.id.pager) != null) {
					switch (type) {
						// These page indices follow the adapter's positions 0, 1 and 2.
						case "nearby": {
							com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) TripsFragment.this.getCachedView(R.id.pager);
							pager.setCurrentItem(1);
							break;
						}
						case "confirmed": {
							com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) TripsFragment.this.getCachedView(R.id.pager);
							pager.setCurrentItem(0);
							break;
						}
						case "intercity": {
							com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) TripsFragment.this.getCachedView(R.id.pager);
							pager.setCurrentItem(2);
							break;
						}
						default:
							break;
					}
				}

			}
		}, 1000L);
	}

	public final void resetToFirstTab() {
		com.mivitra.lib.ui.ViewPager pager = (com.mivitra.lib.ui.ViewPager) this.getCachedView(R.id.pager);
		pager.setCurrentItem(0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Boolean status = ((MainViewModel) this.getPresenter()).getCarHailingStatus();
		// A null status is read as false.
		this.isShowMarketplace = status != null ? status : false;
		if (((MainViewModel) this.getPresenter()).getVehicle() != null) {
			Vehicle vehicle = ((MainViewModel) this.getPresenter()).getVehicle();
			if (vehicle != null) {
				vehicle.hashCode();
			}
		}

		// The flags are read here, before updateUnderReviewBanner at the end, because setupTabs
		// and the adapter depend on them.
		this.isIntercityEnabled = ((MainViewModel) this.getPresenter()).isVehicleTypeAllowed();
		this.isNearbyEnabled = ((MainViewModel) this.getPresenter()).isLoggedIn();
		LiveData2 bookingResult = ((MainViewModel) this.getPresenter()).getBookingsLive();
		// Observers are tied to the view lifecycle owner, so they stop when the view is destroyed
		// and are not registered twice when it is recreated.
		LifecycleOwner bookingOwner = this.getViewLifecycleOwner();
		// Trip 데이터가 포함된 타입을 전달받아 onChanged에 구현돼 있습니다.
		bookingResult.observe(bookingOwner, new TripListObserver<>(this));

		LiveData2 intercityCheck = ((MainViewModel) this.getPresenter()).getIntercityMainLive();
		LifecycleOwner intercityOwner = this.getViewLifecycleOwner();
		// AppViewModel Flag 관련 옵저버 처리입니다
		intercityCheck.observe(intercityOwner, new Observer<TripCheckState>() {
			@Override
			public final void onChanged(TripCheckState checkTime) {
				// The intercity dot shows when either the scheduled check or the requested check
				// is TRUE. A null state, or neither flag being TRUE, hides it.
				if (checkTime != null && (Boolean.TRUE.equals(checkTime.getCheckScheduled()) || Boolean.TRUE.equals(checkTime.getCheckRequested()))) {
					ImageView dot = TripsFragment.getIntercityDot(TripsFragment.this);
					if (dot != null) {
						UtilsKt.show(dot);
					}
				} else {
					ImageView dot = TripsFragment.getIntercityDot(TripsFragment.this);
					if (dot != null) {
						UtilsKt.hide(dot);
					}
				}
			}
		});

		LiveData2 scheduledFlag = ((MainViewModel) this.getPresenter()).isMapFlagOff();
		LifecycleOwner scheduledOwner = this.getViewLifecycleOwner();
		// This source drives the same intercity dot as the observer above, so whichever emits last
		// sets its visibility.
		scheduledFlag.observe(scheduledOwner, new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean isScheduled) {
				if (isScheduled != null && Boolean.TRUE.equals(isScheduled)) {
					ImageView dot = TripsFragment.getIntercityDot(TripsFragment.this);
					if (dot != null) {
						UtilsKt.show(dot);
					}
				} else {
					ImageView dot = TripsFragment.getIntercityDot(TripsFragment.this);
					if (dot != null) {
						UtilsKt.hide(dot);
					}
				}
			}
		});

		LiveData2 triggerFlag = ((MainViewModel) this.getPresenter()).getTriggerFlag();
		LifecycleOwner triggerOwner = this.getViewLifecycleOwner();
		triggerFlag.observe(triggerOwner, new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean shouldTrigger) {
				// Only an exact TRUE triggers the tooltip; false and null are ignored.
				if (Boolean.TRUE.equals(shouldTrigger)) {
					TripsFragment.triggerFilterTooltip(TripsFragment.this);
				}

			}
		});
		LiveData2 dialogFlag = ((MainViewModel) this.getPresenter()).getCheckRequestFlag();
		LifecycleOwner dialogOwner = this.getViewLifecycleOwner();
		dialogFlag.observe(dialogOwner, new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean isShow) {
				// Any emission, including false or null, hides the nearby dot.
				ImageView dot = TripsFragment.getNearbyDot(TripsFragment.this);
				if (dot != null) {
					UtilsKt.hide(dot);
				}

			}
		});
		ImageView filterButton = (ImageView) this.getCachedView(R.id.btn_filter);
		UtilsKt.setOnClick(filterButton, new Function1<View, Unit>() {
			@Override
			public Unit invoke(View it) {
				// The filter action runs only when car-hailing status is TRUE. Other accounts get
				// an error message, and only while the fragment is attached to an activity.
				if (Boolean.TRUE.equals(((MainViewModel) TripsFragment.this.getPresenter()).getCarHailingStatus())) {
					((MainViewModel) TripsFragment.this.getPresenter()).postAction1();
				} else {
					FragmentActivity activity = TripsFragment.this.getActivity();
					if (activity != null) {
						UtilsKt.showMessage(activity, R.string.error_account_not_activated, true);
					}
				}
				return Unit.INSTANCE;
			}
		});
		// Called last so the tabs are built with the flags read above.
		this.updateUnderReviewBanner();
	}

	@Override
	public void clearCache() {
		// Only empties the view cache; the dot fields keep their last views until the next
		// setupTabs call.
		HashMap cache = this.viewCache;
		if (cache != null) {
			cache.clear();
		}

	}

	@Override
	public int getLayoutResId() {
		return R.layout.trips_frag;
	}

	/**
	 * Returns null while the fragment has no root view, and caches nothing in that case. When
	 * findViewById finds nothing, null is stored, so the next call searches again.
	 */
	public View getCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(id);
		if (view == null) {
			View root = this.getView();
			if (root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the superclass teardown so a recreated view starts with fresh lookups instead
		// of views from the destroyed hierarchy.
		this.clearCache();
	}

}
