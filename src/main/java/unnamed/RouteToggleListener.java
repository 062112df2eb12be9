/*
 * Reacts to the pickup and drop-off radio buttons on the trip screen. Pickup moves the fragment's
 * pager to page 0 and drop-off to page 1. Only while the map is visible does it also retitle the
 * screen with that leg's zone name and reload stops, using mode 1 for pickup and 2 for drop-off.
 * The fragment's page listener checks the buttons from the pager side, so pager and buttons stay
 * in step.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.mivitra.mapprovider.map.QUpMap;
import com.woma.driver.R;

import kotlin.jvm.internal.Intrinsics;

public final class RouteToggleListener implements RadioGroup.OnCheckedChangeListener {
    public final Trip trip;
    public final TripDetailFragment fragment;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rdbDropOff: {
                ViewPager pager = (com.mivitra.lib.ui.ViewPager) fragment.getViewById(R.id.pager);
                Intrinsics.checkNotNullExpressionValue(pager, "pager");
                pager.setCurrentItem(1);
                FrameLayout map = (QUpMap) fragment.getViewById(R.id.map);
                Intrinsics.checkNotNullExpressionValue(map, "map");
                // With the map hidden only the page changes; showMapRoute later loads the leg that
                // matches the checked button.
                if (map.isShown()) {
                    fragment.setSubtitle("");
                    String routeToZoneName = trip.getRouteToZoneName();
                    // Throws if the trip has no zone name for this leg.
                    Intrinsics.checkNotNull(routeToZoneName);
                    fragment.setActivityTitle(routeToZoneName);
                    TripDetailFragment.access$loadStops(fragment, 2);
                }
                break;
            }
            case R.id.rdbPickup: {
                ViewPager pager = (com.mivitra.lib.ui.ViewPager) fragment.getViewById(R.id.pager);
                Intrinsics.checkNotNullExpressionValue(pager, "pager");
                pager.setCurrentItem(0);
                FrameLayout map = (QUpMap) fragment.getViewById(R.id.map);
                Intrinsics.checkNotNullExpressionValue(map, "map");
                if (map.isShown()) {
                    fragment.setSubtitle("");
                    String routeFromZoneName = trip.getRouteFromZoneName();
                    Intrinsics.checkNotNull(routeFromZoneName);
                    fragment.setActivityTitle(routeFromZoneName);
                    TripDetailFragment.access$loadStops(fragment, 1);
                }
                break;
            }
            default:
                break;
        }
    }

    public RouteToggleListener(Trip trip, TripDetailFragment fragment) {
        this.trip = trip;
        this.fragment = fragment;
    }
}
