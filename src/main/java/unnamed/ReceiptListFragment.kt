/*
 * Shows "intercity" receipts as a paged ListView, asking the presenter for 20 rows at a time by
 * offset. onViewCreated builds the list, sends the first request and observes the presenter's
 * receipt and error LiveData, and every response passes through handleResponse into
 * appendReceipts. Scrolling to the end of a list made only of full pages advances the offset and
 * asks for the next page. isLoading tells the response handlers whether the reply answers a
 * next-page request: appendReceipts then appends rather than replaces, and on failure
 * showConnectionError rolls the offset back. Swipe-to-refresh clears the rows and reloads from
 * offset 0, and tapping a row opens its detail screen.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R

import javax.inject.Inject

class ReceiptListFragment @Inject constructor() : BaseFragment<HistoryViewModel>(),
    AbsListView.OnScrollListener {
    override val layoutResId: Int = R.layout.receipt_intercity_frag

    /**
     * Offset of the most recently requested page; it goes up by pageSize before each next-page
     * request and comes back down if that request fails.
     */
    private var offset = 0
    private var isLoading = false
    private var adapter: ReceiptAdapter? = null
    private val pageSize: Int = 20

    private fun stopRefreshWithError() {
        val swipe: SwipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_list)
        swipe.isRefreshing = false
        showConnectionError()
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        if (adapter != null) {
            // The list must be scrolled to its last row and hold exactly offset + pageSize rows,
            // meaning every page so far came back full. For example, 20 rows at offset 0 trigger a
            // request at offset 20, but if that page returns 7 rows the count is 27, not 40, and
            // no further request is made.
            if (firstVisibleItem + visibleItemCount == totalItemCount && adapter!!.count ==
                offset + pageSize
            ) {
                // onScroll keeps firing while a request is pending. This flag lets only one
                // request out, and appendReceipts or a failed request clears it.
                if (!isLoading) {
                    offset += pageSize
                    isLoading = true
                    loadNextPage()
                }
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        offset = 0
        isLoading = false
        setupListView()
        loadFirstPage()

        //initiate swipe refresh
        val srlReceiptList = requireView().findViewById<SwipeRefreshLayout>(R.id
                .swipe_refresh_list)
        // The offset goes back to 0 but isLoading is left unchanged, and the response is handled
        // by the same observer as any other page.
        srlReceiptList.setOnRefreshListener {
            //reset variable
            if (adapter != null) {
                adapter!!.clear()
            }
            offset = 0
            //refresh
            srlReceiptList.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
            )
            presenter!!.loadReceipts(offset, pageSize, "intercity")
        }

        presenter?.intercityReceipts?.observe(viewLifecycleOwner) { response ->
            if(null != response){
                handleResponse(response)
            }
            else{
                //can not get receipt list
                stopRefreshWithError()
            }
        }

        presenter?.intercityError?.observe(viewLifecycleOwner) {
            //handle error
            stopRefreshWithError()
        }
    }

    private fun handleResponse(response: ReceiptResponse) {
        val swipe: SwipeRefreshLayout = requireView().findViewById(R.id
                .swipe_refresh_list)
        swipe.isRefreshing = false

        // Only a return code of 200 counts as success; any other code shows the connection
        // message, even when the request itself arrived.
        if (200 == response.returnCode) {
            requireView().findViewById<View>(R.id.pbReceipt).hide()
            requireView().findViewById<TextView>(R.id.tvNoReceipt).hide()
            requireView().findViewById<LinearLayout>(R.id.llProgress).hide()
            if (!response.response.isNullOrEmpty()) {
                appendReceipts(response.response!!)
            } else if (adapter == null || adapter!!.isEmpty) {
                requireView().findViewById<TextView>(R.id.tvNoReceipt).show()
            }
        } else {
            showConnectionError()
        }
    }

    private fun showConnectionError() {
        // Undoing the offset advance lets the next scroll to the end retry the same page instead
        // of skipping it.
        if (isLoading) {
            offset -= pageSize
            isLoading = false
            requireView().findViewById<LinearLayout>(R.id.llProgress).hide()
        }
        requireView().findViewById<View>(R.id.pbReceipt).hide()
        requireView().findViewById<TextView>(R.id.tvNoReceipt).show()
        requireView().findViewById<TextView>(R.id.tvNoReceipt).setText(R.string
                .no_connection_try_again)
    }

    /**
     * Next pages show the progress footer and its own spinner, leaving the main spinner and empty
     * text to the first page.
     */
    private fun loadNextPage() {
        requireView().findViewById<LinearLayout>(R.id.llProgress).show()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).clearText()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).hide()
        //call api
        requireView().findViewById<View>(R.id.pbReceiptLM).show()
        presenter!!.loadReceipts(offset, pageSize, "intercity")
    }

    private fun loadFirstPage() {
        requireView().findViewById<TextView>(R.id.tvNoReceipt).clearText()
        requireView().findViewById<TextView>(R.id.tvNoReceipt).hide()
        //call api
        requireView().findViewById<View>(R.id.pbReceipt).show()
        presenter!!.loadReceipts(offset, pageSize, "intercity")
    }

    private fun setupListView() {
        // presenter must already be set when the view is created, since the adapter, the first
        // request and the refresh all dereference it.
        adapter = ReceiptAdapter(requireActivity(), presenter!!)
        requireView().findViewById<ListView>(R.id.lvReceipt).adapter = adapter
        adapter!!.notifyDataSetChanged()
        requireView().findViewById<ListView>(R.id.lvReceipt).setOnScrollListener(this)
        requireView().findViewById<ListView>(R.id.lvReceipt).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            openReceiptDetail(position)
        }
    }

    private fun openReceiptDetail(position: Int) {
        // handle item selection
        val receipt = adapter?.getItem(position) as Booking
        activity?.startActivity(
            ReceiptDetailActivity.createIntent(
                activity!!,
                receipt
            )
        )
    }

    private fun appendReceipts(receipts: List<Booking>) {
        // A first page replaces the rows, so a page replayed to a new view isn't added twice.
        if (!isLoading) adapter!!.clear()
        // append received page
        adapter!!.addAll(receipts)
        // The adapter is set on the ListView again only for a first or refreshed page, not for an
        // appended one.
        if (!isLoading) {
            requireView().findViewById<ListView>(R.id.lvReceipt).adapter = adapter
        }
        // Cleared after every page so that the next scroll to the end can send a new request.
        isLoading = false
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
