/*
 * Shows a paged transaction history in a RecyclerView with pull-to-refresh. Loaded rows build up
 * in transactions, and the adapter is given that same list. The presenter is asked for pageSize
 * rows starting at offset. Results arrive through the getTransactions LiveData, which appends each
 * page. Failures arrive through getError, which rolls back a pending page request. Scrolling to
 * the end asks for the next page only when the adapter holds exactly offset + pageSize rows, and
 * isLoadingMore blocks repeat requests until a result or an error comes back. A refresh resets all
 * of this state and reloads from zero.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.Header
import com.mivitra.lib.ui.TextView
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

class TransactionHistoryFragment @Inject constructor() : BaseFragment<TransactionHistoryViewModel>() {

    override val layoutResId: Int
        get() = com.woma.driver.R.layout.transaction_history_frag

    /**
     * Read from presenter.isZoneOpenCredit and passed to the adapter once, when it is created.
     */
    private var showDetails = false
    /**
     * Start index of the most recently requested page; it moves in steps of pageSize.
     */
    private var offset = 0
    /**
     * True from the moment a next page is requested until a non-empty page or an error arrives.
     */
    private var isLoadingMore = false
    private val pageSize = 20 // page size
    private val transactions = ArrayList<TransactionHistory>()
    /**
     * The last list instance received, kept so the same delivery is not appended twice.
     */
    private var lastPage: List<TransactionHistory>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = requireView().findViewById<Header>(ViewIds.header)
        setHeader(header)
        setHasOptionsMenu(true)

        // State is reset each time the view is created, so a recreated view starts again from the
        // first page with an empty list.
        showDetails = presenter?.isZoneOpenCredit() ?: false
        offset = 0
        isLoadingMore = false
        transactions.clear()
        setUpRecyclerView()
        loadFirstPage()

        presenter?.getTransactions()?.observe(viewLifecycleOwner, { transactionHistories ->
            // A page already appended is delivered again to a new observer; skip it.
            if (lastPage != null && transactionHistories === lastPage) return@observe
            // The check uses reference identity, so a new list with equal contents is still
            // appended.
            lastPage = transactionHistories
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).isRefreshing = false
            requireView().findViewById<View>(ViewIds.pbTransaction).gone()
            requireView().findViewById<LinearLayout>(ViewIds.llProgress).gone()
            // A null or empty page leaves the list unchanged. The no-transactions text appears
            // only when nothing has been loaded at all.
            if (!transactionHistories.isNullOrEmpty()) {
                transactions.addAll(transactionHistories)
                requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                isLoadingMore = false
            } else if (transactions.size <= 0) {
                requireView().findViewById<TextView>(ViewIds.tvNoTransaction).show()
            }
        })

        presenter?.getError()?.observe(viewLifecycleOwner, {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).isRefreshing = false
            requireView().findViewById<LinearLayout>(ViewIds.llProgress).gone()
            requireView().findViewById<View>(ViewIds.pbTransaction).gone()
            // A failed next page is requested again on the next scroll.
            if (isLoadingMore) {
                // Example: with 40 rows, offset went from 20 to 40 and that request failed. Offset
                // returns to 20, so the next scroll still sees 40 == 20 + 20 and asks for rows 40
                // onward again.
                offset -= pageSize
                isLoadingMore = false
            }

            // When rows are already shown they stay visible, and the connection message appears
            // only for an empty list.
            if (transactions.size <= 0) {
                requireView().findViewById<TextView>(ViewIds.tvNoTransaction).show()
                requireView().findViewById<TextView>(ViewIds.tvNoTransaction).setText(com.woma.driver.R.string.no_connection_try_again)
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requireView().findViewById<LinearLayout>(ViewIds.llProgress).gone()
                requireView().findViewById<TextView>(ViewIds.tvNoTransaction).hide()
            
                // The list is cleared and the adapter notified before the reload, so stale rows
                // are not shown while the first page loads.
                offset = 0
                isLoadingMore = false
                transactions.clear()
                requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).setColorSchemeResources(
                        com.woma.driver.R.color.colorPrimary,
                        com.woma.driver.R.color.colorPrimary,
                        com.woma.driver.R.color.colorPrimary)

                presenter!!.loadTransactionHistory(offset, pageSize)
            }
        })
    }

    /**
     * pbTransaction is the full-screen indicator for page zero; both observers turn it off.
     */
    private fun loadFirstPage() {
        requireView().findViewById<View>(ViewIds.pbTransaction).visibility()
        presenter?.loadTransactionHistory(offset, pageSize)
    }

    private fun loadNextPage() {
        // llProgress is the indicator for later pages.
        requireView().findViewById<LinearLayout>(ViewIds.llProgress).visibility()
        requireView().findViewById<TextView>(ViewIds.tvNoResultLM).hide()
        presenter?.loadTransactionHistory(offset, pageSize)
    }

    private fun setUpRecyclerView() {
        with(requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)) {
            // The adapter holds this exact list, which is why addAll followed by
            // notifyDataSetChanged is what makes new rows appear.
            adapter = TransactionHistoryAdapter2(transactions, showDetails) {
                activity?.showMessage(it)
            }
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Scroll callbacks can still arrive after the fragment is detached, and
                    // requireView would then fail.
                    if (!isAdded) return
                    if (recyclerView.adapter?.itemCount == 0) return
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val childCount = layoutManager.childCount
                    val itemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // Request the next page only when the current one was filled completely
                    if (!isLoadingMore) {
                        // True when the last item is visible. Example: 20 items, 8 on screen,
                        // first visible at 12 gives 8 + 12 = 20.
                        if (itemCount == childCount + firstVisibleItemPosition) {
                            // Only a full last page leads to another request. Example: offset 0
                            // with 20 rows matches, so offset becomes 20 and rows 20 onward are
                            // requested. A short page of 7 rows (27 in total) never equals 40, so
                            // loading stops.
                            if (recyclerView.adapter?.itemCount == offset + pageSize) {
                                offset += pageSize
                                isLoadingMore = true
                                loadNextPage()
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
