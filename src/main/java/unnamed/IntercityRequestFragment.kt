/*
 * Shows a paged list of trips in the "requested" state, with pull-to-refresh and more pages loaded
 * on scroll. On resume and on refresh, page resets to 1 and the response replaces the list. The
 * scroll listener raises page and sets isLoadingMore, so the next response is appended instead.
 * The adapter holds the same requests instance, so the list is changed in place and then
 * notifyDataSetChanged is called. Tapping a row opens ListRequestsTripActivity for that item.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import javax.inject.Inject

class IntercityRequestFragment @Inject constructor() : BaseFragment<MainViewModel>() {
    override val layoutResId: Int get() {
        return R.layout.intercity_request_frag
    }
    /**
     * Built in setupList around the requests list below; that list is never reassigned, so the
     * adapter always sees its contents.
     */
    private lateinit var requestAdapter : ScheduleAdapter
    /**
     * 1-based number of the last page requested; only the scroll listener raises it.
     */
    private var page: Int = 1
    private var requests: ArrayList<RouteModel> = arrayListOf()
    private var isRefreshing: Boolean = false
    /**
     * Stops the scroll listener from asking for another page while one is pending, and makes the
     * observer append instead of replace.
     */
    private var isLoadingMore: Boolean = false
    override fun onResume() {
        // Cleared before loading, so the page-1 response takes the replace branch.
        isLoadingMore = false
        page = 1
        loadRequests(1)
        super.onResume()
    }
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before onResume first loads data, so requestAdapter is initialised before the
        // observer uses it.
        setupList(requests)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isRefreshing = true
            isLoadingMore = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary)
            // A refresh restarts paging, so a later scroll asks for page 2 again.
            page = 1
            loadRequests(1)
        }
    }
    /**
     * The parameter shadows the page field. Each call subscribes a new observer on the view
     * lifecycle to the LiveData for that page.
     */
    private fun loadRequests(page : Int){
        presenter!!.observeCarHailingTrips(page, "requested").observe(this.viewLifecycleOwner, Observer {
            // The progress view and the refresh spinner are stopped on every response, whichever
            // branch follows.
            requireView().findViewById<View>(R.id.progress).gone()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            // isLoadingMore is cleared when a further page with items arrives, and on resume or
            // refresh. After an empty page, scrolling does not request another page until then.
            if (isLoadingMore){
                if (!it.isNullOrEmpty()) {
                    // Items that are not RouteModel are dropped.
                    requests.addAll(it.filterIsInstance<RouteModel>())
                    requestAdapter.notifyDataSetChanged()
                    isLoadingMore = false
                }
            }
            else{
                if (!it.isNullOrEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rvRoute).visible()
                    // Tells the view model whether any requested trips exist.
                    presenter!!.setCheckScheduled(true)
                    requireView().findViewById<TextView>(R.id.tvNoRoute).gone()
                    requireView().findViewById<AppCompatImageView>(R.id.imvNoRoute).gone()
                    // Clear, then add, replaces the whole list with the first page.
                    requests.clear()
                    requests.addAll(it.filterIsInstance<RouteModel>())
                    requestAdapter.notifyDataSetChanged()
                }else{
                    // requests keeps its old items here; only the list view is hidden behind the
                    // empty state.
                    requireView().findViewById<RecyclerView>(R.id.rvRoute).gone()
                    presenter!!.setCheckScheduled(false)
                    requireView().findViewById<TextView>(R.id.tvNoRoute).visible()
                    requireView().findViewById<AppCompatImageView>(R.id.imvNoRoute).visible()
                }
            }
        })
    }
    private fun setupList(requests : ArrayList<RouteModel>){
        requestAdapter = ScheduleAdapter(
            presenter!!, requests
        ) {
            // Starting the activity needs an attached context, since context!! throws when the
            // fragment is detached.
            startActivity(ListRequestsTripActivity.createIntent(context!!,it))
        }
        requireView().findViewById<RecyclerView>(R.id.rvRoute).adapter = requestAdapter
        requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        //set item deco for recyclerview
        val itemDecoration = androidx.recyclerview.widget.DividerItemDecoration(activity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL)
        // Throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(activity!!.loadDrawable(R.drawable.line_divider_8)!!)
        requireView().findViewById<RecyclerView>(R.id.rvRoute).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.rvRoute).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //early exit if empty data
                if (requests.isEmpty()) {
                    return
                }
                //proceed to fetch more being on end of the list
                val visibleItemCount = requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager!!.childCount
                val totalItemCount = requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager!!.itemCount
                val lm = requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager as LinearLayoutManager
                val pastVisibleItems = lm.findLastVisibleItemPosition()
                if (!isLoadingMore) {
                    // Fires before the true end: with 20 items, 5 rows on screen and last visible
                    // position 15, 5 + 15 = 20 >= 20, so the next page is requested while 4 rows
                    // remain.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        // The page number is raised before the request. If that page comes back
                        // empty, the number stays raised.
                        ++page
                        isLoadingMore = true
                        loadRequests(page)
                    }
                }
            }
        })
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
