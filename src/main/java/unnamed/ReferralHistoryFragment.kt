/*
 * Loads the referral history page by page into a list: from holds the offset of the page asked
 * for, loading blocks a second request while one is pending, and lastPageFull stops paging once a
 * reply brings fewer than pageSize rows. Each reply arrives through the presenter's
 * referralHistory observer, which clears the adapter only when the first page comes back.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * The referral history (`app-referral-history`) in pages of [pageSize]: pull to refresh starts
 * again from the first page, scrolling to the end of a full page asks for the next one.
 */
class ReferralHistoryFragment @Inject constructor() : BaseFragment<ReferralHistoryViewModel>() {

    override val layoutResId: Int get() = R.layout.referral_history_frag

    private val pageSize = 20
    private var from = 0
    private var loading = false
    private var lastPageFull = true
    private var adapter: ReferralHistoryAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a presenter nothing is wired and no page is asked for.
        val presenter = presenter ?: return
        val historyAdapter = ReferralHistoryAdapter(requireActivity(), presenter)
        adapter = historyAdapter
        val list = ViewCompat.requireViewById<ListView>(view, R.id.lvReferralHistory)
        list.adapter = historyAdapter
        list.emptyView = ViewCompat.requireViewById(view, R.id.tvNoReferral)
        val swipe = ViewCompat.requireViewById<SwipeRefreshLayout>(view, R.id.swipeReferralHistory)
        swipe.setOnRefreshListener { load(refresh = true) }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // This fires once the last row is visible: with 20 rows loaded and rows 12 to 19
                // on screen, 12 + 8 >= 20, so the page at offset 20 is asked for.
                if (!loading && lastPageFull && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    from += pageSize
                    load(refresh = false)
                }
            }
        })
        presenter.referralHistory.observe(viewLifecycleOwner) { response ->
            loading = false
            swipe.isRefreshing = false
            val items = response?.list.orEmpty()
            // from is 0 only on the first load or a refresh, so later pages are added after the
            // rows already shown.
            if (from == 0) historyAdapter.clear()
            historyAdapter.addAll(items)
            // A reply of 7 rows marks the end, so scrolling stops asking for more.
            lastPageFull = items.size >= pageSize
        }
        from = 0
        lastPageFull = true
        load(refresh = false)
    }

    private fun load(refresh: Boolean) {
        if (refresh) {
            from = 0
            lastPageFull = true
        }
        loading = true
        presenter?.getReferHistory(from, pageSize, refresh)
    }
}
