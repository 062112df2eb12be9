/*
 * Shows a paged list of transport receipts that loads more rows as the user scrolls to the end and
 * reloads on swipe-to-refresh. offset and loadingMore track paging: onScroll advances offset by
 * pageSize and requests the next page. The transportReceipts observer passes each response to
 * handleReceiptResponse, and failures roll offset back. appendReceipts replaces the rows for a
 * first page and appends them for a later one. Tapping a row opens that receipt's detail screen.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.woma.driver.R
import kotlinx.android.synthetic.main.receipt_frag.*
import javax.inject.Inject

class ReceiptListFragment2 @Inject constructor() : BaseFragment<HistoryViewModel>(), AbsListView.OnScrollListener {

    private var offset = 0
    private var loadingMore = false
    private var adapter: ReceiptAdapter? = null
    private var pageSize = 20

    override val layoutResId: Int get() = R.layout.receipt_frag

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) { }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        adapter?.let { a ->
            val lastItem = firstVisibleItem + visibleItemCount
            // More rows load only when the last row is visible, the adapter holds exactly offset +
            // pageSize rows (so the last page came back full), and no load is running. For
            // example, with offset 0 and pageSize 20, reaching row 20 of 20 moves offset to 20. A
            // short page, such as 13 rows, never matches, which ends paging.
            val loadMore = ((lastItem == totalItemCount) && (a.count == offset + pageSize) && !loadingMore)
            if (loadMore) {
                offset += pageSize
                // This is set before the request, so further scroll callbacks while the request is
                // running don't start another one.
                loadingMore = true
                loadMore()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupList()
        initialLoad()

        // Handle Swipe to Refresh
        swipe_refresh_list.setOnRefreshListener {
            // A refresh restarts paging from the first page with an empty list.
            adapter?.clear()
            offset = 0
            swipe_refresh_list.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            presenter!!.loadReceipts(offset, pageSize, "transport")
        }

        // Observe receipt API response
        presenter?.transportReceipts?.observe(viewLifecycleOwner, Observer { md ->
            if (md != null) {
                handleReceiptResponse(md)
            } else {
                onRequestFailed()
            }
        })

        // Observe error
        presenter?.transportError?.observe(viewLifecycleOwner, Observer {
            onRequestFailed()
        })
    }

    private fun onRequestFailed() {
        swipe_refresh_list.isRefreshing = false
        // Only a failed load-more rolls offset back, for example from 20 to 0, so the same page is
        // requested on the next scroll. A failed first page leaves offset at 0.
        if (loadingMore) {
            offset -= pageSize
            loadingMore = false
            llProgress.hide()
        }
        showConnectionError()
    }

    private fun handleReceiptResponse(md: ReceiptResponse) {
        swipe_refresh_list.isRefreshing = false
        if (200 == md.returnCode) {
            pbReceipt.hide()
            tvNoReceipt.hide()
            llProgress.hide()
            if (md.response != null && !md.response!!.isEmpty()) {
                appendReceipts(md.response!!)
            } else if (adapter == null || adapter!!.isEmpty) {
                tvNoReceipt.show()
            }
        } else {
            onRequestFailed()
        }
    }

    private fun showConnectionError() {
        pbReceipt.hide()
        tvNoReceipt.show()
        tvNoReceipt.setText(R.string.no_connection_try_again)
    }

    private fun loadMore() {
        llProgress.show()
        tvNoResultLM.clearText()
        tvNoResultLM.hide()
        pbReceiptLM.show()
        presenter!!.loadReceipts(offset, pageSize, "transport")
    }

    private fun initialLoad() {
        tvNoReceipt.clearText()
        tvNoReceipt.hide()
        pbReceipt.show()
        offset = 0
        presenter!!.loadReceipts(offset, pageSize, "transport")
    }

    private fun setupList() {
        val a = activity!!
        adapter = ReceiptAdapter(a, presenter!!)
        lvReceipt.adapter = adapter
        adapter!!.notifyDataSetChanged()
        lvReceipt.setOnScrollListener(this)

        lvReceipt.setOnItemClickListener { parent, view, position, _ ->
            openReceiptDetail(position)
        }
    }

    private fun openReceiptDetail(position: Int) {
        // Rows are cast to Booking, the type that appendReceipts adds to the adapter.
        val receipt = adapter!!.getItem(position) as Booking
        activity?.apply {
            startActivity(ReceiptDetailActivity.createIntent(activity!!, receipt))
        }
    }

    private fun appendReceipts(list: List<Booking>) {
        // A first page replaces the rows, so a page replayed to a new view isn't added twice.
        if (!loadingMore) adapter!!.clear()
        adapter!!.addAll(list)
        if (!loadingMore) {
            lvReceipt.setAdapter(adapter)
        }
        // This is cleared only after the checks above have used it to tell a first page from a
        // later one.
        loadingMore = false
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
