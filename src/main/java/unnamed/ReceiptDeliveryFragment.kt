/*
 * Shows a paged, pull-to-refresh list of delivery receipts and opens a receipt's detail screen
 * when a row is tapped. onViewCreated builds the list, requests the first rows from the presenter
 * and observes its deliveryReceipts and deliveryError LiveData. Replies pass through
 * handleReceiptResponse into appendReceipts or the error state. Scrolling to the bottom advances
 * page by pageSize and sets loadingMore, which blocks further requests and tells the handlers
 * whether to append rows or replace them. setupRecyclerView must run before any load, because the
 * handlers use the adapter it creates.
 */
package unnamed

import androidx.recyclerview.widget.DividerItemDecoration
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

class ReceiptDeliveryFragment @Inject constructor() : BaseFragment<HistoryViewModel>() {
    /**
     * A row offset passed to loadReceipts, not a page index: it goes 0, 20, 40 as further pages
     * are requested.
     */
    private var page = 0
    /**
     * True only while a follow-up page is pending; the reply handlers read it to choose between
     * appending and replacing, and between rolling back the offset or not.
     */
    private var loadingMore = false
    private lateinit var adapter: HistoryAdapter
    override val layoutResId: Int
        get() = R.layout.receipt_delivery_frag
    private var pageSize = 20

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupRecyclerView()
        // The fields belong to the fragment, not the view, so a recreated view would otherwise
        // continue from an old offset or a stale pending flag.
        page = 0
        loadingMore = false
        loadFirstPage()

            // Pull-to-refresh empties the list and restarts at offset 0; the reply comes back
            // through the same deliveryReceipts observer.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).setOnRefreshListener {
                adapter.clear()
                page = 0
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.colorPrimary,
                    R.color.colorPrimary
                )
                presenter!!.loadReceipts(page, pageSize, "delivery")
            }

            // Observers are bound to viewLifecycleOwner, so they stop with the view; a null value
            // is handled the same as a failure.
            presenter?.deliveryReceipts?.observe(viewLifecycleOwner) { md ->
                if (md != null) {
                    handleReceiptResponse(md)
                } else {
                    hideRefreshAndShowError()
                }
            }

            presenter?.deliveryError?.observe(viewLifecycleOwner) {
                hideRefreshAndShowError()
            }
    }
    private fun hideRefreshAndShowError() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).isRefreshing = false
        showErrorState()
    }
    private fun handleReceiptResponse(md: ReceiptResponse) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).isRefreshing = false
        // Only returnCode 200 counts as success; any other code goes to the error state, whether
        // or not rows were returned.
        if (200 == md.returnCode) {
            hideView(requireView().findViewById(ViewIds.pbReceipt))
            hideView(requireView().findViewById(ViewIds.tvNoReceipt))
            hideView(requireView().findViewById<LinearLayout>(ViewIds.llProgress))
            val data = md.response
            if (data != null && data.isNotEmpty()) {
                appendReceipts(data)
            } else {
                // An empty reply to a first page shows the no-receipt text; after a follow-up page
                // it only clears loadingMore, so a later scroll can request again.
                if (!loadingMore)
                    showView(requireView().findViewById(ViewIds.tvNoReceipt))
                loadingMore = false
            }
        } else {
            showErrorState()
        }
    }
    private fun showErrorState() {
        // A failed follow-up page undoes its offset step, for example 40 back to 20, so the next
        // scroll asks for the same rows again.
        if (loadingMore) {
            page -= pageSize
            loadingMore = false
        }
        hideView(requireView().findViewById<LinearLayout>(ViewIds.llProgress))
        hideView(requireView().findViewById(ViewIds.pbReceipt))
        showView(requireView().findViewById(ViewIds.tvNoReceipt))
        requireView().findViewById<TextView>(ViewIds.tvNoReceipt).setText(R.string.no_connection_try_again)
    }

    private fun loadNextPageData() {
        showView(requireView().findViewById(ViewIds.llProgress))
        requireView().findViewById<TextView>(ViewIds.tvNoResultLM).clearText()
        hideView(requireView().findViewById(ViewIds.tvNoResultLM))
        showView(requireView().findViewById(ViewIds.pbReceiptLM))
        presenter!!.loadReceipts(page, pageSize, "delivery")
    }

    private fun loadFirstPage() {
        requireView().findViewById<TextView>(ViewIds.tvNoReceipt).clearText()
        hideView(requireView().findViewById(ViewIds.tvNoReceipt))
        showView(requireView().findViewById(ViewIds.pbReceipt))
        presenter!!.loadReceipts(page, pageSize, "delivery")
    }
    private fun setupRecyclerView() {
        val ctx = activity!!
        adapter = HistoryAdapter(ctx, presenter!!) {
            openReceiptDetail(it)
        }
        adapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)

        val headerItemDecoration = HeaderItemDecoration(adapter)
        requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).addItemDecoration(headerItemDecoration)

        val dividerItemDecoration = DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL)
        val drawable = ctx.loadDrawable(R.drawable.line_divider_8)!!
        dividerItemDecoration.setDrawable(drawable)
        requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).addItemDecoration(dividerItemDecoration)

        adapter.registerAdapterDataObserver(DecorationRefreshObserver(headerItemDecoration))

        requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).layoutManager!!.childCount
                val totalItemCount = requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).layoutManager!!.itemCount
                val firstVisibleItem = (requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // Example: 8 visible rows starting at position 12 of 20 gives 8 + 12 >= 20, so the
                // bottom counts as reached.
                val bottomReached = (visibleItemCount + firstVisibleItem >= totalItemCount)

                // Checking loadingMore stops repeated onScrolled calls from stacking requests
                // while one is still pending.
                if (!loadingMore && bottomReached) {
                    page += pageSize
                    loadingMore = true
                    loadNextPageData()
                }
            }
        })
    }

    private fun openReceiptDetail(position: Int) {
        // The position comes from the adapter's click callback and is cast to Booking before being
        // passed to the detail screen's intent.
        val selectedBooking = adapter.getItem(position) as Booking
        if (activity != null) {
            activity!!.startActivity(ReceiptDetailActivity.createIntent(activity!!, selectedBooking))
        }
    }

    private fun appendReceipts(receiptList: List<Booking>) {
        try {
            // A first page replaces the rows, so a page replayed to a new view isn't added twice.
            if (!loadingMore) adapter.clear()
            adapter.addItems(receiptList)

            if (!loadingMore) {
                // Only a first page re-attaches the adapter; follow-up pages keep the current
                // attachment and scroll position.
                requireView().findViewById<RecyclerView>(ViewIds.lvReceipt).adapter = adapter
            }
            loadingMore = false

            // This fires DecorationRefreshObserver.onChanged, which makes the header decoration
            // refresh after every append.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    // Refreshes the header decoration whenever the adapter data changes
    internal class DecorationRefreshObserver(private val decoration: HeaderItemDecoration) : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            decoration.refresh()
        }
    }


    /**
     * Nothing else to release here, since both LiveData observers end with viewLifecycleOwner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
