/*
 * Shows a paged list of trip requests for the injected route and titles the screen with the
 * route's two location names. onViewCreated observes the presenter's trips LiveData, requests page
 * 1, then builds the RecyclerView with dividers, header decoration, scroll paging and
 * pull-to-refresh. The observer, the scroll listener and the refresh listener share page,
 * loadingMore and trips. The observer replaces trips with each emitted list and clears
 * loadingMore. If searchRequest is null, nothing is observed, loaded or set up.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.squareup.otto.Subscribe
import com.woma.driver.R
import com.woma.driver.R.id.rvTrips
import com.woma.driver.R.id.swipeRefreshLayout
import javax.inject.Inject

class TripRequestsFragment @Inject constructor() : BaseFragment<ListRequestsTripViewModel>() {

    /**
     * Injected route; later paging and refresh calls dereference it with !!.
     */
    @Inject
    @JvmField
    var searchRequest: RouteModel? = null

    private lateinit var tripsAdapter: TripsAdapter
    private var refreshing = false
    private var loadingMore = false
    private var page = 1
    private var pageSize = 20
    /**
     * The last list emitted by the presenter; the scroll listener checks its size before asking
     * for another page.
     */
    private var trips = ArrayList<Trip>()


    /**
     * An Otto CloseScreenEvent finishes the host activity.
     */
    @Subscribe
    fun onFinishEvent(event: CloseScreenEvent){
        activity?.finish()
    }

    override val layoutResId: Int get() = R.layout.list_requests_trip_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        searchRequest?.let { route ->
            val title = String.format("%s - %s", route.firstLocation?.name ?: "", route.secondLocation?.name ?: "")
            setActivityTitle(title)

            presenter!!.getTripsLiveData().observe(viewLifecycleOwner, object: Observer<List<Trip>>{
                override fun onChanged(items: List<Trip>) {
                    // Stops the refresh spinner on every emission, whether it came from a refresh,
                    // a first load or a paging load.
                    requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).isRefreshing = false

                    try {
                        trips = ArrayList(items.orEmpty())
                        tripsAdapter.setItems(items)
                        // The adapter is reattached only when the emission does not answer a
                        // paging request; paging results update the attached adapter in place.
                        if(loadingMore == false) {
                            requireView().findViewById<RecyclerView>(rvTrips).adapter = tripsAdapter
                        }
                        loadingMore = false
                        tripsAdapter.notifyDataSetChanged()
                    }catch (ex: java.lang.Exception){

                    }
                }
            })

            presenter!!.loadRequests(page, pageSize, route)

            setUpTripsList()
        }
    }

    private fun setUpTripsList() {
        tripsAdapter =
            TripsAdapter(presenter!!) {
                // tripId must be non-null for the detail screen to open.
                startActivity(ScheduleDetailActivity.createIntent(activity!!, it.tripId!!, 2))
            }

        // Stable ids require the adapter's getItemId to return a distinct id for each trip.
        tripsAdapter.setHasStableIds(true)

        requireView().findViewById<RecyclerView>(rvTrips).adapter = tripsAdapter
        requireView().findViewById<RecyclerView>(rvTrips).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)

        val itemDecorator = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        itemDecorator.setDrawable(loadDrawable(activity!!, R.drawable.line_divider_8)!!)

        // The header decoration is refreshed through TripsDataObserver whenever the adapter
        // reports a full data change.
        val headerDecoration = HeaderItemDecoration(tripsAdapter)
        requireView().findViewById<RecyclerView>(rvTrips).addItemDecoration(headerDecoration)
        requireView().findViewById<RecyclerView>(rvTrips).addItemDecoration(itemDecorator)
        tripsAdapter .registerAdapterDataObserver(TripsDataObserver(headerDecoration))


        requireView().findViewById<RecyclerView>(rvTrips).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Returns early when there is no data yet, so scrolling cannot request page 2
                // before page 1 arrives.
                if (trips.isEmpty()) {
                    return
                }
                val visibleItemCount = requireView().findViewById<RecyclerView>(rvTrips).layoutManager!!.childCount
                val totalItemCount = requireView().findViewById<RecyclerView>(rvTrips).layoutManager!!.itemCount
                val firstVisibleItemPosition = (requireView().findViewById<RecyclerView>(rvTrips).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                if (!loadingMore) {
                    // The next page loads once the last item is visible and the last page came
                    // back full. For example, first visible 10 plus 10 visible reaches a total of 20.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && trips.size >= page * pageSize) {
                        // With pageSize 20, page 1 returning 20 trips moves page to 2; page 3 is
                        // asked for only once 40 trips are held. loadingMore blocks repeat
                        // requests until the observer clears it.
                        page += 1
                        loadingMore = true
                        presenter!!.loadRequests(page, pageSize, searchRequest!!)
                    }
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh empties the list, restarts at page 1 and cancels the paging guard, so
                // the next emission reattaches the adapter.
                tripsAdapter.clear()
                page = 1
                refreshing = true
                loadingMore = false
                requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
                presenter!!.loadRequests(page, pageSize, searchRequest!!)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only onChanged is overridden, so item-range notifications do not refresh the header
     * decoration.
     */
    class TripsDataObserver internal constructor(private val decoration: HeaderItemDecoration) : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            decoration.refresh()
        }
    }
}
