/*
 * Builds the history tab bar from the services the view model reports as enabled, and swaps the
 * chosen tab's receipt fragment into historyContent. pages pairs each tab title with a factory, so
 * only enabled tabs ever ask their Lazy provider for a fragment, and a tab's position indexes
 * straight into pages. The selected index is saved across recreation. On a fresh start page 0 is
 * shown; after recreation the child fragment manager restores the content and only the tab is
 * selected again.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject

/**
 * HistoryActivity's screen: one tab per history the fleet offers (rides, deliveries, intercity),
 * each showing its receipt list fragment in historyContent.
 */
class HistoryFragment @Inject constructor() : BaseFragment<HistoryViewModel>() {

    @Inject
    lateinit var transportFragment: Lazy<ReceiptListFragment2>

    @Inject
    lateinit var deliveryFragment: Lazy<ReceiptDeliveryFragment>

    @Inject
    lateinit var intercityFragment: Lazy<ReceiptListFragment>

    override val layoutResId: Int
        get() = R.layout.history_frag

    /**
     * Rebuilt on each onViewCreated in the same order the tabs are added, so with delivery
     * disabled the intercity tab is position 1 and pages[1].
     */
    private val pages = ArrayList<Pair<Int, () -> Fragment>>()

    private var selectedTab = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = presenter ?: return
        pages.clear()
        // isTransportEnabled is the fleet's 24-hour clock (the rows' times); the rides tab follows the transport service.
        if (vm.isTransportActive()) pages.add(R.string.history_transport to { transportFragment.get() })
        if (vm.isDeliveryEnabled()) pages.add(R.string.history_delivery to { deliveryFragment.get() })
        if (vm.isIntercityEnabled()) pages.add(R.string.history_intercity to { intercityFragment.get() })
        val tabs = view.requireViewById<TabLayout>(R.id.historyTabs)
        pages.forEach { tabs.addTab(tabs.newTab().setText(it.first)) }
        // The tab is selected before the listener is attached, so restoring tab 1 does not call
        // showPage and replace the fragment that was already restored.
        selectedTab = savedInstanceState?.getInt("historyTab") ?: 0
        tabs.getTabAt(selectedTab)?.select()
        // One tab needs no tab bar.
        tabs.visibility = if (pages.size > 1) View.VISIBLE else View.GONE
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTab = tab.position
                showPage(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Runs only on a first creation. With no enabled service there is no tab and no page.
        if (savedInstanceState == null && pages.isNotEmpty()) showPage(0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("historyTab", selectedTab)
    }

    private fun showPage(position: Int) {
        childFragmentManager.beginTransaction()
            .replace(R.id.historyContent, pages[position].second())
            .commit()
    }
}
