/*
 * Zero-argument callback that TripListObserver passes to the fragment's scheduleAction. When it
 * runs, it moves the trips pager to page 1 and returns Unit.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.woma.driver.R;

public final class SwitchToNearbyAction extends Lambda implements Function0 {
	public final TripListObserver<?> observer;

	@Override
	public Object invoke() {
		this.switchToNearby();
		return Unit.INSTANCE;
	}

	public final void switchToNearby() {
		ViewPager pager = (com.mivitra.lib.ui.ViewPager) this.observer.fragment.getCachedView(R.id.pager);
		pager.setCurrentItem(1);
	}

	public SwitchToNearbyAction(TripListObserver<?> observer) {
		// Arity 0 matches the Function0 interface.
		super(0);
		this.observer = observer;
	}
}
