/*
 * Shows the driver's wallet transaction history in a paged list, loaded through the presenter 20
 * rows at a time. onViewCreated resets paging, attaches the RecyclerView to the shared items list
 * and requests the first "all" page. Each historyLiveData emission either replaces the list
 * (offset 0) or appends to it, then clears isLoading so scrolling can request the next page.
 * Swipe-to-refresh and the filter dialog both restart from offset 0, with the current type or the
 * chosen one. A failed response rolls back the offset that the pending load-more advanced.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import javax.inject.Inject

class CashWalletHistoryFragment @Inject constructor() :
    BaseFragment<CashHistoryViewModel>() {


    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.action_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionFilter -> showFilterDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Read from presenter.isAvailable before setupRecyclerView, because it is passed to the
     * adapter only once, when the adapter is built.
     */
    private var showCashOnly = false
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Without this the filter menu item is never inflated, and showFilterDialog cannot be
        // reached.
        setHasOptionsMenu(true)

        showCashOnly = presenter?.isAvailable ?: false
        offset = 0
        isLoading = false

        setupRecyclerView()
        loadHistory("all")

        // --- Observe ---
        presenter!!.historyLiveData.observe(viewLifecycleOwner, object : Observer<TransactionHistoryResponse?> {
                public override fun onChanged(response: TransactionHistoryResponse?) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory).isRefreshing = false
                    requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
                    requireView().findViewById<TextView>(R.id.tvNoTransaction).gone()

                    if (response != null) {
                        // An offset of 0 means a first page, a refresh or a new filter, so the
                        // page replaces the list instead of extending it.
                        if (offset == 0) items.clear()
                        items.addAll(response.list!!)
                        requireView().findViewById<RecyclerView?>(R.id.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                        // Clearing this flag reopens paging.
                        isLoading = false
                        if (items.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tvNoTransaction).visibility()
                        }
                    } else {
                        // A null response after a scroll-triggered load undoes its step: offset 40
                        // falls back to 20, so the next scroll asks for the same page again. maxOf
                        // keeps it from going below 0.
                        if (isLoading) {
                            offset = maxOf(0, offset - pageSize)
                            isLoading = false
                        }
                        requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
                        // Only when nothing is shown does a failure replace the list with the
                        // no-connection message; loaded rows are otherwise kept.
                        if (items.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tvNoTransaction).visibility()
                            requireView().findViewById<TextView>(R.id.tvNoTransaction).setText(R.string.no_connection_try_again)
                        }
                    }
                }
            })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                public override fun onRefresh() {
                    requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
                    requireView().findViewById<TextView>(R.id.tvNoTransaction).gone()
                    // Reset before loading, so the response counts as a first page and the scroll
                    // listener starts counting from 0.
                    offset = 0
                    items.clear()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
                    loadHistory(filterType)
                }
            })
    }


    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private var items: MutableList<TransactionHistoryResponse.Transaction> = mutableListOf()

    // Load more for pagination
    private var offset = 0
    /**
     * True while a load-more page is pending; it blocks further scroll triggers until the observer
     * clears it.
     */
    private var isLoading = false
    private val pageSize = 20
    private var filterDialog: AlertDialog? = null
    /**
     * Last requested type, reused by swipe-to-refresh and loadMore, so paging stays within the
     * active filter.
     */
    private var filterType = "all"

    /**
     * The type is sent as a one-element list, together with the current offset and page size.
     */
    private fun loadHistory(type: String) {
        filterType = type
        presenter!!.fetchHistory(offset, pageSize, arrayListOf(type))
    }

    private fun loadMore(){
        // Shows the progress view while the next page loads; the observer hides it again.
        requireView().findViewById<LinearLayout>(R.id.llProgress).visibility()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).gone()
        loadHistory(filterType)
    }

    private fun setupRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory)
        rv.adapter = TransactionHistoryAdapter(items, showCashOnly)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.addOnScrollListener(
            object:RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Prevents paging before the first page has arrived.
                    if (items.isEmpty()) return
                    val visibleItemCount = recyclerView.layoutManager?.childCount
                    val totalItemCount = recyclerView.layoutManager?.itemCount
                    val firstVisibleItem =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Triggers when the last row is on screen: with 20 rows, 8 visible and the
                    // first visible at 12, 8 + 12 >= 20.
                    if (!isLoading && totalItemCount != null && visibleItemCount != null && visibleItemCount + firstVisibleItem >= totalItemCount) {
                        // Fetches more only if the last page was full: 20 adapter rows at offset 0
                        // moves offset to 20, while 15 rows means no more pages exist and nothing
                        // is requested.
                        if (recyclerView.adapter?.itemCount == offset + pageSize) {
                            offset += pageSize
                            isLoading = true
                            loadMore()
                        }
                    }

                }
            }
        )
    }

    /**
     * Used by every filter button: clears the list, starts again at offset 0 with the chosen type,
     * then closes the dialog.
     */
    private fun resetAndLoad(type: String) {
        offset = 0
        items.clear()
        isLoading = false
        loadHistory(type)
        filterDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    private fun showFilterDialog() {
        // Null when the fragment has no activity; then no dialog is created or shown.
        val builder = activity?.let { createAlertDialogBuilder(it) }
        val view = layoutInflater.inflate(R.layout.history_type_filter_dialog, null, false)

        val btnAll: Button = view.findViewById(R.id.btnAll)
        val btnBank: Button = view.findViewById(R.id.btnTransferToBank)
        val btnCredit: Button = view.findViewById(R.id.btnTransferToCredit)
        val btnNet: Button = view.findViewById(R.id.btnNetEarning)
        val btnReferral: Button = view.findViewById(R.id.btnReferral)
        val btnTipAfter: Button = view.findViewById(R.id.btnTipAfterRide)
        val btnPayout: Button = view.findViewById(R.id.btnPayout)
        val btnUpdatedBalance: Button = view.findViewById(R.id.btnUpdateBalance)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)


        builder?.setView(view)
        filterDialog = builder?.create()
        // The dialog can then only be closed by Cancel or by choosing a filter.
        filterDialog?.setCanceledOnTouchOutside(false)

        // map each button to its transaction type key
        btnAll.addOnClick { resetAndLoad("all") }
        btnBank.addOnClick { resetAndLoad("bankAccount") }
        btnCredit.addOnClick { resetAndLoad("creditWallet") }
        btnNet.addOnClick { resetAndLoad("netEarning") }
        btnReferral.addOnClick { resetAndLoad("referralEarning") }
        btnTipAfter.addOnClick { resetAndLoad("tipAfterCompleted") }
        btnPayout.addOnClick { resetAndLoad("payout") }
        btnUpdatedBalance.addOnClick { resetAndLoad("updatedBalance") }
        btnCancel.addOnClick { filterDialog?.dismiss() }

        filterDialog?.show()
    }


    override val layoutResId: Int get() {
        return R.layout.cash_wallet_history_frag
    }


    override fun onDestroyView() {

        super.onDestroyView()
    }
}
